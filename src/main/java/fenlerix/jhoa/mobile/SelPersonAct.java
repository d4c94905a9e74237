/*
 * Shows the members of one recipient group as a paged list, lets the user tick people, and hands
 * the choice back to the calling screen through the shared MyApp object. Group and member lists
 * are fetched on plain worker threads; the workers store the parsed result in a field and post a
 * message code to GroupHandler or PersonHandler, which update the UI on the main thread. Each page
 * lands in usersTemp and is appended to users, which the PersonAdapter displays. Ticks live in
 * adapter.checkedMap, keyed by adapter index. They are saved in MyApp under the group name
 * whenever the user leaves the group or confirms.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import fenlerix.jhoa.adapter.PersonAdapter;
import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.GroupBean;
import fenlerix.jhoa.bean.User;
import fenlerix.jhoa.factory.GroupFactory;
import fenlerix.jhoa.utils.MyApp;
import fenlerix.jhoa.utils.NetworkUtils;
import fenlerix.jhoa.utils.SpUtils;
import fenlerix.jhoa.utils.SysExitUtil;
import fenlerix.jhoa.widget.CustomProgressDialog;
import fenlerix.jhoa.widget.PullToRefreshAndLoadMoreListView;
import fenlerix.jhoa.widget.WPullToRefreshAndLoadMoreListView;

public class SelPersonAct extends Activity implements AbsListView.OnScrollListener {
	
	/**
	 * Both handlers are created in initData, so the worker tasks must not be started before it
	 * runs.
	 */
	private PersonHandler personHandler;
	private GroupHandler groupHandler;
	
	private WPullToRefreshAndLoadMoreListView listview_person;
	private Button btn_group;
	private TextView tv_group;
	private Button btn_ok;
	private ImageButton ibtn_search;
	private EditText et_search;
	private Button btn_selectByAll;
	private Button btn_selectByGroup;
	
	/**
	 * Every page loaded so far for the current group, in order. It is the list the adapter shows
	 * and is null until the first page arrives.
	 */
	private DataSet<User> users;
	//每次加载得到的收件人
	private DataSet<User> usersTemp;
	//收件人组
	private DataSet<GroupBean> groups;
	//当前群组Name
	private String gname;
	//当前群组Guid
	private String gguid;
	//当前群组type
	private String gtype;
	//List适配器
	private PersonAdapter adapter;
	private MyApp myApp;
	private String adGuid;
	private String exchangeId;
	/**
	 * One-based page number sent with each paged request; load-more raises it and refresh or a
	 * group change resets it to 1.
	 */
	private int pageNow = 1;
	/**
	 * A page with fewer than this many users is treated as the last, which turns load-more off.
	 */
	private int pageSize = 20;
	/**
	 * Index of the last visible row, kept by onScroll, so the list can be scrolled back near that
	 * spot after the adapter is rebound.
	 */
	private int last_item_position;
	private CustomProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selperson);
		SysExitUtil.AddActivity(this);
		// 获取群组
		gname = getIntent().getStringExtra("gname");
		gguid = getIntent().getStringExtra("gguid");
		gtype = getIntent().getStringExtra("gtype");
		// 获取组织
		adGuid = SpUtils.getString(SelPersonAct.this, "adGuid", "");
		exchangeId = SpUtils.getString(SelPersonAct.this, "exchangeId", "");

		initUI();
		
		boundListeners();
		
		initData();
	}

	private void initData() {
		
		// Groups are cached in MyApp, so after one fetch, reopening this screen skips the network
		// call.
		groups = myApp.getGroups();
		
		groupHandler = new GroupHandler(this);
		personHandler = new PersonHandler(this);
		
		if(groups == null || groups.size() == 0){
			//如果有网络加载群组信息data
			getGroupDataTask();
		}else{
			// Any group field the caller left empty is taken from the first cached group, so a
			// fresh open starts on the first group.
			if(gname == null || "".equals(gname)){
				gname = groups.get(0).getName();
			}
			if(gguid == null || "".equals(gguid)){
				gguid = groups.get(0).getGuid();
			}
			if(gtype == null || "".equals(gtype)){
				gtype = groups.get(0).getType();
			}
			// Long names are cut to seven characters, so "Engineering Dept" shows as "Enginee...".
			if(gname.length() > 7){
				tv_group.setText(gname.substring(0, 7) + "...");
			}else{
				tv_group.setText(gname);
			}
			getPersonDataTask();
		}
		
	}

	private void initUI() {
		myApp = (MyApp) getApplication();
		listview_person = (WPullToRefreshAndLoadMoreListView)findViewById(R.id.listview_person);
		//添加空白脚
		LinearLayout emptyFooter = (LinearLayout) View.inflate(this, R.layout.empty_footer, null);
		// The footer is added as not selectable, so taps on it give no item click.
		listview_person.addFooterView(emptyFooter, null, false);
		btn_group = (Button)findViewById(R.id.btn_group);
		tv_group = (TextView)findViewById(R.id.tv_group);
		btn_ok = (Button)findViewById(R.id.btn_ok);
		ibtn_search = (ImageButton)findViewById(R.id.ibtn_search);
		et_search = (EditText)findViewById(R.id.et_search);
		btn_selectByAll = (Button) findViewById(R.id.btn_selectByAll);
		btn_selectByGroup = (Button) findViewById(R.id.btn_selectByGroup);
		//设置group名称
		if(gname != null && !"".equals(gname)){
			if(gname.length() > 7){
				tv_group.setText(gname.substring(0, 7) + "...");
			}else{
				tv_group.setText(gname);
			}
		}
	}
	
	private void boundListeners() {
		btn_group.setOnClickListener(mOnClickListener);
		btn_ok.setOnClickListener(mOnClickListener);
		ibtn_search.setOnClickListener(mOnClickListener);
		et_search.setOnClickListener(mOnClickListener);
		listview_person.setOnItemLongClickListener(mOnItemLongClickListener);
		listview_person.setOnItemClickListener(mOnItemClickListener);
		//设置支持开启下拉刷新和加载更多
		listview_person.setPullToRefreshEnable(true);
		listview_person.setPullToLoadMoreEnable(true);
		listview_person.setOnRefreshListener(mOnRefreshListener);
		listview_person.setOnLoadMoreListener(mOnLoadMoreListener);
		listview_person.setOnScrollListener(this);
		btn_selectByAll.setOnClickListener(mOnClickListener);
		btn_selectByGroup.setOnClickListener(mOnClickListener);
		
	}
	
	/**
	 * Tracks which way the select-visible button toggles next; it is reset to false every time a
	 * new page is merged.
	 */
	private boolean selectByAll_on;

	/**
	 * 获取组任务
	 */
	private void getGroupDataTask() {
		// 查看网络是否连接
		boolean isNetConn = NetworkUtils.isConnected(this);
		if (isNetConn) {
            //开启线程解析group
            new Thread(new Runnable() {

                @Override
                public void run() {
                	
                    try{
                    	String groupXml = GroupFactory.GetUserGroups(adGuid,
        						exchangeId);
                    	// The parsed groups are stored straight into the field from the worker
                    	// thread; GroupHandler reads them once message 0 arrives.
                    	groups = GroupFactory.parseGroup(groupXml);
                    	//更新UI通知
                    	groupHandler.sendEmptyMessage(0);
                    } catch (Exception e) {
                    	groupHandler.sendEmptyMessage(1);
                        e.printStackTrace();
                    }
                    
                }
            }).start();

        } else {
        	// Code 2 is the no-network case, which shows only a toast and loads nothing.
        	groupHandler.sendEmptyMessage(2);
        }
		
	}
	
	/**
	 * 获取人员任务
	 */
	private void getPersonDataTask() {
		// 查看网络是否连接
		boolean isNetConn = NetworkUtils.isConnected(this);
		// A null gname means no group has been chosen yet, and that is handled like having no
		// network.
		if (gname != null && isNetConn) {
			//开启加载对话框
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中,请稍后...");
			progressDialog.setCancelable(true);
			progressDialog.show();
			listview_person.loadMoreView.setVisibility(View.VISIBLE);
            //开启线程解析person
            new Thread(new Runnable() {

                @Override
                public void run() {
                	
                    try{
                    	String groupGuid;
                    	// Groups of type "1" are looked up by name, and all other types by guid,
                    	// so the name is sent as the group id in that case.
                    	if(gtype.equals("1")){
                    		groupGuid = gname;
                    	}else{
                    		groupGuid = gguid;
                    	}
                    	// The page number goes as a string, so page 3 is sent as "3".
                    	String personXml = GroupFactory.GetUsersInGroupByPageNo(groupGuid, exchangeId, gtype, pageNow + "");
                    	// The parsed page is handed to the main thread through usersTemp;
                    	// PersonHandler case 0 merges it into users.
                    	usersTemp = GroupFactory.parseGPerson(personXml);
                    	//更新UI通知
                    	personHandler.sendEmptyMessage(0);
                    } catch (Exception e) {
                    	personHandler.sendEmptyMessage(1);
                        e.printStackTrace();
                    }
                }
            }).start();

        } else {
        	personHandler.sendEmptyMessage(2);
        }
		
	}
	
	/**
	 * 获取当前群组下全部的收件人,(并非当前页)
	 */
	private void getPersonAllDataTask() {
		// 查看网络是否连接
		boolean isNetConn = NetworkUtils.isConnected(this);
		if (gname != null && isNetConn) {
			//开启加载对话框
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中,请稍后...");
			progressDialog.setCancelable(true);
			progressDialog.show();
			listview_person.loadMoreView.setVisibility(View.VISIBLE);
            //开启线程解析person
            new Thread(new Runnable() {

                @Override
                public void run() {
                	
                    try{
                    	String groupGuid;
                    	if(gtype.equals("1")){
                    		groupGuid = gname;
                    	}else{
                    		groupGuid = gguid;
                    	}
                    	String personXml = GroupFactory.GetUsersInGroup(groupGuid, exchangeId, gtype);
                    	DataSet<User> usersAll = GroupFactory.parseGPerson(personXml);
                    	//加入全部收件人
                    	if(usersAll != null && usersAll.getList() != null && usersAll.getList().size() != 0){
                    		for(User u : usersAll.getList()){
                    			// Users already held in MyApp are skipped, so pressing this after
                    			// ticking a few people does not add them twice.
                    			if(!myApp.isContainsUser(u)){
                    				myApp.addUser(u);
                    			}
                    		}
                    	}
                    	personHandler.sendEmptyMessage(3);
                    } catch (Exception e) {
                    	personHandler.sendEmptyMessage(4);
                        e.printStackTrace();
                    }
                }
            }).start();

        } else {
        	personHandler.sendEmptyMessage(2);
        }
		
	}
	
	//OnClickListener
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent;
			switch(v.getId()){
			case R.id.et_search:
			case R.id.ibtn_search:
				intent = new Intent(SelPersonAct.this, SearchPersonAct.class);
				startActivity(intent);
				break;
			case R.id.btn_group:
				// Before switching groups, the ticked users are copied into MyApp. The tick map is
				// saved under the old group name so the ticks come back if the user returns to
				// that group.
				collectCheckedUsers();
				//保存多选框状态
				if(adapter != null && adapter.checkedMap != null && adapter.checkedMap.size() != 0){
					myApp.setcheckState(gname, adapter.checkedMap);
				}
				intent = new Intent(SelPersonAct.this, SelGroupAct.class);
				intent.putExtra("gname", gname);
				intent.putExtra("gguid", gguid);
				intent.putExtra("gtype", gtype);
				startActivityForResult(intent, 1);
				break;
			case R.id.btn_ok:
				collectCheckedUsers();
				//保存多选框状态
				if(adapter != null && adapter.checkedMap != null && adapter.checkedMap.size() != 0){
					myApp.setcheckState(gname, adapter.checkedMap);
				}
				// The caller gets RESULT_OK with callAddItem true, meaning recipients should be
				// added; back press sends false instead.
				Intent resultintent = getIntent().putExtra("callAddItem", true);
				setResult(RESULT_OK, resultintent);
				finish();
				break;
			case R.id.btn_selectByAll:
				// Until the first page has been bound there is no tick map to change, so the press
				// is ignored.
				if(adapter == null){ // 收件人尚未加载
					break;
				}
				// Sets every loaded index, 0 up to users.size()-1, to one value: false when
				// select-all is on, true otherwise. The button label then flips.
				if(selectByAll_on){
					btn_selectByAll.setText("选中可见");
					for(int i = 0; i < users.getList().size(); i++){
						if(adapter.checkedMap.get(i) == null){
							adapter.checkedMap.put(i, false);
						}else{
							if(adapter.checkedMap.get(i)){
								adapter.checkedMap.put(i, false);
							}
						}
					}
					selectByAll_on = false;
				}else{
					btn_selectByAll.setText("取消全选");
					for(int i = 0; i < users.getList().size(); i++){
						if(adapter.checkedMap.get(i) == null){
							adapter.checkedMap.put(i, true);
						}else{
							if(!adapter.checkedMap.get(i)){
								adapter.checkedMap.put(i, true);
							}
						}
					}
					selectByAll_on = true;
				}
				adapter.notifyDataSetChanged();
				break;
			case R.id.btn_selectByGroup:
				getPersonAllDataTask();
				break;
			}
			
		}
	};
	
	//OnItemLongClickListener
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// List positions here run one ahead of adapter indices, so tapping position 1 opens
			// user 0.
			User u = (User) adapter.getItem(position - 1);
			
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.activity_dialog,
					(ViewGroup) findViewById(R.id.dialog));
			TextView dialogtitle = (TextView) layout.findViewById(R.id.dialogtitle);
			dialogtitle.setText("收件人详情");
			TextView dialogtip = (TextView) layout.findViewById(R.id.dialogtip);
			dialogtip.setText(u.getPath());
			
			AlertDialog alertDialog = new AlertDialog.Builder(SelPersonAct.this).setNegativeButton("关闭",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            // The custom dialog layout is set with the given -1 spacing values on every side.
            alertDialog.setView(layout, -1, -1, -1, -1);
            alertDialog.show();
			
			return true;
		}
		
	};
	
	//OnItemClickListener
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			PersonAdapter.ViewHolder vHollder = (PersonAdapter.ViewHolder) view.getTag();
			// The row's checkbox is flipped first, and its new state is then written into
			// checkedMap at the adapter index. This keeps the tick through row recycling and lets
			// collectCheckedUsers find it.
			vHollder.checkbox.toggle();// 这里可以处理选定的条目。这里设置checkbox状态	
			vHollder.checkbox.setChecked(vHollder.checkbox.isChecked());

			adapter.checkedMap.put(position - 1, vHollder.checkbox.isChecked());// true为选定，false为未选定
		}
		
	};
	
	private PullToRefreshAndLoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new PullToRefreshAndLoadMoreListView.OnLoadMoreListener(){

		@Override
		public Object onLoadingMore() {
			String xml;
			pageNow++;
			try {
				String groupGuid;
	        	if(gtype.equals("1")){
	        		groupGuid = gname;
	        	}else{
	        		groupGuid = gguid;
	        	}
	        	xml = GroupFactory.GetUsersInGroupByPageNo(groupGuid, exchangeId, gtype, pageNow + "");
			} catch (Exception e) {
				xml = "error";
				e.printStackTrace();
			}
			return xml;
		}

		@Override
		public void onLoadedMore(Object result) {
			// The markers "error" and "anyType" count as a failed page, so pageNow is stepped
			// back. If page 4 fails it returns to 3, and the next load-more asks for 4 again.
			if(result != null && ("error".equals(result.toString()) || "anyType".equals(result.toString()))){
				pageNow--; // 本页未取到，下次加载更多重取
				personHandler.sendEmptyMessage(1);
        	}else{
        		if(result == null){
        			// A null result is parsed as an empty string; case 0 of the handler then deals
        			// with it as an empty page.
        			usersTemp = GroupFactory.parseGPerson("");
        		}else{
        			usersTemp = GroupFactory.parseGPerson(result.toString());
        		}
        		//更新UI通知
        		personHandler.sendEmptyMessage(0);
        	}
		}
		
	};
	
	private PullToRefreshAndLoadMoreListView.OnRefreshListener mOnRefreshListener = new PullToRefreshAndLoadMoreListView.OnRefreshListener(){

		@Override
		public Object onRefreshing() {
			String xml;
			// Refresh starts over from page 1 and forgets the scroll position, so the rebuilt list
			// opens at the top.
			last_item_position = 0;
			pageNow = 1;
			try {
				String groupGuid;
	        	if(gtype.equals("1")){
	        		groupGuid = gname;
	        	}else{
	        		groupGuid = gguid;
	        	}
	        	xml = GroupFactory.GetUsersInGroupByPageNo(groupGuid, exchangeId, gtype, pageNow + "");
			} catch (Exception e) {
				xml = "error";
				e.printStackTrace();
			}
			return xml;
		}

		@Override
		public void onRefreshed(Object result) {
			if(result != null && "error".equals(result.toString())){
				personHandler.sendEmptyMessage(1);
        	}else{
        		if(result == null){
        			usersTemp = GroupFactory.parseGPerson("");
        		}else{
        			listview_person.setPullToLoadMoreEnable(true);
        			// Dropping users and adapter makes PersonHandler case 0 build a new list and
        			// adapter from this page instead of appending to the old one. Load-more is
        			// turned back on because the last-page state no longer applies.
        			users = null;
        			adapter = null;
        			usersTemp = GroupFactory.parseGPerson(result.toString());
        		}
        		//更新UI通知
        		personHandler.sendEmptyMessage(0);
        	}
		}
		
	};
	
	//OnCheckedChangeListener
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(users == null || users.getList() == null || users.getList().size() == 0){
				return;
			}
			if(isChecked){
				for(int i = 0; i < users.getList().size(); i++){
					if(adapter.checkedMap.get(i) == null){
						adapter.checkedMap.put(i, true);
					}else{
						if(!adapter.checkedMap.get(i)){
							adapter.checkedMap.put(i, true);
						}
					}
				}
			}else{
				for(int i = 0; i < users.getList().size(); i++){
					if(adapter.checkedMap.get(i) == null){
						adapter.checkedMap.put(i, false);
					}else{
						if(adapter.checkedMap.get(i)){
							adapter.checkedMap.put(i, false);
						}
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * 返回手动处理
	 */
	@Override
	public void onBackPressed() {
		// Back also returns RESULT_OK, but with callAddItem false, and ticks are not collected.
		// The caller has to go by the extra, not the result code.
		Intent resultintent = getIntent().putExtra("callAddItem", false);	
		setResult(RESULT_OK, resultintent);
		finish();
	}
	
	/**
	 * 并接受gname,重新加载标题以及用户内容
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the group chooser started from btn_group.
		if(resultCode == RESULT_OK && requestCode == 1){
			String responseGname = data.getStringExtra("gname");
			String responseGguid = data.getStringExtra("gguid");
			String responseGtype = data.getStringExtra("gtype");
			
			// Picking the same group, or getting no name back, keeps the current list as it is.
			if(responseGname == null || responseGname.equals(gname)){
				return;
			}
			//设置数据源更新
			if(users != null){
				// The old group's rows are cleared and the adapter is dropped, so the first page
				// of the new group builds a fresh adapter with that group's saved ticks.
				users.clear();
			}
			adapter = null;
			
			gname = responseGname;
			gguid = responseGguid;
			gtype = responseGtype;
			
			//设置tv_group 
			if(gname.length() > 7){
				tv_group.setText(gname.substring(0, 7) + "...");
			}else{
				tv_group.setText(gname);
			}
			//分页数设置为第一页
			pageNow = 1;
			//更新收件人list
			getPersonDataTask();
			// Load-more is turned back on, since the previous group may have turned it off on its
			// last page.
			listview_person.setPullToLoadMoreEnable(true);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	//自定义的Handler类
  	static class GroupHandler extends Handler {
		/**
		 * The activity is held only weakly, so pending messages do not keep a closed screen in
		 * memory; messages that arrive after it is gone are ignored.
		 */
		WeakReference<SelPersonAct> mActivity;

		GroupHandler(SelPersonAct activity) {
		    mActivity = new WeakReference<SelPersonAct>(activity);
		}
  	
	    @Override
	    public void handleMessage(Message msg) {
	        SelPersonAct theActivity = mActivity.get();
	        if(theActivity != null){
	        	super.handleMessage(msg);
	        	// 0 means groups were fetched, 1 means the fetch failed, and 2 means there was no
	        	// network.
	        	switch(msg.what){
	    		case 0:
	    			//存储组
	    			if(theActivity.groups == null){
	    				Toast.makeText(theActivity, "您还未配置收件人群组", Toast.LENGTH_SHORT).show();
	    			}else{
	    				if(theActivity.groups.size() == 0){
		    				Toast.makeText(theActivity, "您还未配置收件人群组", Toast.LENGTH_SHORT).show();
		    			}else{
	    					// The first group becomes the current one, and it is cached in MyApp
	    					// before its members are loaded.
	    					theActivity.gname = theActivity.groups.getList().get(0).getName();
	    					theActivity.gguid = theActivity.groups.getList().get(0).getGuid();
	    					theActivity.gtype = theActivity.groups.getList().get(0).getType();
	    					theActivity.tv_group.setText(theActivity.gname);
	    					if(theActivity.gname.length() > 7){
	    						theActivity.tv_group.setText(theActivity.gname.substring(0, 7) + "...");
	    					}else{
	    						theActivity.tv_group.setText(theActivity.gname);
	    					}
	    					theActivity.myApp.setGroups(theActivity.groups);
	    					
	    					//如果有网络加载群组信息data
	    					theActivity.getPersonDataTask();
	    				}
	    			}
	    			break;
	    		case 1:
	    			Toast.makeText(theActivity, "获取收件人群组失败", Toast.LENGTH_SHORT).show();
	    			break;
	    		case 2:
	    			Toast.makeText(theActivity, "网络异常", Toast.LENGTH_SHORT).show();
	    			break;
	    		}
	        }
	    }
  	};
  	
  	//自定义的Handler类
  	static class PersonHandler extends Handler {
		WeakReference<SelPersonAct> mActivity;

	    PersonHandler(SelPersonAct activity) {
		    mActivity = new WeakReference<SelPersonAct>(activity);
		}

	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        SelPersonAct theActivity = mActivity.get();
	        if(theActivity != null){
		        //关闭进度条
    			if (theActivity.progressDialog != null
    					&& theActivity.progressDialog.isShowing()) {
    				theActivity.progressDialog.dismiss();
    			}
	        	switch(msg.what){
	    		case 0:
	    			//放用户回对象
	    			if(theActivity.users == null){
	    				theActivity.users = new DataSet<User>();
	    			}
	    			//合并本次加载的收件人
	    			if(theActivity.usersTemp != null && theActivity.usersTemp.size() != 0){
	    				// A short page means this is the last one. The toast appears only when
	    				// earlier pages exist, so a first page of 12 users turns load-more off
	    				// without a toast.
	    				if(theActivity.usersTemp.size() < theActivity.pageSize){
	    					if(theActivity.users.size() != 0){
	    						Toast.makeText(theActivity, "已经是末页", Toast.LENGTH_SHORT).show();
	    					}
	    					theActivity.listview_person.setPullToLoadMoreEnable(false);
	    				}
	    				for(User u : theActivity.usersTemp.getList()){
	    					theActivity.users.add(u);
	    				}
	    				if(theActivity.adapter == null){
	    					theActivity.last_item_position = 0;
	    					//adapter绑定数据
	    					theActivity.adapter = new PersonAdapter(theActivity.users, theActivity.myApp.getcheckState(theActivity.gname), theActivity);
	    					//更新全选按钮
	    					theActivity.selectByAll_on = false;
	    					theActivity.btn_selectByAll.setText("选中可见");
	    				}else{
	    					//更新全选按钮
	    					theActivity.selectByAll_on = false;
	    					theActivity.btn_selectByAll.setText("选中可见");
	    					//按条件get出来，更新UI
	    					theActivity.adapter.notifyDataSetChanged();
	    				}
	    				//设置listview绑定适配器
	    				theActivity.listview_person.setAdapter(theActivity.adapter);
	    				// The saved index is stepped back by one before selecting, so after the
	    				// last-visible row 14 the list is set to row 13.
	    				if(theActivity.last_item_position > 0){
	    					theActivity.last_item_position = theActivity.last_item_position - 1;
	    				}
	    				theActivity.listview_person.setSelection(theActivity.last_item_position);
	    			}else{
	    				// An empty first result gets an empty adapter and a note that the group
	    				// has no members. An empty later page only means there are no more pages.
	    				if(theActivity.users.size() == 0){
	    					theActivity.adapter = new PersonAdapter(theActivity.users, theActivity);
	    					theActivity.listview_person.setAdapter(theActivity.adapter);
	    					Toast.makeText(theActivity, "管理员尚未对该群组分配收件人", Toast.LENGTH_SHORT).show();
	    				}else{
	    					Toast.makeText(theActivity, "已经是末页", Toast.LENGTH_SHORT).show();
	    				}
	    				theActivity.listview_person.setPullToLoadMoreEnable(false);
	    			}
	    			break;
	    		case 1:
	    			Toast.makeText(theActivity, "获取收件人失败", Toast.LENGTH_SHORT).show();
	    			break;
	    		case 2:
	    			Toast.makeText(theActivity, "网络异常", Toast.LENGTH_SHORT).show();
	    			break;
	    		case 3:
	    			Intent resultintent = theActivity.getIntent().putExtra("callAddItem", true);
	    			theActivity.setResult(RESULT_OK, resultintent);
	    			theActivity.finish();
	    			break;
	    		case 4:
	    			Toast.makeText(theActivity, "添加收件人失败", Toast.LENGTH_SHORT).show();
	    			break;
	    		}
	        }
	    }
  	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stores the index of the last visible row; with first visible 5 and 10 visible rows, it
		// is 14.
		last_item_position=firstVisibleItem+visibleItemCount-1;
	}
	
	/**
	 * 将选中的收件人存入MyApp
	 */
	private void collectCheckedUsers() {
		if(users == null || users.getList() == null || users.getList().size() == 0){
			return;
		}
		for(int i = 0; i < adapter.checkedMap.size(); i++){
			//是选中状态
			if(adapter.checkedMap.get(i)){
				// The tick map is keyed by adapter index, so index i is passed straight to getItem
				// with no offset.
				User u = (User) adapter.getItem(i);
				if(!myApp.isContainsUser(u)){
					myApp.addUser(u);
				}
			}
		}
	}
}
