/*
 * Lets the user pick one recipient group from a list and hands its name, guid and type back to the
 * caller. Groups come from the app-wide cache in MyApp when it holds any. Otherwise they are
 * fetched on a worker thread through GroupFactory, and pull-to-refresh also fetches them. Results
 * reach the UI as MyHandler messages: 0 binds the adapter and caches the groups, 1 shows a "no
 * groups configured" toast, and 2 shows a network-error toast. Tapping a row records that group's
 * fields, and OK returns them in the launching intent.
 */
package fenlerix.jhoa.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import fenlerix.jhoa.adapter.GroupAdapter;
import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.GroupBean;
import fenlerix.jhoa.factory.GroupFactory;
import fenlerix.jhoa.utils.MyApp;
import fenlerix.jhoa.utils.NetworkUtils;
import fenlerix.jhoa.utils.SpUtils;
import fenlerix.jhoa.utils.SysExitUtil;
import fenlerix.jhoa.widget.CustomProgressDialog;
import fenlerix.jhoa.widget.PullToRefreshAndLoadMoreListView;
import fenlerix.jhoa.widget.WPullToRefreshAndLoadMoreListView;

/** 
 * Description: 选择人群组
 */
public class SelGroupAct extends Activity {
	private PullToRefreshAndLoadMoreListView.OnRefreshListener mOnRefreshListener = new PullToRefreshAndLoadMoreListView.OnRefreshListener() {
		@Override
		public Object onRefreshing() {
			// Fetches the raw group response for the account values read from preferences in
			// onCreate.
			return GroupFactory.GetUserGroups(adGuid,exchangeId);
		}

		@Override
		public void onRefreshed(Object obj) {
			groups  = GroupFactory.parseGroup(obj.toString());
			// An empty parse shows the "no groups" toast only when the raw response is literally
			// "anyType". Any other empty result leaves the list as it was and shows nothing.
			if (groups == null ||groups.size()== 0) {
				if ("anyType".equals(obj)){
					myHandler.sendEmptyMessage(1);
				}			
			} else {
				groups = GroupFactory.parseGroup(obj.toString());
				// Clearing the adapter makes handler case 0 build a new GroupAdapter over the new
				// groups instead of notifying the old one, which still holds the previous set.
				adapter = null; // 新的群组数据，由新的适配器显示
				myHandler.sendEmptyMessage(0);
			}
		}
	};
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View  v) {
			switch (v.getId()) {
			case R.id.btn_ok:
				// The extras go onto the very intent that started this activity, and that intent
				// is returned. If no row was tapped, the caller gets back the same gname, gguid
				// and gtype it sent.
				getIntent().putExtra("gname", gname);
				getIntent().putExtra("gguid", gguid);
				getIntent().putExtra("gtype", gtype);
				setResult(RESULT_OK, getIntent());
				finish();
				break;
			case R.id.btn_back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private Button btn_back, btn_ok;
	private WPullToRefreshAndLoadMoreListView listview_group;
	private GroupAdapter adapter;
	private MyHandler myHandler;
	private CustomProgressDialog progressDialog;
	private DataSet<GroupBean> groups;
	private MyApp myApp;
	private String gname,gguid,adGuid,gtype,exchangeId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selgroup);
		SysExitUtil.AddActivity(this);
		// The caller's current choice; gname is also given to GroupAdapter to mark the preselected
		// row.
		gname = getIntent().getStringExtra("gname");
		gguid = getIntent().getStringExtra("gguid");
		gtype = getIntent().getStringExtra("gtype");
		// Account identifiers from shared preferences, defaulting to an empty string. Every group
		// fetch uses them.
		adGuid = SpUtils.getString(this,"adGuid","");
		exchangeId = SpUtils.getString(this,"exchangeId","");
		initUI();
	}

	private void initUI() {
		myApp = (MyApp) getApplication();
		myHandler = new MyHandler(this); 
		listview_group = (WPullToRefreshAndLoadMoreListView) findViewById(R.id.listview_group);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		setListeners();
		// A cached non-empty list skips the network call; the cache is filled by handler case 0.
		groups = myApp.getGroups();
		if (groups != null  && groups.size()!=0) {
			if (adapter == null) 
				adapter = new GroupAdapter(groups, gname, this);
			else
				adapter.notifyDataSetChanged();
			listview_group.setAdapter(adapter);
		}else{
			getGroupDataTask();
		}
	}

	private void setListeners() {
		btn_back.setOnClickListener(mOnClickListener);
		btn_ok.setOnClickListener(mOnClickListener);
		listview_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Each row view must carry a GroupAdapter.ViewHolder as its tag, and all selected
				// values are read from its text views.
				GroupAdapter.ViewHolder viewHolder = (GroupAdapter.ViewHolder) view.getTag();
				viewHolder.checkbox.toggle();
				// Selection is keyed by the group's display name.
				adapter.setIsSelected(viewHolder.tv_gname.getText().toString());
				gname = viewHolder.tv_gname.getText().toString();
				gguid = viewHolder.tv_gguid.getText().toString();
				gtype = viewHolder.tv_gtype.getText().toString();
				adapter.notifyDataSetChanged();
			}
		});
		listview_group.setOnRefreshListener(mOnRefreshListener);
		// Only pull-to-refresh is used; the group list never pages.
		listview_group.setPullToLoadMoreEnable(false);
	}

	/**
	 * Shows a cancelable progress dialog and fetches on a new thread. A null, empty or "anyType"
	 * response, or any exception, sends 1. Otherwise groups is assigned on the worker thread
	 * before 0 is sent. With no network it sends 2 and shows no dialog.
	 */
	private void getGroupDataTask() {
		boolean isNetConn = NetworkUtils.isConnected(this);
		if (isNetConn) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中,请稍后...");
			progressDialog.setCancelable(true);
			progressDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String groupXml = GroupFactory.GetUserGroups(adGuid,exchangeId);
						if (groupXml == null || groupXml.equals("") || "anyType".equals(groupXml)) {
							myHandler.sendEmptyMessage(1);
						}else{
							groups = GroupFactory.parseGroup(groupXml);
							myHandler.sendEmptyMessage(0);
						}
					 }catch(Exception e){
						myHandler.sendEmptyMessage(1);
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			myHandler.sendEmptyMessage(2);
		}
	}
	// 设置任务类型为静态内部类
	static class MyHandler extends Handler {
		/**
		 * Held weakly so that queued messages do not keep a finished activity alive.
		 */
		WeakReference<SelGroupAct> mActivity;

		MyHandler(SelGroupAct activity) {
			mActivity = new WeakReference<SelGroupAct>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SelGroupAct theActivity = mActivity.get();
			// The dialog is dismissed for every message type before the switch.
			if (theActivity.progressDialog != null && theActivity.progressDialog.isShowing())
				theActivity.progressDialog.dismiss();
			switch (msg.what) {
			case 0:
				if (theActivity.adapter == null)
					theActivity.adapter = new GroupAdapter(theActivity.groups, theActivity.gname, theActivity);
				else
					theActivity.adapter.notifyDataSetChanged();
				theActivity.listview_group.setAdapter(theActivity.adapter);
				// Caching the list lets the next opening of this screen skip the fetch.
				theActivity.myApp.setGroups(theActivity.groups);
				break;
			case 1:
				Toast.makeText(theActivity, "您还未配置收件人群组", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(theActivity, "网络异常,请检查网络连接", Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};
}
