/*
 * Shows a paged list of inbox notes fetched from a web service, with search, pull-to-refresh,
 * load-more, opening an item, and long-press delete or send. Every network result is routed
 * through the handler or through the list widget's refresh and load-more hooks into setInboxItem,
 * which parses the XML and updates the adapter. Two flags are shared state: isRefresh makes the
 * next setInboxItem clear the list before appending, and isSearch chooses between the newest-list
 * and search queries. newestTime holds the send date of the last loaded row and is passed as the
 * paging cursor for load-more.
 */
package fenlerix.jhoa.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sangfor.vpn.auth.SangforNbAuth;

import java.io.File;

import fenlerix.jhoa.adapter.InboxItemAdapter;
import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.InboxItem;
import fenlerix.jhoa.factory.InboxFactory;
import fenlerix.jhoa.mobile.detail.ViewFileActivity;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.FileUtils;
import fenlerix.jhoa.utils.HubBeanUtil;
import fenlerix.jhoa.utils.NetworkUtils;
import fenlerix.jhoa.utils.SpUtils;
import fenlerix.jhoa.webservice.WebService;
import fenlerix.jhoa.widget.CustomProgressDialog;
import fenlerix.jhoa.widget.PullToRefreshAndLoadMoreListView;
import fenlerix.jhoa.widget.WPullToRefreshAndLoadMoreListView;

public class InboxActivity extends Activity {
	/**
	 * Senders put the status field in msg.obj, and handleMessage parses it back through toString,
	 * so a boxed Integer works.
	 */
	public static final int REFRESH = 300;
	private static final int SET_STATUS = 1;
	/**
	 * Static and shared: each REFRESH replaces it with a new dialog, and the result paths dismiss
	 * whichever instance is current.
	 */
	private static CustomProgressDialog progressDialog;
	private DataSet<InboxItem> dataSet;
	private WPullToRefreshAndLoadMoreListView inboxitemLlist;// 列表展示
	private ImageView imgLogin;
	private TextView title_tip;
	private LinearLayout topcreateFile, topShuaXin;
	private String adGuid, exchageId, fromType;
	private int status;

	private long exitTime = 0;
	private InboxItemAdapter adapter = null;
	/**
	 * An empty value is used for first-page queries; after each non-empty page it becomes the last
	 * row's send date and is sent by load-more.
	 */
	private String newestTime = "";
	private boolean isRefresh = false, isSearch = false;
	private EditText et_search;
	private ImageButton cancel_search;
	/**
	 * Holds the most recently created instance, set in onCreate and used as the context of the
	 * long-press dialog.
	 */
	public static InboxActivity InboxActivity_EntityActivity;

	/**
	 * Message codes: REFRESH starts a first-page reload, SET_STATUS carries raw XML, and 2 and 3
	 * carry delete and send results with the clicked list position in arg1.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				isRefresh = true;// 数据时重新加载
				progressDialog = CustomProgressDialog.createDialog(InboxActivity.this);
				progressDialog.setMessage("正在加载中,请稍后...");
				progressDialog.setCancelable(true);
				progressDialog.show();
				status = Integer.parseInt(msg.obj.toString());
				// First-page calls pass an empty time and "1"; the load-more path passes
				// newestTime and "0" instead.
				InboxFactory.GetNewestNotePaperList("20", "", adGuid, status + "", exchageId, "1",
						new WebService.Callback() {
							@Override
							public void handle(String result) {
								// The result is reposted as SET_STATUS so the list is only changed
								// inside handleMessage.
								Message msg = new Message();
								msg.what = SET_STATUS;
								msg.obj = result;
								handler.sendMessage(msg);
							}
						});
				break;
			case SET_STATUS:
				// Non-empty replies other than "anyType" go to the parser. An empty string or
				// "<root />" clears the list and shows a no-data toast. A null or "anyType" reply
				// shows an error toast.
				if (null != msg.obj && !msg.obj.equals("anyType") && !msg.obj.toString().equals("") && !msg.obj.toString().equals("<root />")) {
					setInboxItem((String) msg.obj);
				}else if(null != msg.obj&&(msg.obj.toString().equals("")||msg.obj.toString().equals("<root />"))){
					if (progressDialog.isShowing())
						progressDialog.dismiss();
					if(adapter != null){
						adapter.clear(); 
						adapter.notifyDataSetChanged();
					}
					Toast.makeText(InboxActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
				}else {
					if (progressDialog.isShowing())
					 progressDialog.dismiss();
					Toast.makeText(InboxActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
				}
				break;
			// List positions are one ahead of adapter indexes, so a reply for position 3 removes
			// adapter item 2.
			case 2:// 长按删除的结果
				if ("1".equals(msg.obj)) {
					Toast.makeText(InboxActivity.this, "删除成功",
							Toast.LENGTH_SHORT).show();
					adapter.remove(msg.arg1 - 1);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(InboxActivity.this, "删除失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Same handling as a delete: on reply "1" the sent row is dropped from the list.
			case 3:// 长按发送的结果
				if ("1".equals(msg.obj)) {
					Toast.makeText(InboxActivity.this, "发送成功",
							Toast.LENGTH_SHORT).show();
					adapter.remove(msg.arg1 - 1);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(InboxActivity.this, "发送失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inboxitem);
		InboxActivity_EntityActivity=this;
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage("正在加载中,请稍后...");
		progressDialog.setCancelable(true);
		// The dialog stays up until the first result reaches setInboxItem or the SET_STATUS
		// branches.
		progressDialog.show();
		initView();
		Intent intent = getIntent();
		// With no extra the status is 0, which also decides whether long-press offers sending.
		status = intent.getIntExtra("status", 0);
		fromType = intent.getStringExtra("fromType");
		// When fromType is given it becomes the visible title and the logo is hidden; otherwise
		// the logo shows and the title is hidden.
		if (fromType != null && !fromType.equals("")) {
			title_tip.setText(fromType);
			title_tip.setVisibility(View.GONE);
			imgLogin.setVisibility(View.GONE);
			title_tip.setVisibility(View.VISIBLE);
		} else {
			title_tip.setText("");
			title_tip.setVisibility(View.VISIBLE);
			imgLogin.setVisibility(View.VISIBLE);
			title_tip.setVisibility(View.GONE);
		}
		// Case 0 shares its body with default, so every status runs the same setup.
		switch (status) {// 判断状态值
		case 0:
		default:
			// initView ran first, but its listeners read these fields only when the user acts, by
			// which time they are set here.
			adGuid = SpUtils.getString(InboxActivity.this, "adGuid", "");
			exchageId = SpUtils.getString(InboxActivity.this, "exchangeId", "");
			InboxFactory.GetNewestNotePaperList("20", "", adGuid, status + "", exchageId, "1",
					new WebService.Callback() {
						@Override
						public void handle(String result) {
							Message msg = new Message();
							msg.what = SET_STATUS;
							msg.obj = result;
							handler.sendMessage(msg);
						}
					});
			// The widget passes the value returned by onLoadingMore to onLoadedMore. Paging uses
			// newestTime as cursor and, while searching, the current search text.
			inboxitemLlist.setOnLoadMoreListener(new PullToRefreshAndLoadMoreListView.OnLoadMoreListener() {
				@Override
				public Object onLoadingMore() {
					if (!isSearch) {
						return InboxFactory.GetNewestNotePaperList("20", newestTime, adGuid,
								status + "", exchageId, "0");
					} else {
						String strEditText = et_search.getText().toString();
						return InboxFactory.GetSearchNotePaperList(strEditText, "20", newestTime,
								adGuid, status + "", exchageId, "0");
					}
				}

				@Override
				public void onLoadedMore(Object result) {
					setInboxItem((String) result);
				}
			});
			inboxitemLlist.setOnRefreshListener(new PullToRefreshAndLoadMoreListView.OnRefreshListener() {
				@Override
				public Object onRefreshing() {
					// Set so setInboxItem drops the old rows before adding the fresh first page.
					isRefresh = true;// 数据时重新加载
					if (!isSearch) {// 不是搜索
						return InboxFactory.GetNewestNotePaperList("20", "", adGuid,
								status + "", exchageId, "1");
					} else {
						String strEditText = et_search.getText().toString();
						return InboxFactory.GetSearchNotePaperList(strEditText, "20", "", adGuid,
								status + "", exchageId, "1");
					}
				}

				@Override
				public void onRefreshed(Object result) {
					setInboxItem((String) result);
				}
			});
			inboxitemLlist.setOnItemClickListener(onItemClickListener);
			inboxitemLlist.setOnItemLongClickListener(mOnItemLongClickListener);
			break;
		}
	}

	private void initView() {
		inboxitemLlist = (WPullToRefreshAndLoadMoreListView) findViewById(R.id.inboxitem_list);
		inboxitemLlist.setPullToRefreshEnable(true);
		inboxitemLlist.setPullToLoadMoreEnable(true);
		imgLogin = (ImageView) findViewById(R.id.imgLogin);
		title_tip = (TextView) findViewById(R.id.title_tip);
		topcreateFile = (LinearLayout) findViewById(R.id.LintopcreateFile);
		topShuaXin = (LinearLayout) findViewById(R.id.LintopShuaXin);

		cancel_search = (ImageButton) findViewById(R.id.cancel_search);
		// Clearing the text also fires onTextChanged, but empty text starts no search; the reload
		// then uses the current status.
		cancel_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_search.setText("");
				isSearch = false;// 设置搜索状态为非
				Message msg = new Message();
				msg.what = REFRESH;
				msg.obj = status;
				isRefresh = true;
				handler.sendMessage(msg);
			}
		});
		et_search = (EditText) findViewById(R.id.et_search);
		// Each change that leaves non-empty text starts a new first-page search; isRefresh and
		// isSearch are set only when its reply arrives, just before it is posted as SET_STATUS.
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String strEditText = et_search.getText().toString();
				if (!"".equals(strEditText)) {
					InboxFactory.GetSearchNotePaperList(strEditText, "20", "", adGuid, status + "", exchageId, "1",
							new WebService.Callback() {
								@Override
								public void handle(String result) {
									Message msg = new Message();
									msg.what = SET_STATUS;
									msg.obj = result;
									isRefresh = true;
									isSearch = true;
									handler.sendMessage(msg);
								}
							});
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		topcreateFile.setOnClickListener(new View.OnClickListener() {// 创建新文件

					@Override
					public void onClick(View v) {
						Intent createFile_intent = new Intent(InboxActivity.this, XYJActivity.class);
						startActivity(createFile_intent);
					}
				});
		// Same reset as cancel_search: leaves search mode and reloads the first page.
		topShuaXin.setOnClickListener(new View.OnClickListener() {// 刷新

					@Override
					public void onClick(View v) {
						et_search.setText("");
						isSearch = false;// 设置搜索状态为非
						Message msg = new Message();
						msg.what = REFRESH;
						msg.obj = status;
						isRefresh = true;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * Uses position - 1 to reach the adapter row and opens it by guid, passing status along.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Intent intent = new Intent(InboxActivity.this, ViewFileActivity.class);
			intent.putExtra("guid", adapter.getItem(position - 1).getGuid());
			intent.putExtra("status", status);
			startActivity(intent);
		};
	};

	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position,
				long id) {
			String[] menuItems;
			// The menu order fixes the meaning of which below: index 0 deletes, index 1 sends, and
			// 1 exists only when status is 0.
			if (status == 0) {
				menuItems = new String[] { "删除", "发送" };
			} else {
				menuItems = new String[] { "删除" };
			}
			if (menuItems != null) {
				Dialog alertDialog = new AlertDialog.Builder(InboxActivity_EntityActivity)
						.setTitle("请选择操作").setIcon(R.drawable.i03_2)
						.setItems(menuItems, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Built into a small XML root with the user guid, display name,
								// device name and item title, and sent along with the request.
								String userXml = "";
								switch (which) {
								case 0:// 删除
									if (NetworkUtils.isConnected(InboxActivity.this)) {
										userXml += "<root>";
										userXml += "<userguid>" + SpUtils.getString(InboxActivity.this, "adGuid", "")
												+ "</userguid>";
										userXml += "<username>"
												+ SpUtils.getString(InboxActivity.this, "displayName", "")
												+ "</username>";
										userXml += "<devicename>" + Constants.mobileName
												+ "</devicename>";
										userXml += "<title>"
												+ adapter.getItem(position - 1).getTitle()
												+ "</title>";
										userXml += "</root>";
										final String deleteXml = userXml;
										// The web call runs on its own thread; the reply goes back
										// as message 2 with the position in arg1 so the handler
										// removes the same row.
										new Thread(new Runnable() {
											@Override
											public void run() {
												Message msg = new Message();
												msg.what = 2;
												msg.arg1 = position;
												msg.obj = InboxFactory.DeleteMyNotePaperByGuid(
														adapter.getItem(position - 1).getGuid(), exchageId,
														adGuid, deleteXml);
												handler.sendMessage(msg);
											}
										}).start();
									} else {
										Toast.makeText(InboxActivity.this, "网络连接异常",
												Toast.LENGTH_SHORT).show();
									}
									break;
								case 1:// 发送
									if (NetworkUtils.isConnected(InboxActivity.this)) {
										userXml += "<root>";
										userXml += "<userguid>" + SpUtils.getString(InboxActivity.this, "adGuid", "") + "</userguid>";
										userXml += "<username>" + SpUtils.getString(InboxActivity.this, "displayName", "") + "</username>";
										userXml += "<devicename>" + Constants.mobileName + "</devicename>";
										userXml += "<title>" + adapter.getItem(position - 1).getTitle() + "</title>";
										userXml += "</root>";
										final String sendXml = userXml;
										// Like delete, but the exchange id is read from
										// preferences again here, and the reply is posted as
										// message 3.
										new Thread(new Runnable() {
											@Override
											public void run() {
												Message msg = new Message();
												msg.what = 3;
												msg.arg1 = position;
												msg.obj = InboxFactory.SendNotePaper(
														adapter.getItem(position - 1).getGuid(), SpUtils.getString(InboxActivity.this, "exchangeId", ""), sendXml);
												handler.sendMessage(msg);
											}
										}).start();
									} else {
										Toast.makeText(InboxActivity.this, "网络连接异常",
												Toast.LENGTH_SHORT).show();
									}
									break;
								}
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
				alertDialog.show();

			}
			// Returning true consumes the long press so the item click does not also fire.
			return true;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Exits only on a second Back press within 2000 ms: presses at 10.0 s and 11.5 s exit,
		// while 10.0 s and 12.5 s only show the toast again and re-arm the timer.
		boolean ret = false;
		// 当前的事件为按下的事件
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 如果两次按键时间间隔大于2秒，则不退出
			if (System.currentTimeMillis() - exitTime > 2000) {
				// 将系统当前的时间赋值给exitTime
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				HubBeanUtil.DisNotificationManager();
				// Sends userOffline through the hub proxy and waits on get() before killing the
				// process, so the notice goes out first; a failure is only logged.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							HubBeanUtil.GetHubProxy().invoke(
									"userOffline",
									SpUtils.getString(InboxActivity.this, "adGuid", "")).get();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 下线通知发完再结束进程
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				}).start();
				// 登出vpn
				SangforNbAuth.getInstance_2().vpnLogout();
				SangforNbAuth.getInstance_2().vpnQuit();
				finish();
				// 删除缓存中的文件
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String root = Environment.getExternalStorageDirectory().getAbsolutePath();
					File file = new File(root + "/jhoaMobile/temp");
					FileUtils fileUtils = new FileUtils();
					fileUtils.deleteFile(file);
				}
				// 删除pdf缓存
				FileUtils fileUtils = new FileUtils(InboxActivity.this);
				fileUtils.clearCache();

				// Marks the session as logged out before leaving for the home screen.
				Constants.isLogin = false;
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			// Back presses are always consumed here, whether or not the app exits.
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void setInboxItem(String result) {
		String xml;
		// A null reply is parsed as an empty string.
		if (result != null) {
			xml = result;
		} else {
			xml = "";
		}
		dataSet = InboxFactory.parseInbox(xml, InboxActivity.this);
		if (isRefresh) {
			if(adapter!=null){
				adapter.clear();  
				adapter.notifyDataSetChanged();
			}
			isRefresh = false;
		}
		int i = dataSet != null ? dataSet.size() : 0;
		// Pages hold 20 rows, so fewer means the last page: 13 rows disables load-more, 20 keeps
		// it on.
		if (i < 20) {
			inboxitemLlist.setPullToLoadMoreEnable(false);
		} else {
			inboxitemLlist.setPullToLoadMoreEnable(true);
		}
		if (i != 0) {
			// The adapter is made on the first non-empty page; later pages are appended to it.
			if (adapter == null) {
				adapter = new InboxItemAdapter(InboxActivity.this, dataSet);
				inboxitemLlist.setAdapter(adapter);
			} else {
				adapter.append(dataSet);
				adapter.notifyDataSetChanged();
			}
			// The last row's send date becomes the cursor for the next load-more.
			newestTime = dataSet.get(i - 1).getSenddate();
		}
		if (progressDialog.isShowing())
			progressDialog.dismiss();
	}
}
