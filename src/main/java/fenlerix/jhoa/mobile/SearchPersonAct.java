/*
 * Lets the user search recipients by name, tick results and add them to the app-wide selection
 * before returning to XYJActivity. A search runs GroupFactory.GetUserListByQuery on a worker
 * thread and reports through handler codes 0 (data), 1 (failure) or 2 (no network), and code 0
 * rebuilds the adapter from users. Row taps record checkbox state in adapter.checkedMap, long taps
 * show the user's path in a dialog, and OK copies checked users into MyApp.
 */
package fenlerix.jhoa.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import fenlerix.jhoa.adapter.PersonAdapter;
import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.User;
import fenlerix.jhoa.factory.GroupFactory;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.MyApp;
import fenlerix.jhoa.utils.MyLogger;
import fenlerix.jhoa.utils.NetworkUtils;
import fenlerix.jhoa.utils.SysExitUtil;
import fenlerix.jhoa.widget.CustomProgressDialog;
import fenlerix.jhoa.widget.WPullToRefreshAndLoadMoreListView;

/**
 * 功能：收件人查询界面
 */
public class SearchPersonAct extends Activity {
	private Button btn_back;
	private Button btn_ok;
	private ImageButton ibtn_search;
	private EditText et_search;
	private WPullToRefreshAndLoadMoreListView listview_person;
	private MyLogger logger = MyLogger.wLog();
	private DataSet<User> users;
	private PersonAdapter adapter;
	private MyApp myApp;
	private CustomProgressDialog progressDialog;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before the switch, so the progress dialog closes for failure codes as well
			// as success.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 0: // 数据加载成功
				// A null or empty result is replaced by an empty DataSet, so the adapter always
				// gets a non-null set and the list shows empty.
				if (SearchPersonAct.this.users == null
						|| SearchPersonAct.this.users.size() == 0) {
					SearchPersonAct.this.users = new DataSet<User>();
				}
				adapter = new PersonAdapter(SearchPersonAct.this.users,
						SearchPersonAct.this);
				listview_person.setAdapter(adapter);
				break;
			case 1:
				Toast.makeText(SearchPersonAct.this, "获取收件人失败,请重试",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(SearchPersonAct.this, "网络异常,请检查网络连接",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// 弹出收件人详情对话框
			final User u = (User) adapter.getItem(position -1);
			LayoutInflater inflater = getLayoutInflater();
			final View layout = inflater.inflate(R.layout.activity_dialog,
					(ViewGroup) findViewById(R.id.dialog));
			((TextView) layout.findViewById(R.id.dialogtitle)).setText("收件人详情");

			TextView dialogtip = (TextView) layout.findViewById(R.id.dialogtip);
			dialogtip.setText(u.getPath());
			AlertDialog alertDialog = new AlertDialog.Builder(
					SearchPersonAct.this)

			// 按钮设置
					.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			// 调整大小
			alertDialog.setView(layout, -1, -1, -1, -1);
			alertDialog.show();
			return true;

		}
	};
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Relies on PersonAdapter having stored its ViewHolder as the row tag.
			PersonAdapter.ViewHolder vHollder = (PersonAdapter.ViewHolder) view
					.getTag();
			vHollder.checkbox.toggle();
			vHollder.checkbox.setChecked(vHollder.checkbox.isChecked());
			// Stored under the adapter index, e.g. tapping position 3 records index 2, which
			// collectCheckedUsers reads back.
			adapter.checkedMap.put(position - 1, vHollder.checkbox.isChecked());
		}
	};
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId())
			{
			case R.id.ibtn_search:
				if (checkInput()) {
					getPersonDataTaskByQuery(et_search.getText().toString());
				}
				break;
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_ok:
				// Users are collected before leaving; CLEAR_TOP with SINGLE_TOP returns to an
				// existing XYJActivity in the stack instead of stacking a new copy.
				collectCheckedUsers();
				Constants.IsOkSelectPerson = true;
				Intent intent = new Intent(SearchPersonAct.this, XYJActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				break;
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchperson);
		SysExitUtil.AddActivity(this);
		initUI();
		boundListeners();
		initData();
	}

	private void initData() {
		myApp = (MyApp)getApplication();
	}

	private void boundListeners() {
		ibtn_search.setOnClickListener(mOnClickListener);
		btn_back.setOnClickListener(mOnClickListener);
		btn_ok.setOnClickListener(mOnClickListener);
		listview_person.setPullToLoadMoreEnable(false); // 去掉加载更多，下拉刷新的功能
		listview_person.setPullToRefreshEnable(false);
		listview_person.setOnItemLongClickListener(mOnItemLongClickListener);
		listview_person.setOnItemClickListener(mOnItemClickListener);
	}

	private void initUI() {
		ibtn_search = (ImageButton) findViewById(R.id.ibtn_search);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_ok = (Button)findViewById(R.id.btn_ok);
		et_search = (EditText) findViewById(R.id.et_search);
		listview_person = (WPullToRefreshAndLoadMoreListView) findViewById(R.id.listview_person);
	}

	/**
	 * 当用户输入查询名称后,向服务器发送请求数据
	 */
	private void getPersonDataTaskByQuery(final String username) {
		boolean isNetConn = NetworkUtils.isConnected(this);
		// Without a network no dialog is shown and code 2 is sent at once.
		if (isNetConn) {
			{
				progressDialog = CustomProgressDialog.createDialog(this);
				progressDialog.setMessage("正在加载中,请稍后...");
				progressDialog.setCancelable(true);
				progressDialog.show();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String result = GroupFactory.GetUserListByQuery(username);
						// A result equal to "anyType" is reported as failure code 1 instead of
						// being parsed.
						if (!"anyType".equals(result)) {
							// users is written on the worker thread and read by the handler after
							// this message arrives.
							users = GroupFactory.parseGPerson(result); // 空回答为 null，显示空列表
							handler.sendEmptyMessage(0); // 获取成功
						} else {
							handler.sendEmptyMessage(1); // 获取失败，请重试
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(1); // 获取失败，请重试
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			handler.sendEmptyMessage(2); // 网络未连接
		}
	}

	/**
	 * 检查et_search输入合法性
	 */
	private boolean checkInput() {
		boolean result = false;
		String input = et_search.getText().toString();
		// Whitespace-only input is rejected the same as empty input, with a prompt and a false
		// result.
		if (input == null || "".equals(input) || "".equals(input.trim()) ) {
			Toast.makeText(SearchPersonAct.this, "请输入要查询的收件人",
					Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	
	private void collectCheckedUsers() {
		// Returns with nothing added when there are no search results.
		if (users == null || users.getList() == null
				|| users.getList().size() == 0) { // 判断数据有无
			return ;
		}
		for (int i = 0; i < adapter.checkedMap.size(); i++) {
			if (adapter.checkedMap.get(i)) {
				User u = (User) adapter.getItem(i);
				// Users already held by MyApp are skipped, so pressing OK after ticking a name
				// twice adds it once.
				if (myApp.isContainsUser(u)) { // 已加入，则跳过
					continue;
				} else {
					myApp.addUser(u);
				}
			}
		}
	}

}
