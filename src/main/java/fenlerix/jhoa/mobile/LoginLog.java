/*
 * Shows the current user's login history in a list. On creation it reads the saved user name, asks
 * LogFactory for that user's login info and, if the reply holds data, parses it into Log entries
 * that a LogAdapter binds to the list. Tapping the top bar closes the screen.
 */
package fenlerix.jhoa.mobile;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import fenlerix.jhoa.adapter.LogAdapter;
import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.Log;
import fenlerix.jhoa.factory.BaseActivity;
import fenlerix.jhoa.factory.LogFactory;
import fenlerix.jhoa.utils.SpUtils;
import fenlerix.jhoa.utils.SysExitUtil;

public class LoginLog extends BaseActivity {

	private ListView logList;
	private LinearLayout LinTopBack;
	private LogAdapter adapter = null;
	public int mTheme = R.style.AppTheme_Default;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log);
		SysExitUtil.AddActivity(this);

		logList = (ListView) findViewById(R.id.Log_list);
		LinTopBack = (LinearLayout) findViewById(R.id.LinTopBack);

		LinTopBack.setOnClickListener(new ImageClickListener());

		// If no user name is saved, an empty string is passed.
		String strRet = LogFactory.GetUserLoginInfo(SpUtils.getString(LoginLog.this, "userName", ""));
		// Replies of null, empty, "0" or "anyType" are treated as no data, so the list stays
		// without an adapter.
		if (strRet != null && !strRet.equals("") && !strRet.equals("0") && !strRet.equals("anyType")) {
			DataSet<Log> dataSet = LogFactory.parseLog(strRet);
			if (adapter == null) {
				adapter = new LogAdapter(LoginLog.this, dataSet);
				logList.setAdapter(adapter);
			} else {
				adapter.append(dataSet);
				adapter.notifyDataSetChanged();
			}
		}

	}

	private class ImageClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Only the top bar uses this listener, so other ids fall through to default.
			case R.id.LinTopBack:
				LoginLog.this.finish();
				break;
			default:
				break;
			}
		}
	}
}
