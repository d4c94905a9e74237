/*
 * Shows a pull-to-refresh, load-more list of pending items, fetched in pages of 20 through
 * DBJFactory, and lets the user search, open, finish, delete or pin them. The intent's sign picks
 * the query: null, "0" or "1" use the newest-list call, "2" filters by sendGuid, and any other
 * value uses the top-list call and hides the search bar. Results either reach the handler as
 * SET_STATUS messages or come back through the list's refresh and load-more listeners. Every path
 * ends in setDBJ, which replaces or appends adapter rows according to isRefresh and keeps
 * newestTime as the paging cursor. Long-press actions run on worker threads and report back with
 * message codes 4, 5 and 6.
 */
package fenlerix.jhoa.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sangfor.vpn.auth.SangforNbAuth;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import fenlerix.jhoa.adapter.DBJAdapter;
import fenlerix.jhoa.bean.DBJ;
import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.factory.BaseActivity;
import fenlerix.jhoa.factory.DBJFactory;
import fenlerix.jhoa.factory.LogFactory;
import fenlerix.jhoa.factory.UserFactory;
import fenlerix.jhoa.mobile.detail.DBJDetailActivity;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.DensityUtil;
import fenlerix.jhoa.utils.FileUtils;
import fenlerix.jhoa.utils.HubBeanUtil;
import fenlerix.jhoa.utils.NetworkUtils;
import fenlerix.jhoa.utils.SpUtils;
import fenlerix.jhoa.webservice.WebService.Callback;
import fenlerix.jhoa.widget.CustomProgressDialog;
import fenlerix.jhoa.widget.PullToRefreshAndLoadMoreListView.OnLoadMoreListener;
import fenlerix.jhoa.widget.PullToRefreshAndLoadMoreListView.OnRefreshListener;
import fenlerix.jhoa.widget.WPullToRefreshAndLoadMoreListView;

/**
 * 待办件
 */
public class DBJActivity extends BaseActivity {
	/**
	 * Static handle to the live instance, set in onCreate. The progress dialogs and the long-press
	 * menu dialog use it as their context.
	 */
	public static DBJActivity		dBJActivity_EntityActivity	= null;
	private WPullToRefreshAndLoadMoreListView	dbjLlist;

	private LinearLayout			LinTopBack;
	private RelativeLayout			RelaHead;
	/**
	 * Message code for a full reload of the first page; msg.obj carries the sign that routes the
	 * query.
	 */
	public static final int			REFRESH			= 3;
	private ImageView				imgLogin;
	private static final int		SET_STATUS		= 1;
	/**
	 * Static and recreated on each REFRESH, so the handler and setDBJ dismiss the most recently
	 * created dialog.
	 */
	private static CustomProgressDialog progressDialog;
	private TextView				dbj_Title, dbj_Content, dbj_Time;

	/**
	 * Message code for recolouring the row views captured by the item click handler.
	 */
	public static final int			UPDATE_ITEM_COLOR	= 2;
	/**
	 * Query mode from the intent: null, "0" or "1" select the newest-list query, "2" the sendGuid
	 * query and any other value the top-list query. "0" also triggers push-info deletion and
	 * enables the pin menu on long press.
	 */
	private String					sign;
	private LinearLayout			topcreateFile, topShuaXin;
	private String					fromType;
	private String					sendGuid;

	private String					exchageId;
	private String					adGuid;
	/**
	 * Last parsed page. setDBJ either wraps it in a new adapter or appends it to the existing one.
	 */
	private DataSet<DBJ>			dataSet;
	private DBJAdapter				adapter				= null;
	/**
	 * Paging cursor: the send date of the last row of the most recent non-empty page, passed to
	 * load-more calls. First-page and refresh calls pass "" instead.
	 */
	private String					newestTime			= "";
	private TextView				title_tip;
	private EditText				et_search;
	private ImageButton				cancel_search;
	private RelativeLayout			ll_search;
	/**
	 * When true, the next setDBJ clears the adapter before adding rows, so the page replaces the
	 * list instead of extending it. setDBJ resets it to false.
	 */
	private boolean					isRefresh			= false;
	/**
	 * Set when a search reply arrives and cleared by the cancel and refresh buttons. While true,
	 * refresh and load-more query by the search box text.
	 */
	private boolean					isSearch			= false;
	
	@SuppressLint("HandlerLeak")
	public Handler					handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch(msg.what) {
			case SET_STATUS:
				// A payload counts as usable only if it is non-null and is not "anyType", "" or
				// "<root />". Only then is it parsed into rows.
				if(msg.obj != null && !msg.obj.equals("anyType") && !msg.obj.toString().equals("") && !msg.obj.toString().equals("<root />")) {
					setDBJ((String) msg.obj);
					// In sign "0" mode, each successful load also asks the server to drop push
					// info for this device's IMEI and the stored adGuid. The reply is ignored.
					if("0".equals(sign)) 
						UserFactory.DeletePushInfo(DensityUtil.getIMEI(DBJActivity.this),SpUtils.getString(DBJActivity.this, "adGuid",""), new fenlerix.jhoa.webservice.WebService.Callback() {
							@Override
							public void handle(String result) {}
						});
				} else {
					// "" or "<root />" means the query worked but returned no rows, so the list is
					// emptied. A null or "anyType" reply gets the error toast and leaves the
					// current rows in place.
					if(msg.obj != null && (msg.obj.toString().equals("") || msg.obj.toString().equals("<root />"))) {
						if(progressDialog.isShowing()) 
							progressDialog.dismiss();
						if(adapter != null) {
							adapter.clear();
							adapter.notifyDataSetChanged();
						}
						Toast.makeText(DBJActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
					} else {
						if(progressDialog.isShowing()) 
							progressDialog.dismiss();
						Toast.makeText(DBJActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// Full reload requested by the refresh or cancel-search buttons. It routes the query
			// by sign exactly as onCreate does.
			case REFRESH :
				progressDialog = CustomProgressDialog.createDialog(dBJActivity_EntityActivity);
				progressDialog.setMessage("正在加载中,请稍后...");
				progressDialog.setCancelable(true);
				progressDialog.show();
				// Makes setDBJ clear the old rows when the SET_STATUS reply comes back.
				isRefresh = true;
				String getSign = (String)msg.obj;
				// The first page is always requested with cursor "" and final argument "1",
				// matching the onCreate calls.
				if(getSign == null || getSign.equals("0") || getSign.equals("1") ) {
					DBJFactory.getNewestToDealList("20", "", adGuid, getSign, exchageId, "1", new fenlerix.jhoa.webservice.WebService.Callback() {
						@Override
						public void handle(String result) {
							Message msg = new Message();
							msg.what = SET_STATUS;
							msg.obj = result;
							handler.sendMessage(msg);
						}
					});
				} else {
					// "2" queries by sendGuid. Any other value uses the top-list call, which takes
					// neither sign nor exchageId.
					if(getSign.equals("2")) {
						DBJFactory.GetToDealListBySendGuid(sendGuid, "20", "", adGuid, getSign, exchageId, "1", new fenlerix.jhoa.webservice.WebService.Callback() {
							@Override
							public void handle(String result) {
								Message msg_ = new Message();
								msg_.what = SET_STATUS;
								msg_.obj = result;
								handler.sendMessage(msg_);
							}
						});
					} else {
						DBJFactory.GetToDealListByTop("20", "", adGuid, "1", "1", new fenlerix.jhoa.webservice.WebService.Callback() {

							@Override
							public void handle(String result) {
								Message msg_ = new Message();
								msg_.what = SET_STATUS;
								msg_.obj = result;
								handler.sendMessage(msg_);
							}
						});
					}
				}
				break ;
			case UPDATE_ITEM_COLOR :
				// Does nothing until the click handler has found all three views for a row whose
				// read flag the server accepted.
				if(dbj_Title != null &&  dbj_Content != null && dbj_Time != null) {
					dbj_Title.setTextColor(Color.GRAY);
					dbj_Content.setTextColor(Color.BLACK);
					dbj_Time.setTextColor(Color.GRAY);
				}
				break ;
			case 11:
				Intent Sintent = new Intent(DBJActivity.this, SelectRelationActivity.class);
				Sintent.putExtra("strGuid", (String)msg.obj);
				startActivity(Sintent);
				break ;
			case 4:// 长按删除的结果
				if ("1".equals(msg.obj)) {
					Toast.makeText(DBJActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					// arg1 holds the raw list position, so one is subtracted to get the adapter
					// index, as in the click handlers.
					adapter.remove(msg.arg1 - 1);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(DBJActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				}
				break ;
			case 5:// 长按办结的结果
				if ("1".equals(msg.obj)) {
					Toast.makeText(DBJActivity.this, "办结成功", Toast.LENGTH_SHORT).show();
					adapter.remove(msg.arg1 - 1);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(DBJActivity.this, "办结失败", Toast.LENGTH_SHORT).show();
				}
				break ;
			case 6:// 长按急要件、取消要件的结果（成功前 istop 未变）
				// istop still holds its old value here, so "1" means the request was to unpin. For
				// example, istop "1" gives the unpin label, and on success istop is set to "0".
				String top = "1".equals(adapter.getItem(msg.arg1 - 1).getIstop()) ? "取消要件" : "急要件";
				if ("1".equals(msg.obj)) {
					Toast.makeText(DBJActivity.this, top + "成功", Toast.LENGTH_SHORT).show();
					if ("急要件".equals(top)) {
						adapter.getItem(msg.arg1 - 1).setIstop("1");
						adapter.notifyDataSetChanged();
					} else {
						adapter.getItem(msg.arg1 - 1).setIstop("0");
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(DBJActivity.this, top + "失败", Toast.LENGTH_SHORT).show();
				}
				break ;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dbj);
		// 界面创建以后第一时间获取窗体实例
		dBJActivity_EntityActivity = this;
		// 等待框
		progressDialog = CustomProgressDialog.createDialog(dBJActivity_EntityActivity);
		progressDialog.setMessage("正在加载中,请稍后...");
		progressDialog.setCancelable(true);
		progressDialog.show();

		Intent intent = getIntent();
		sign = intent.getStringExtra("sign");
		fromType = intent.getStringExtra("fromType");
		sendGuid = intent.getStringExtra("sendGuid");
		// 初始化界面
		initView();
		// A non-empty fromType becomes the title and hides imgLogin. Otherwise the title is blank
		// and imgLogin is shown.
		if(fromType != null && !fromType.equals("")) {
			title_tip.setText(fromType);
			imgLogin.setVisibility(View.GONE);
		} else {
			title_tip.setText("");
			imgLogin.setVisibility(View.VISIBLE);
		}
		// Both ids are read from shared preferences and default to "" when absent.
		adGuid = SpUtils.getString(DBJActivity.this, "adGuid", "");
		exchageId = SpUtils.getString(DBJActivity.this, "exchangeId", "");
		// Modes other than null, "0" and "1" show the back bar and header and hide the search bar,
		// so search is not offered there.
		if(sign != null && !sign.equals("0") && !sign.equals("1")) {
			if(sign.equals("2")) {
				LinTopBack.setVisibility(View.VISIBLE);
				RelaHead.setVisibility(View.VISIBLE);
				ll_search.setVisibility(View.GONE);
				DBJFactory.GetToDealListBySendGuid(sendGuid, "20", "", adGuid, sign, exchageId, "1", new Callback() {
					@Override
					public void handle(String result) {
						Message msg_ = new Message();
						msg_.what = SET_STATUS;
						msg_.obj = result;
						handler.sendMessage(msg_);
					}
				});
			} else {
				LinTopBack.setVisibility(View.VISIBLE);
				RelaHead.setVisibility(View.VISIBLE);
				ll_search.setVisibility(View.GONE);
				DBJFactory.GetToDealListByTop("20", "", adGuid, "1", "1", new Callback() {

					@Override
					public void handle(String result) {
						Message msg_ = new Message();
						msg_.what = SET_STATUS;
						msg_.obj = result;
						handler.sendMessage(msg_);
					}
				});
			}
		} else {
			// Null, "0" and "1" share this query. sign is passed through as is, so the server
			// receives the mode value.
			DBJFactory.getNewestToDealList("20", "", adGuid, sign, exchageId, "1", new Callback() {
				@Override
				public void handle(String result) {
					Message msg = new Message();
					msg.what = SET_STATUS;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			});
		}

		// 上拉加载更多
		dbjLlist.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public Object onLoadingMore() {
				// Calls the synchronous form of the current query, continuing from newestTime with
				// final argument "0". The returned string is handed to onLoadedMore, which appends
				// it through setDBJ.
				String s;
				if(!isSearch) {
					if(sign == null || sign.equals("0") || sign.equals("1") ) {
						s = DBJFactory.getNewestToDealList("20", newestTime, adGuid, sign, exchageId, "0");
					}  else {
						if(sign.equals("2")) {
							s = DBJFactory.GetToDealListBySendGuid(sendGuid, "20", newestTime, adGuid, sign, exchageId, "0");
						} else {
							s = DBJFactory.GetToDealListByTop("20", newestTime, adGuid, "0", "1");
						}
					}
				} else {
					// Search paging re-reads the box on each page, so editing the text between
					// pages changes the query for the next page.
					String strEditText = et_search.getText().toString();
					s = DBJFactory.GetSearchToDealList(strEditText, "20", newestTime, adGuid, sign, exchageId, "0");
				}
				return s;
			}

			@Override
			public void onLoadedMore(final Object result) {
				setDBJ((String) result);
			}
		});

		// 下拉刷新
		dbjLlist.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public Object onRefreshing() {
				String s;
				// Set before querying so that setDBJ, called from onRefreshed, replaces the list
				// instead of appending.
				isRefresh = true;
				if(!isSearch) {
					if(sign == null || sign.equals("0") || sign.equals("1") ) {
						s = DBJFactory.getNewestToDealList("20", "", adGuid, sign, exchageId, "1");
						// Same push-info deletion as the handler's SET_STATUS branch. Here it runs
						// on every refresh in mode "0", whatever the reply.
						if("0".equals(sign)) 
							UserFactory.DeletePushInfo(DensityUtil.getIMEI(DBJActivity.this),SpUtils.getString(DBJActivity.this, "adGuid",""), new Callback() {
								@Override
								public void handle(String result) {}
							});
					} else {
						if(sign.equals("2")) {
							s = DBJFactory.GetToDealListBySendGuid(sendGuid, "20", "", adGuid, sign, exchageId, "1");
						} else {
							s = DBJFactory.GetToDealListByTop("20", "", adGuid, "1", "1");
						}
					}
				} else {
					String strEditText = et_search.getText().toString();
					s = DBJFactory.GetSearchToDealList(strEditText, "20", "", adGuid, sign, exchageId, "1");
				}
				return s;
			}

			@Override
			public void onRefreshed(final Object result) {
				setDBJ((String) result);
			}
		});
		// Both listeners map list positions to adapter indices by subtracting one.
		dbjLlist.setOnItemClickListener(onItemClickListener);
		dbjLlist.setOnItemLongClickListener(mOnItemLongClickListener);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// 待办件列表
		dbjLlist = (WPullToRefreshAndLoadMoreListView) findViewById(R.id.dbj_list);
		// Both gestures start enabled. setDBJ turns load-more off once a page returns fewer than
		// 20 rows.
		dbjLlist.setPullToRefreshEnable(true);
		dbjLlist.setPullToLoadMoreEnable(true);
		RelaHead = (RelativeLayout) findViewById(R.id.rl_header);
		ll_search = (RelativeLayout) findViewById(R.id.ll_search);
		LinTopBack = (LinearLayout) findViewById(R.id.LinTopBack);
		LinTopBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes only this screen. The back bar is visible only in modes other than null,
				// "0" and "1".
				finish();
			}
		});
		imgLogin = (ImageView) findViewById(R.id.imgLogin);
		title_tip = (TextView) findViewById(R.id.title_tip);
		topcreateFile = (LinearLayout) findViewById(R.id.LintopcreateFile);
		topShuaXin = (LinearLayout) findViewById(R.id.LintopShuaXin);
		
		//取消搜索
		cancel_search = (ImageButton) findViewById(R.id.cancel_search);
		cancel_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with an empty string, which starts no
				// search, so only the REFRESH below reloads the list.
				et_search.setText("");
				isSearch = false;
				Message msg = new Message();
				msg.what = REFRESH;
				msg.obj = sign;
				isRefresh = true;
				handler.sendMessage(msg);
			}
		});
		//搜索
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires on every edit, so each keystroke that leaves non-empty text starts its own
				// search request, and replies are applied in arrival order. Empty text starts
				// nothing and keeps the current rows.
				String strEditText = et_search.getText().toString();
				if(!"".equals(strEditText)) {
					DBJFactory.GetSearchToDealList(strEditText, "20", "", adGuid, sign, exchageId, "1", new Callback() {
						@Override
						public void handle(String result) {
							Message msg = new Message();
							msg.what = SET_STATUS;
							msg.obj = result;
							// Both flags are set in the reply callback. The result then replaces
							// the list, and later refresh and load-more keep querying by the
							// search text.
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
		// 新建
		topcreateFile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到新建行文界面
				Intent createFile_intent = new Intent(DBJActivity.this, XYJActivity.class);
				startActivity(createFile_intent);
			}
		});
		topShuaXin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same steps as cancel-search: leave search mode and reload the first page for the
				// current sign.
				et_search.setText("");
				isSearch = false;
				Message msg = new Message();
				msg.what = REFRESH;
				msg.obj = sign;
				isRefresh = true;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 设置适配
	 * 
	 * @param result
	 */
	private void setDBJ(final String result) {
		// A null result is treated as "" before parsing.
		String s = "";
		if(result != null) {
			s = result;
		}
		dataSet = DBJFactory.parseDBJ(s, DBJActivity.this);
		// The clear happens once per refresh. The flag is reset here, so following load-more pages
		// append.
		if(isRefresh) {
			if(adapter != null) {
				adapter.clear();
				adapter.notifyDataSetChanged();
			}
			isRefresh = false;
		}
		
		int i = 0;
		if(dataSet != null) {
			i = dataSet.size();
		}
		// 返回数据不足20条时关闭上拉加载
		if(i < 20) {
			dbjLlist.setPullToLoadMoreEnable(false);
		} else {
			dbjLlist.setPullToLoadMoreEnable(true);
		}
		// An empty page leaves the adapter and newestTime unchanged. After a refresh, the adapter
		// has already been cleared above.
		if( i != 0) {
			// The adapter is created on the first non-empty page only. Later pages, including
			// those after a refresh clear, are appended to the same adapter.
			if(adapter == null) {
				adapter = new DBJAdapter(DBJActivity.this, dataSet);
				dbjLlist.setAdapter(adapter);
			} else {
				adapter.append(dataSet);
				adapter.notifyDataSetChanged();
			}
			// 设置最后的发件时间
			if(i > 0)
				newestTime = dataSet.get(i - 1).getSendDate();
		}
		// 取消对话框
		if(progressDialog != null)
			progressDialog.dismiss();
		// Sends a timing record while Constants.WriteTimeLog is 1. The callback resets it to 0, so
		// loads after the reply skip this block, but loads that finish before the reply send it
		// again.
		if(Constants.WriteTimeLog == 1) {
			// The pattern "hh" formats the hour on a 12-hour clock.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			Constants.businessTime = sDateFormat.format(new Date());
			// The record joins the stored user and account names, device brand and model, and the
			// timing values kept in Constants into an XML string by concatenation.
			String WriteXml = "<root>";
			WriteXml += "<userName>" + SpUtils.getString(this, "displayName", "") + "</userName>";
			WriteXml += "<accountName>" + SpUtils.getString(this, "userName", "") + "</accountName>";
			WriteXml += "<phoneName>" + Build.BRAND + Build.MODEL + "</phoneName>";
			WriteXml += "<startTime>" + Constants.startTime + "</startTime>";
			WriteXml += "<checkTime>" + Constants.checkTime + "</checkTime>";
			WriteXml += "<vpnTime>" + Constants.vpnTime + "</vpnTime>";
			WriteXml += "<interfaceTime>" + Constants.interfaceTime + "</interfaceTime>";
			WriteXml += "<businessTime>" + Constants.businessTime + "</businessTime>";
			WriteXml += "</root>";
			LogFactory.WriteMobileLoginTimeLog(WriteXml, new Callback() {
				@Override
				public void handle(String paramString) {
					Constants.WriteTimeLog = 0;
				}
			});
		}
	}

	// 待办条目点击时间
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			// The read flag is sent only while connected, but the detail screen below opens either
			// way.
			if(NetworkUtils.isConnected(DBJActivity.this)) {
				// Only rows whose isNew is "1" trigger the server update.
				if ("1".equals(adapter.getItem(position - 1).getIsNew())) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							String isNewResult = DBJFactory.updateIsNew(adapter.getItem(position - 1).getGuid(), SpUtils.getString(DBJActivity.this, "exchangeId", ""));
							if ("1".equals(isNewResult)) {
								// Captures this row's text views for UPDATE_ITEM_COLOR once the
								// server returns "1". These fields are assigned only here, on the
								// worker thread.
								dbj_Title = (TextView) view.findViewById(R.id.dbj_title);
								dbj_Content = (TextView) view.findViewById(R.id.dbj_content);
								dbj_Time = (TextView) view.findViewById(R.id.dbj_timeout);
							}
						}
					}).start();
				}
		    } else {
		    	Toast.makeText(DBJActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
		    }
			// Only rows with isout "0" open the detail screen. It receives the item, its isNew
			// value as read at click time and the current sign.
			if(adapter.getItem(position - 1).getIsout().equals("0"))
			{
				Intent intent = new Intent();
				intent.putExtra("dbj", adapter.getItem(position - 1));
				intent.putExtra("dbj_weidu", adapter.getItem(position - 1).getIsNew());
				intent.putExtra("sign", sign);
				intent.setClass(DBJActivity.this, DBJDetailActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(DBJActivity.this, "该信息暂不支持移动办公", Toast.LENGTH_SHORT).show();
			}
		}
	};

	
	// 长按菜单响应函数
    private OnItemLongClickListener mOnItemLongClickListener = new OnItemLongClickListener()
    {
        @Override
		public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id)
        {
            // Menu by mode: sign "0" offers pin or unpin plus finish and delete, chosen by the
            // row's istop. Sign "1" offers delete only.
            String[] todoMenu = new String[] {"急要件", "办结","删除"};
            String[] topTodoMenu = new String[] {"取消要件", "办结","删除"};
            String[] doneMenu = new String[] {"删除"};
            if ("0".equals(sign)) {
            	if(adapter.getItem(position - 1).getIstop().equals("1")) {
            		if (topTodoMenu != null)
	                {
	                    showOperationMenu(topTodoMenu, position, view);
	                }
            	} else {
	            	if (todoMenu != null)
	                {
	                    showOperationMenu(todoMenu, position, view);
	                }
            	}
            } else if ("1".equals(sign)) {
            	if (doneMenu != null)
                {
                    showOperationMenu(doneMenu, position, view);
                }
            }
            // Returns true only in modes "0" and "1", where a menu was shown, so in other modes
            // the long press is not consumed.
            return "0".equals(sign) || "1".equals(sign);
        }

    };
    
    //弹出的选择框
    private void showOperationMenu(final String[] menuItems, final int position, final View view)
    {
        // Uses the static activity reference as the dialog context.
        Dialog alertDialog = new AlertDialog.Builder(dBJActivity_EntityActivity)
                .setTitle("请选择操作").setIcon(R.drawable.i03_2)
                .setItems(menuItems, new DialogInterface.OnClickListener() {
                    @Override
					public void onClick(final DialogInterface dialog, final int which)
                    {
                        // Each choice closes the dialog first. It then builds operator XML from
                        // the stored adGuid and displayName, Constants.mobileName and the row
                        // title, and runs the request on a new thread.
                        dialog.dismiss();
                        String userXml = "<root>";
                        // Labels are compared by reference. This matches because the menu arrays
                        // and these checks use the same string literals, which Java interns.
                        if (menuItems[which] == "删除") {
                        	if(NetworkUtils.isConnected(DBJActivity.this)) {
                        		userXml += "<userguid>" + SpUtils.getString(DBJActivity.this, "adGuid", "") + "</userguid>";
                        		userXml += "<username>" + SpUtils.getString(DBJActivity.this, "displayName", "") + "</username>";
                        		userXml += "<devicename>" + Constants.mobileName + "</devicename>";
                        		userXml += "<title>" + adapter.getItem(position - 1).getTitle() + "</title>";
                        		userXml += "</root>";
                        		final String operatorXml = userXml;
                        		new Thread(new Runnable() {
                        			@Override
                        			public void run() {
                        				Message msg = new Message();
                        				msg.what = 4;
                        				// arg1 passes the raw list position. Case 4 removes row
                        				// arg1 - 1 when msg.obj is "1".
                        				msg.arg1 = position;
                        				msg.obj = DBJFactory.deleteToDealByGuid(adapter.getItem(position - 1).getGuid(), SpUtils.getString(DBJActivity.this, "exchangeId", ""), operatorXml);
                        				handler.sendMessage(msg);
                        			}
                        		}).start();
                        	} else {
                        		Toast.makeText(DBJActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                        	}
                        } else if (menuItems[which] == "办结") {
                        	if(NetworkUtils.isConnected(DBJActivity.this)) {
                        		userXml += "<userguid>" + SpUtils.getString(DBJActivity.this, "adGuid", "") + "</userguid>";
                        		userXml += "<username>" + SpUtils.getString(DBJActivity.this, "displayName", "") + "</username>";
                        		userXml += "<devicename>" + Constants.mobileName + "</devicename>";
                        		userXml += "<title>" + adapter.getItem(position - 1).getTitle() + "</title>";
                        		userXml += "</root>";
					                final String operatorXml = userXml;
					                new Thread(new Runnable() {
					                	@Override
					                	public void run() {
					                		Message msg = new Message();
					                		msg.what = 5;
					                		// Case 5 removes the finished row on a "1" reply, the
					                		// same way delete does.
					                		msg.arg1 = position;
					                		msg.obj = DBJFactory.updateFinishDealList(adapter.getItem(position - 1).getGuid(), SpUtils.getString(DBJActivity.this, "exchangeId", ""), operatorXml);
					                		handler.sendMessage(msg);
					                	}
					                }).start();
				                } else {
		                        	Toast.makeText(DBJActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
		                        }
                        } else if (menuItems[which] == "急要件" || menuItems[which] == "取消要件") {
                        	if(NetworkUtils.isConnected(DBJActivity.this)) {
                        		userXml += "<userguid>" + SpUtils.getString(DBJActivity.this, "adGuid", "") + "</userguid>";
                        		userXml += "<username>" + SpUtils.getString(DBJActivity.this, "displayName", "") + "</username>";
                        		userXml += "<devicename>" + Constants.mobileName + "</devicename>";
                        		userXml += "<title>" + adapter.getItem(position - 1).getTitle() + "</title>";
                        		userXml += "</root>";
					            final String operatorXml = userXml;
					            new Thread(new Runnable() {
					            	@Override
					            	public void run() {
					            		Message msg = new Message();
					            		msg.what = 6;
					            		msg.arg1 = position;
					            		// Sends the current istop, read before any change, so the
					            		// server can tell pin from unpin. Case 6 flips the value
					            		// locally on success.
					            		msg.obj = DBJFactory.UpdateIsTop(adapter.getItem(position - 1).getGuid(), adapter.getItem(position - 1).getIstop(), operatorXml);
					            		handler.sendMessage(msg);
					            	}
					            }).start();
				            } else {
	                        	Toast.makeText(DBJActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
	                        }
                        }    
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                {          
                    @Override
					public void onClick(final DialogInterface dialog, final int which)
                    { 
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

	/**
	 * Time of the last first back press, in milliseconds since the epoch. 0 makes the first press
	 * always show the hint.
	 */
	private long	exitTime	= 0;

	// 监听返回事件
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		boolean flag = true;
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Only modes null, "0" and "1" use the double-press exit. Other modes fall through to
			// default back handling, which closes just this screen.
			if(sign == null || sign.equals("0") || sign.equals("1")) {
				// For example, a press at time t shows the hint and stores t. A second press at
				// t+1500 exits, while one at t+2500 only shows the hint again.
				if((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					HubBeanUtil.DisNotificationManager();
					// The worker waits on get() until the offline call completes or throws, and
					// only then kills the process. The steps after start() run on the UI thread in
					// the meantime.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								HubBeanUtil.GetHubProxy().invoke("userOffline", SpUtils.getString(DBJActivity.this, "adGuid", "")).get();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// 下线通知发完再结束进程
							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(0);
						}
					}).start();
					// Logs out of and quits the VPN session before finishing this screen.
					SangforNbAuth.getInstance_2().vpnLogout();
					SangforNbAuth.getInstance_2().vpnQuit();
					finish();
					//删除缓存文件
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						String root = Environment.getExternalStorageDirectory().getAbsolutePath();
						final File	file	= new File(root + "/jhoaMobile" + "/temp");
						new FileUtils().deleteFile(file);
						
					}
					//清除图片缓存
					FileUtils fileUtils = new FileUtils(this);
					fileUtils.clearCache();
					// Marks the app as logged out, then sends the user to the home screen.
					Constants.isLogin = false;
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);
				}
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
