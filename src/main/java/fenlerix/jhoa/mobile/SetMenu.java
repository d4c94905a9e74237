/*
 * Settings screen that sends taps on five rows either to other screens or to a confirmation dialog
 * that clears the document cache. A second back press within two seconds exits the app. onCreate
 * looks up the rows and gives each one its own LinOnClickListener, which picks the action by the
 * tapped view's id. The exitTime field keeps the time of the last back press between calls to
 * onKeyDown.
 */
package fenlerix.jhoa.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sangfor.vpn.auth.SangforNbAuth;

import java.io.File;

import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.FileUtils;
import fenlerix.jhoa.utils.SysExitUtil;

/**
 * 设置中心
 */
public class SetMenu extends Activity {
	/**
	 * Clickable rows of the settings layout; the click handler tells them apart by view id, not by
	 * these references.
	 */
	private LinearLayout LinPersonInfo, LinClearDoc, LinModify, LinExplain,
			LinVersionInfo, LinSetGroup;
	/**
	 * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
	 * the first press always fall outside the two second window.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_set);
		SysExitUtil.AddActivity(this);
		LinPersonInfo = (LinearLayout) findViewById(R.id.LinPersonInfo);
		// Each row gets a separate listener instance, but the listeners hold no state, so they all
		// behave the same.
		LinPersonInfo.setOnClickListener(new LinOnClickListener());
		LinClearDoc = (LinearLayout) findViewById(R.id.LinClearDoc);
		LinClearDoc.setOnClickListener(new LinOnClickListener());
		LinModify = (LinearLayout) findViewById(R.id.LinModify);
		LinModify.setOnClickListener(new LinOnClickListener());
		LinExplain = (LinearLayout) findViewById(R.id.LinExplain);
		LinExplain.setOnClickListener(new LinOnClickListener());
		LinVersionInfo = (LinearLayout) findViewById(R.id.LinVersionInfo);
		LinVersionInfo.setOnClickListener(new LinOnClickListener());

	}

	// 两次退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back key-down events are consumed here; every other key goes to the default
		// handling at the end.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: with exitTime 0, a press at 10000 ms shows the hint and stores 10000; a
			// press at 11500 gives 1500, which is not above 2000, so the app exits; a press at
			// 12500 would show the hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// The VPN session is logged out and quit before the activity finishes and the
				// process is killed.
				SangforNbAuth.getInstance_2().vpnLogout();
				SangforNbAuth.getInstance_2().vpnQuit();
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				Constants.isLogin = false;
				System.exit(0);

				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
			}
			// Returning true marks the back press as handled, so the default behaviour of closing
			// this activity does not run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class LinOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A view id that matches none of the cases does nothing.
			switch (v.getId()) {
			case R.id.LinPersonInfo:
				Intent intent = new Intent(SetMenu.this, PersonInfo.class);
				startActivity(intent);
				break;
			case R.id.LinClearDoc:
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.activity_dialog,
						(ViewGroup) findViewById(R.id.dialog));

				// The dialog's title and prompt come only from this inflated layout; the builder
				// sets neither.
				TextView title = (TextView) layout.findViewById(R.id.dialogtitle);
				title.setText("清除文档缓存");
				TextView text = (TextView) layout.findViewById(R.id.dialogtip);
				text.setText("确定要清除文档缓存吗？");

				AlertDialog.Builder builder = new AlertDialog.Builder(SetMenu.this)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

										// On confirm, the jhoaMobile/temp folder under external
										// storage is deleted, and the boolean from deleteFile
										// chooses the success or failure toast.
										String root = Environment
												.getExternalStorageDirectory()
												.getAbsolutePath();
										File f = new File(root + "/jhoaMobile/temp");
										FileUtils fileUtil = new FileUtils();
										boolean r = fileUtil.deleteFile(f);
										if (r) {
											Toast.makeText(SetMenu.this, "删除成功",
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(SetMenu.this, "删除失败",
													Toast.LENGTH_SHORT).show();
										}
										// The context-bound cache clear runs whether or not the
										// folder delete succeeded.
										FileUtils fu = new FileUtils(SetMenu.this);
										fu.clearCache();
									}
								});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				AlertDialog alertDialog = builder.create();
				// The custom body is attached to the built dialog with explicit spacing values
				// rather than through the builder.
				alertDialog.setView(layout, -1, -1, -1, -1);
				alertDialog.show();
				break;
			case R.id.LinModify:
				// The remaining rows just open their screen and pass no extras.
				Intent modifyIntent = new Intent(SetMenu.this, ModifyPassWord.class);
				startActivity(modifyIntent);
				break;
			case R.id.LinExplain:
				Intent explainIntent = new Intent(SetMenu.this, ExplainInfo.class);
				startActivity(explainIntent);
				break;
			case R.id.LinVersionInfo:
				Intent versionIntent = new Intent(SetMenu.this, VersonInfo.class);
				startActivity(versionIntent);
				break;
			}
		}
	}
}
