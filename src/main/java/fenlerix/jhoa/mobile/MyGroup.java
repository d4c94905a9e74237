/*
 * Lists the current user's personal groups and lets the user tick several of them, then adds the
 * person from the "userXml" intent extra to every ticked group. The initial load, the REFRESH
 * message and both pull gestures fetch the full list through GroupFactory.GetPersonalGroups and
 * hand it to setGroupItems, which parses it and fills the adapter. Item clicks record choices in
 * adapter.checkedMap, and the OK button reads that map to build the group list for
 * AddPersonToPersonalGroup. The handler turns callback and thread results into list updates and
 * toasts, and after an add it closes the screen.
 */
package fenlerix.jhoa.mobile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import fenlerix.jhoa.adapter.MyGroupAdapter;
import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.GroupBean;
import fenlerix.jhoa.factory.BaseActivity;
import fenlerix.jhoa.factory.GroupFactory;
import fenlerix.jhoa.utils.SpUtils;
import fenlerix.jhoa.utils.SysExitUtil;
import fenlerix.jhoa.webservice.WebService;
import fenlerix.jhoa.widget.CustomProgressDialog;
import fenlerix.jhoa.widget.PullToRefreshAndLoadMoreListView;
import fenlerix.jhoa.widget.WPullToRefreshAndLoadMoreListView;

public class MyGroup extends BaseActivity {
    /**
     * Public message code; sending it to the handler reloads the whole list behind a loading
     * dialog.
     */
    public static final int REFRESH = 300;// 刷新
    private static final int SET_STATUS = 1;// 组数据请求反馈
    private static final int ADD_STATUS = 2;// 添加到个人组反馈
    private CustomProgressDialog progressDialog = null;// 滚动条
    private WPullToRefreshAndLoadMoreListView MyGroupList;
    private Button imgBack;
	private Button butOk;
	private String adGuid;// 当前登录人的参数
    private String exchageId;// 当前登录人的参数
    private MyGroupAdapter adapter = null;
    private DataSet<GroupBean> dataSet;
    /**
     * Person description from the starting intent, passed unchanged to AddPersonToPersonalGroup.
     */
    private String userXml;					
    /**
     * When true, the next setGroupItems clears the adapter first, so the result replaces the list;
     * setGroupItems resets it after use.
     */
    private boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mygroup);
        progressDialog = CustomProgressDialog.createDialog(MyGroup.this);
        progressDialog.setMessage("正在加载中,请稍后...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        SysExitUtil.AddActivity(MyGroup.this);
        userXml=getIntent().getStringExtra("userXml");
        initView();
        this.adGuid = SpUtils.getString(MyGroup.this,"adGuid", "");
        this.exchageId = SpUtils.getString(MyGroup.this,"exchangeId", "");

        GroupFactory.GetPersonalGroups( adGuid,  exchageId, new WebService.Callback() {
            @Override
            public void handle(String result) {
                Message msg = new Message();
                msg.what = SET_STATUS;
                msg.obj  =result;
                handler.sendMessage(msg);
            }
        });


        MyGroupList.setOnLoadMoreListener(new PullToRefreshAndLoadMoreListView.OnLoadMoreListener() {
            @Override
            public Object onLoadingMore() {
                isRefresh = true;// GetPersonalGroups 不分页，取回的是全部个人群组，替换而不追加
                // Synchronous form of the same request; its result is passed to onLoadedMore.
                return GroupFactory.GetPersonalGroups(adGuid,exchageId);
            }
            @Override
            public void onLoadedMore(Object result) {
                setGroupItems((String)result);
            }
        });

        MyGroupList.setOnRefreshListener(new PullToRefreshAndLoadMoreListView.OnRefreshListener() {
            @Override
            public Object onRefreshing() {// 下拉
                isRefresh = true;
                // Old selections are dropped because the refreshed list may put other groups at
                // the same positions.
                if(adapter!=null)
                    adapter.checkedMap.clear();
                return GroupFactory.GetPersonalGroups(adGuid,exchageId);
            }
            @Override
            public void onRefreshed(Object result) {
                setGroupItems((String) result);
            }
        });

        MyGroupList.setOnItemClickListener(onItemClickListener);

        registerForContextMenu(MyGroupList);
    }

    private void initView() {
        MyGroupList = (WPullToRefreshAndLoadMoreListView) this.findViewById(R.id.mygroup_list);
		MyGroupList.setPullToRefreshEnable(true);
        MyGroupList.setPullToLoadMoreEnable(true);
		
		imgBack = (Button) this.findViewById(R.id.Imgback);
		imgBack.setOnClickListener(new ImageClickListener());

        butOk = (Button) this.findViewById(R.id.butOk);
        butOk.setOnClickListener(new ImageClickListener());
    }
    
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
        	// The hidden ischeck text holds each row's state as "true" or "false"; a click toggles
        	// it along with the icon.
        	ImageView okImg = (ImageView) view.findViewById(R.id.okImage);
			TextView isCheck=(TextView) view.findViewById(R.id.ischeck);
			 // -11 表示未选中
			 if ((isCheck.getText() + "").equals("true")) {
				 okImg.setImageResource(R.drawable.del);
				 // position - 1 serves as the adapter index, so a click at list position 3 records
				 // index 2; deselecting keeps the key but stores -11.
				 adapter.checkedMap.put(position-1, -11);
		         isCheck.setText("false");
			 }
			 else{
				okImg.setImageResource(R.drawable.add);
				adapter.checkedMap.put(position-1,position-1);
			    isCheck.setText("true");
			 }
        }
    };

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_STATUS:
                    // A usable result is not null, "anyType", empty or "<root />"; empty and
                    // "<root />" clear the list as no data, while null or "anyType" report a data
                    // error.
                    if (msg.obj != null && !msg.obj.equals("anyType") && !msg.obj.toString().equals("")
                            && !msg.obj.toString().equals("<root />")) {
                        setGroupItems((String) msg.obj);
                    } else if (msg.obj != null && (msg.obj.toString().equals("") || msg.obj.toString().equals("<root />"))) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        if (adapter != null) {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                        }
                        Toast.makeText(MyGroup.this, "暂无数据", Toast.LENGTH_SHORT).show();
                    } else {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        Toast.makeText(MyGroup.this, "数据异常", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REFRESH:
                    // Set so the reloaded result replaces the current rows instead of being
                    // appended.
                    isRefresh = true;
                    progressDialog = CustomProgressDialog.createDialog(MyGroup.this);
                    progressDialog.setMessage("正在加载中,请稍后...");
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                    GroupFactory.GetPersonalGroups(adGuid, exchageId, new WebService.Callback() {
                        @Override
                        public void handle(String result) {
                            Message msg_ = new Message();
                            msg_.what = SET_STATUS;
                            msg_.obj = result;
                            handler.sendMessage(msg_);
                        }
                    });
                    break;
                case ADD_STATUS:
                    // Only the reply "1" counts as success; the screen closes after either toast.
                    if ("1".equals(msg.obj)) {
                        Toast.makeText(MyGroup.this, "添加成功", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(MyGroup.this, "添加失败", Toast.LENGTH_SHORT).show();
                    }
                    MyGroup.this.finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Parses the XML into dataSet, empties the adapter when isRefresh is set, then creates the
     * adapter or appends to it; a null result is parsed as an empty string.
     */
    private void setGroupItems(String result) {

        String xml = "";
        if (result != null) {
            xml = result;
        }
        dataSet = GroupFactory.parseGroup(xml);
        if (isRefresh) {
            if(adapter!=null){
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            isRefresh = false;
        }
        int i = 0;
        if (dataSet!=null)
            i = dataSet.size();
        // Fewer than 20 rows turns load-more off, e.g. 12 groups leave only pull-to-refresh
        // active, while 20 or more keep it on.
        if (i < 20)
            MyGroupList.setPullToLoadMoreEnable(false);
        else
            MyGroupList.setPullToLoadMoreEnable(true);

        // An empty parse adds nothing, but the dialog is still dismissed below.
        if (i != 0) {

            // The first non-empty result creates and attaches the adapter; later ones are appended
            // after any refresh clearing above.
            if (adapter == null) {
                adapter = new MyGroupAdapter(this, dataSet);
                MyGroupList.setAdapter(adapter);
            } else {
                adapter.append(dataSet);
                adapter.notifyDataSetChanged();
            }
        }
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

	private class ImageClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.Imgback:
				MyGroup.this.finish();
				break;
			case R.id.butOk:
				//调用录入个人组webservice接口
				String strGroupGuid="";
				if (adapter!=null&&adapter.checkedMap!=null) {
					// Walks checkedMap by index from 0 to size - 1 and collects the GUID of each
					// entry whose value is not -11, each followed by ";".
					for(int i=0;i<adapter.checkedMap.size();i++){
						if(adapter.checkedMap.get(i)!=-11){
							strGroupGuid+=adapter.getItem(adapter.checkedMap.get(i)).getGuid()+";";
						}
					}
					if (strGroupGuid!=null&&!strGroupGuid.equals(""))
					{
						// Drops the trailing separator, e.g. "A;B;" becomes "A;B".
						strGroupGuid=strGroupGuid.substring(0,strGroupGuid.length()-1);
						final String groupGuids=strGroupGuid;
						// The add request runs on a worker thread, and its reply is posted to the
						// handler as ADD_STATUS.
						new Thread(new Runnable() {
							@Override
							public void run() {
								Message msg = new Message();
								msg.what = ADD_STATUS;
								msg.obj = GroupFactory.AddPersonToPersonalGroup(userXml, groupGuids, exchageId);
								handler.sendMessage(msg);
							}
						}).start();
					}else {
						Toast.makeText(MyGroup.this, "请选择组", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	}
}
