/*
 * Lists the files related to one document, given as strGuid in the intent, and lets the user open
 * or delete them. onCreate and the top refresh button request the data asynchronously, and the
 * callback posts SET_STATUS to handler. Pull-to-refresh requests it synchronously. Both paths end
 * in setInboxItem, which parses the XML into InboxItemAdapter. isRefresh makes setInboxItem clear
 * the list before adding, so fresh results replace the old ones instead of being appended. A long
 * press offers deletion, which runs on a worker thread and reports back as message 2. List
 * positions are one greater than adapter indices throughout.
 */
package fenlerix.jhoa.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fenlerix.jhoa.adapter.InboxItemAdapter;
import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.InboxItem;
import fenlerix.jhoa.factory.BaseActivity;
import fenlerix.jhoa.factory.InboxFactory;
import fenlerix.jhoa.mobile.detail.ViewFileActivity;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.NetworkUtils;
import fenlerix.jhoa.utils.SpUtils;
import fenlerix.jhoa.utils.SysExitUtil;
import fenlerix.jhoa.webservice.WebService;
import fenlerix.jhoa.widget.CustomProgressDialog;
import fenlerix.jhoa.widget.PullToRefreshAndLoadMoreListView;
import fenlerix.jhoa.widget.WPullToRefreshAndLoadMoreListView;

/** 
 * @Description:关联文件窗口
 */
public class SelectRelationActivity extends BaseActivity {
	/**
	 * Set in onCreate; the long-press dialog uses it as its context.
	 */
	public static SelectRelationActivity SelectRelationActivity_EntityActivity; // 当前Activity实体
	private LinearLayout LinTopBack;
	private TextView title_tip; // 标题文字
	private String strGuid;
	private String adGuid; // 账号Guid
	private String exchageId;
	public final static int REFRESH = 300;
	private String strTitle = "回复件";
	private ImageView imgLogin,topShuaXin,topcreateFile;
	private WPullToRefreshAndLoadMoreListView SelectRelationList;
	private InboxItemAdapter adapter = null;
	private DataSet<InboxItem> dataSet; // 来文list
	private static final int SET_STATUS = 1;
	/**
	 * Static and replaced on each onCreate and REFRESH. Whichever dialog is current is the one
	 * that handler and setInboxItem dismiss.
	 */
	private static CustomProgressDialog progressDialog;
	/**
	 * Set to the send date of the last item in each non-empty batch.
	 */
	private String newestTime = ""; // 当前界面最新的发表时间
	private boolean isRefresh = false;
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SET_STATUS:
				// Classifies the callback result. A null or "anyType" result shows "数据异常". An
				// empty string or "<root />" clears the list and shows "暂无数据". Anything else, e.g.
				// a root element with items, goes to setInboxItem, which dismisses the dialog.
				if (msg.obj == null || msg.obj.equals("anyType") || msg.obj.toString().equals("") || msg.obj.toString().equals("<root />")) {
					if (msg.obj != null && (msg.obj.toString().equals("")
							|| msg.obj.toString().equals("<root />"))) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (adapter != null) {
							adapter.clear();
							adapter.notifyDataSetChanged();
						}
						Toast.makeText(SelectRelationActivity.this, "暂无数据", Toast.LENGTH_SHORT)
								.show();
					} else {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(SelectRelationActivity.this, "数据异常", Toast.LENGTH_SHORT)
								.show();
					}
				}
				else {
					setInboxItem((String) msg.obj);
				}
				break;
			case REFRESH:
				// Makes setInboxItem clear the current items so the reloaded set replaces them.
				isRefresh = true;
				progressDialog = CustomProgressDialog.createDialog(SelectRelationActivity.this);
				progressDialog.setMessage("正在加载中,请稍后...");
				progressDialog.setCancelable(true);
				progressDialog.show();
				InboxFactory.GetRelationReNotePaperByGuid(strGuid,adGuid, new WebService.Callback() {
							@Override
							public void handle(String result) {
								Message msg_ = new Message();
								msg_.what = SET_STATUS;
								msg_.obj = result;
								handler.sendMessage(msg_);
							}
						});
				break;
			case 2:// 长按删除的结果
				// A result of "1" means the delete succeeded. arg1 carries the list position, so
				// the adapter index is arg1 - 1.
				if ("1".equals(msg.obj)) {
					Toast.makeText(SelectRelationActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					adapter.remove(msg.arg1 - 1);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(SelectRelationActivity.this,"删除失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectrelationlist);
		SelectRelationActivity_EntityActivity = this; // 初始化当前Activity
		// Shown before the first request and dismissed on every SET_STATUS outcome.
		progressDialog = CustomProgressDialog.createDialog(SelectRelationActivity.this);
		progressDialog.setMessage("正在加载中,请稍后...");
		progressDialog.setCancelable(true);
		progressDialog.show();
		SysExitUtil.AddActivity(this);
		initView();
		// Read before the first request because the request needs it.
		strGuid = getIntent().getStringExtra("strGuid");
		adGuid = SpUtils.getString(this, "adGuid","");
		exchageId = SpUtils.getString(this, "exchangeId","");
		InboxFactory.GetRelationReNotePaperByGuid(strGuid,
				adGuid, new WebService.Callback() {
					@Override
					public void handle(String result) {
						Message msg = new Message();
						msg.what = SET_STATUS;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				});

		SelectRelationList.setOnRefreshListener(new PullToRefreshAndLoadMoreListView.OnRefreshListener() {
			@Override
			public Object onRefreshing() {
				isRefresh = true;
				// This synchronous variant returns its result directly. isRefresh makes the
				// returned items replace the current list.
				return InboxFactory.GetRelationReNotePaperByGuid(strGuid,adGuid);
			}

			@Override
			public void onRefreshed(Object obj) {
				// This path bypasses the SET_STATUS checks, so an "anyType" or "<root />" result
				// is parsed as it stands.
				setInboxItem((String) obj);
			}
		});
		SelectRelationList.setOnItemClickListener(onItemClickListener);
		SelectRelationList.setOnItemLongClickListener(mOnItemLongClickListener);
	}

	/**
	 * Description: 初始化View
	 */
	private void initView() {
		SelectRelationList = (WPullToRefreshAndLoadMoreListView) findViewById(R.id.selectrelation_list);
		SelectRelationList.setPullToRefreshEnable(true);
		SelectRelationList.setPullToLoadMoreEnable(false);
		imgLogin = (ImageView) findViewById(R.id.imgLogin);
		title_tip = (TextView) findViewById(R.id.title_tip);
		topcreateFile = (ImageView)findViewById(R.id.topcreateFile);
		topShuaXin=(ImageView)findViewById(R.id.topShuaXin);
		LinTopBack = (LinearLayout) findViewById(R.id.LinTopBack);
		LinTopBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectRelationActivity.this.finish();
			}
		});
		topcreateFile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent createFile_intent = new Intent(SelectRelationActivity.this, XYJActivity.class);
			    startActivity(createFile_intent);
			}
		});
		topShuaXin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = SelectRelationActivity.REFRESH;
			    isRefresh = true;
			    handler.sendMessage(msg);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back on key-down finishes the screen and consumes the event; every other key goes to the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Description: 绑定到Adapter
	 * @param result
	 */
	private void setInboxItem(String result) {
		// A null result is parsed as an empty string.
		String xml = "";
		if (result != null) {
			xml = result;
		}
		dataSet = InboxFactory.parseInbox(xml,this);
		// The list is cleared once per refresh, and the flag is reset so that later results
		// append.
		if (isRefresh) {
			if (adapter != null) {
				adapter.clear();
				adapter.notifyDataSetChanged();
			}
			isRefresh = false;
		}
		int i = 0;
		if (dataSet != null) {
			i = dataSet.size();
		}
		// Fewer than 20 items turns load-more off and 20 or more turns it on. For example, 19
		// gives off and 20 gives on.
		if (i < 20) {
			SelectRelationList.setPullToLoadMoreEnable(false);
		} else {
			SelectRelationList.setPullToLoadMoreEnable(true);
		}
		if (i != 0) {
			// The first non-empty batch creates the adapter and attaches it; later batches are
			// appended.
			if (adapter == null) {
				adapter = new InboxItemAdapter(this, dataSet);
				SelectRelationList.setAdapter(adapter);
			} else {
				adapter.append(dataSet);
				adapter.notifyDataSetChanged();
			}
			newestTime =  dataSet.get(i-1).getSenddate();
		}
		// Runs even when the batch is empty, so the dialog never stays up after parsing.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Intent intent = new Intent(SelectRelationActivity.this, ViewFileActivity.class);
			// Converts the list position to an adapter index. The status extra of 1 is passed to
			// ViewFileActivity.
			intent.putExtra("guid", adapter.getItem(position - 1).getGuid());
			intent.putExtra("status", 1);
			startActivity(intent);
		}
	}; 
	
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
			// The menu has one entry, "删除", at index 0, which the switch below handles.
			final String[] menuItems = new String[] { "删除" };
			if (menuItems != null) {
				Dialog alertDialog = new AlertDialog.Builder(SelectRelationActivity.SelectRelationActivity_EntityActivity)
						.setTitle("请选择操作")
						.setIcon(R.drawable.i03_2)
						.setItems(menuItems, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								switch (which) {
								case 0:
									if (NetworkUtils.isConnected(SelectRelationActivity.this)) {
										// Values are escaped so they cannot break the XML structure
										String userXml = "<root>";
										// Builds the operator XML sent with the delete: the user
										// guid, display name, device name and the item's title.
										userXml += "<userguid>"+ SpUtils.getString(SelectRelationActivity.this, "adGuid", "")+ "</userguid>";
										userXml += "<username>"+ TextUtils.htmlEncode(SpUtils.getString(SelectRelationActivity.this, "displayName", ""))+ "</username>";
										userXml += "<devicename>"+TextUtils.htmlEncode(String.valueOf(Constants.mobileName))+"</devicename>";
										userXml += "<title>"+TextUtils.htmlEncode(String.valueOf(adapter.getItem(position-1).getTitle()))+"</title>";
										userXml += "</root>";
										final String operatorXml = userXml;
										new Thread(new Runnable() {
											@Override
											public void run() {
												Message msg = new Message();
												msg.what = 2;
												msg.arg1 = position;
												// The delete call blocks, so it runs off the UI
												// thread. Its result string and the list position
												// travel back in the message.
												msg.obj = InboxFactory.DeleteRevNotePaperByGuid(adapter.getItem(position-1).getGuid(),exchageId,adGuid,operatorXml);
												handler.sendMessage(msg);
											}
										}).start();
									} else {
										Toast.makeText(SelectRelationActivity.this,"网络连接异常", Toast.LENGTH_SHORT).show();
									}
									break;
								}
							}
						})
						.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						}).create();
				alertDialog.show();
			}
			// Returning true consumes the long press.
			return true;
		}
	}; 
}
