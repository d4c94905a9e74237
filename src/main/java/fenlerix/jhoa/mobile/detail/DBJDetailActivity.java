/*
 * Shows one pending item in detail and lets the user act on it. onCreate reads the item from the
 * intent and the user ids from SpUtils, then asks A_DBJ_Factory for the full record. The callback
 * passes the raw reply to the handler, set_A_DBJ parses it into dataSet, and a DBJ_DETAIL message
 * fills the title, body, opinions and attachment links on the main thread. initBottomView picks
 * which action buttons appear from the type, flow guid, sign and sysflag. ImageOnClickListener
 * runs those actions and signals DBJActivity through its static handler after a finish or delete,
 * while attachment downloads run on worker threads and report back through message code 2.
 */
package fenlerix.jhoa.mobile.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fenlerix.jhoa.bean.A_DBJ;
import fenlerix.jhoa.bean.DBJ;
import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.User;
import fenlerix.jhoa.factory.A_DBJ_Factory;
import fenlerix.jhoa.factory.DBJFactory;
import fenlerix.jhoa.factory.FlowopinionFactory;
import fenlerix.jhoa.mobile.DBJActivity;
import fenlerix.jhoa.mobile.DownLoadAct;
import fenlerix.jhoa.mobile.MyGroup;
import fenlerix.jhoa.mobile.R;
import fenlerix.jhoa.mobile.XYJActivity;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.DensityUtil;
import fenlerix.jhoa.utils.FileUtils;
import fenlerix.jhoa.utils.MyApp;
import fenlerix.jhoa.utils.NetworkUtils;
import fenlerix.jhoa.utils.PreferenceHelper;
import fenlerix.jhoa.utils.SpUtils;
import fenlerix.jhoa.webservice.WebService;
import fenlerix.jhoa.widget.CustomProgressDialog;

/**
 * Extends DownLoadAct, whose createPath, download and Print methods the attachment links call.
 */
public class DBJDetailActivity extends DownLoadAct {
	/**
	 * Set to the current instance in onCreate so other screens can reach it; a later instance
	 * overwrites it.
	 */
	public static DBJDetailActivity DBJDetailActivity_EntityActivity;// 自身activity
	/**
	 * Static and shared by the initial load and every attachment click; each click replaces it
	 * with a new dialog, and the worker threads dismiss whichever one it holds when they finish.
	 */
	private static CustomProgressDialog progressDialog;// 进度条
	private static final int SET_A_DBJ = 0;// 设置待办件全部信息
	/**
	 * Posted by set_A_DBJ once dataSet holds at least one row; message code 2, used without a
	 * constant, shows msg.obj as a toast.
	 */
	private static final int DBJ_DETAIL = 1;// 待办件详情

	private LinearLayout LinTopBack, reply, zyb, zf, delete,LinSetIsTop; // 返回,回复、已办，转发、删除、要件
	private ImageView addPerson; // 查看办理单位
	private TextView titleTxt, senderTxt, timeTxt, flowopinionTxt, tip,
			replyContent,setIsTopContent;// 标题、发送者、时间、流程意见、提示、回复内容、要件
	private WebView conent_webView;
	/**
	 * Parsed record list; every handler branch and click reads only its first element, so they
	 * rely on set_A_DBJ having found at least one row.
	 */
	private DataSet<A_DBJ> dataSet;
	private DataSet<A_DBJ> zfDataSet;
	private MyApp myApp;

	private String strGuid = null;
	private String exChangeId = null;
	private String fileGuid = null;
	private String strUserGuid, strUserName;
	/**
	 * Intent extra "dbj_weidu"; the value "1" makes leaving the screen ask the list to refresh its
	 * unread colouring.
	 */
	private String isWeiDuByIntentString = null;
	/**
	 * Read from the record as "1" or "0"; sent unchanged to UpdateIsTop and flipped locally only
	 * after the server answers "1".
	 */
	private String isTop;
	private LinearLayout Linfile;
	/**
	 * Intent extra "sign", "0" for a general file and "1" for a log per onCreate; it gates the
	 * finish, top-item and reply buttons and is sent along in the REFRESH message.
	 */
	private String sign;
	/**
	 * Set false by initBottomView for any record with a non-empty flow guid, which routes the
	 * reply button to ReplyActivity instead of XYJActivity.
	 */
	private Boolean isNotePaper = true; // 判断是否是便笺，处理回复
	/**
	 * Set true only when the add-opinion button is shown, which makes the finish button call
	 * FinishFlowStep instead of updateFinishDealList.
	 */
	private Boolean isFlowFile = false;// 判断是否是流程文档，处理办结按钮

	// 更换主题
	public int mTheme = R.style.AppTheme_Default;

	// 初始化handler
	private Handler handler = new Handler() {
		// Runs on the thread that built the activity, so view updates requested from worker
		// threads and web callbacks all pass through here.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_A_DBJ:
				// 设置待办件全部信息
				if (msg.obj == null
						|| msg.obj.equals("anyType")
						|| msg.obj.toString().equals("")
						|| msg.obj.toString().equals("<root />")) {
					// Empty text and "<root />" mean the server had no record, while null and
					// "anyType" fall to the data-error toast; either way the loading dialog closes
					// and nothing is rendered.
					if (msg.obj != null
							&& (msg.obj.toString().equals("") || msg.obj
									.toString().equals("<root />"))) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(DBJDetailActivity.this, "暂无数据",
								Toast.LENGTH_SHORT).show();
					} else {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toast.makeText(DBJDetailActivity.this, "数据异常",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// Only a non-empty reply is parsed; set_A_DBJ closes the dialog itself.
					set_A_DBJ((String) msg.obj);
				}
				break;
			case DBJ_DETAIL:// 显示待办件详情

				// Each header field keeps its layout default when the record's value is null or
				// empty.
				if(dataSet.get(0).getTitle() != null
						&& !"".equals(dataSet.get(0).getTitle())) {
					titleTxt.setText(dataSet.get(0).getTitle());
				}
				if(dataSet.get(0).getSendPerson() != null
						&& !"".equals(dataSet.get(0).getSendPerson())) {
					senderTxt.setText(dataSet.get(0).getSendPerson());
				}
				if(dataSet.get(0).getSendDate() != null
						&& !"".equals(dataSet.get(0).getSendDate())) {
					timeTxt.setText(dataSet.get(0).getSendDate());
				}

				if(dataSet.get(0).getContent() != null
						&& !"".equals(dataSet.get(0).getContent())) {
					// Loaded as an HTML string with UTF-8 declared in the MIME type; JavaScript is
					// turned off for this view in initView.
					conent_webView.loadData(dataSet.get(0).getContent(),
							"text/html; charset=UTF-8", null);
				}
				// Builds one block per opinion as name:(content)(end time) followed by two
				// newlines, e.g. an opinion by A with content OK ending at T gives "A:(OK)(T)" and
				// a blank line.
				if (dataSet.get(0).getFlowopinion() != null) {
					String strOpinion = "";
					for (int i = 0; i < dataSet.get(0).getFlowopinion().size(); i++) {
						strOpinion += dataSet.get(0).getFlowopinion().get(i)
								.getEmployeeName()
								+ ":" + "(";
						strOpinion += dataSet.get(0).getFlowopinion().get(i)
								.getContent()
								+ ")" + "(";
						strOpinion += dataSet.get(0).getFlowopinion().get(i)
								.getEndTime()
								+ ")" + "\n\n";
					}
					flowopinionTxt.setText(strOpinion);
				}
				// Adds one row per attachment to Linfile: a numbered, underlined name link and,
				// for printable extensions, a print link beside it.
				if(dataSet.get(0).getAttachment()!= null) {
					for (int i = 0; i < dataSet.get(0).getAttachment().size(); i++) {

						LinearLayout lLayout = new LinearLayout(
								DBJDetailActivity.this);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
						lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
						lLayout.setLayoutParams(lp);

						final TextView tv = new TextView(DBJDetailActivity.this);
						// Both links in a row get the attachment index as id; the click handlers
						// do not read the id and use the captured loadUrl and loadFileGuid
						// instead.
						tv.setId(i);
						tv.setPadding(DensityUtil
								.px2dip(DBJDetailActivity.this, 20), 0, 0,
								DensityUtil.px2dip(DBJDetailActivity.this, 10));
						tv.setTextColor(Color.BLUE);
						tv.setTextSize(16);
						tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
						tv.setLayoutParams(layoutParams);
						// Label numbers from 1, then name and size, e.g. a first attachment a.doc
						// of 12KB shows 1、a.doc(12KB).
						tv.setText(String.valueOf(i + 1) + "、"
								+ dataSet.get(0).getAttachment().get(i)
										.getAttFileNameString() + "("
								+ dataSet.get(0).getAttachment().get(i)
										.getAttFileLengthString() + ")");

						final TextView PrintTv = new TextView(
								DBJDetailActivity.this);
						PrintTv.setId(i);
						PrintTv.setPadding(DensityUtil.px2dip(
								DBJDetailActivity.this, 20), 0, DensityUtil
								.px2dip(DBJDetailActivity.this, 20),
								DensityUtil.px2dip(DBJDetailActivity.this, 10));
						PrintTv.setTextColor(Color.BLUE);
						PrintTv.setTextSize(16);
						PrintTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						PrintTv.setText("打印");

						// Captured as finals so each row's listeners keep their own attachment's
						// URL and guid.
						final String loadUrl = dataSet.get(0).getAttachment()
								.get(i).getAttUrl();
						final String loadFileGuid = dataSet.get(0)
								.getAttachment().get(i).getAttGuidString();
						tv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A fresh dialog replaces the static one, so the worker thread
								// below closes this dialog rather than the one from the initial
								// load.
								progressDialog = CustomProgressDialog
										.createDialog(DBJDetailActivity.this);
								progressDialog.setMessage("正在加载中,请稍后...");
								progressDialog.setCancelable(true);
								progressDialog.show();
								// Turning the link black and setting the flags to a single value
								// drops the underline, marking the attachment as opened.
								tv.setTextColor(Color.BLACK);
								tv.getPaint()
										.setFlags(Paint.DEV_KERN_TEXT_FLAG);
								// Requires mounted external storage and a network connection; each
								// failure closes the dialog and shows a toast without starting a
								// thread.
								if (Environment.getExternalStorageState()
										.equals(
												Environment.MEDIA_MOUNTED)) {
									final String root = Environment
											.getExternalStorageDirectory()
											.getAbsolutePath();
									if (NetworkUtils
											.isConnected(DBJDetailActivity.this)) {
										new Thread() {
											public void run() {
												// Each attachment gets its own folder under
												// root/jhoaMobile/temp named by its guid, so
												// same-named files from different attachments do not
												// land in one folder.
												createPath(root
														+ "/jhoaMobile/temp/"
														+ loadFileGuid);
												// Return codes are handled as 1 done, 0 failed and 2
												// the prompt to install WPS Office; any other value
												// leaves the dialog open and shows nothing.
												int ret = download(
														loadUrl,
														root
																+ "/jhoaMobile/temp/"
																+ loadFileGuid
																+ "/");
												if (ret == 1) {
													// Dismissed from the worker thread, while the toast
													// text goes through handler code 2 so it is shown on
													// the main thread.
													if (progressDialog
															.isShowing()) {
														progressDialog
																.dismiss();
													}
													Message msg = new Message();
													msg.what = 2;
													msg.obj = "下载完成,文件已存放在"
															+ root
															+ "/jhoaMobile/temp/"
															+ loadFileGuid
															+ "/目录下";
													handler.sendMessage(msg);
												} else if (ret == 0) {
													if (progressDialog
															.isShowing()) {
														progressDialog
																.dismiss();
													}
													Message msg = new Message();
													msg.what = 2;
													msg.obj = "文件下载失败";
													handler.sendMessage(msg);
												} else if (ret == 2) {
													if (progressDialog
															.isShowing()) {
														progressDialog
																.dismiss();
													}
													Message msg = new Message();
													msg.what = 2;
													msg.obj = "请到移动应用下载中心下载WPS Office应用程序";
													handler.sendMessage(msg);
												}
											};
										}.start();
									} else {
										if (progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
										Toast.makeText(
												DBJDetailActivity.this,
												"网络不给力,请检查网络连接或稍后再试",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									Toast.makeText(DBJDetailActivity.this,
											"请插入SD卡", Toast.LENGTH_SHORT)
											.show();
								}
							}
						});

						// Same checks and folder as the name link but calls Print; success only
						// closes the dialog, and just failure and code 2 show a toast.
						PrintTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								progressDialog = CustomProgressDialog
										.createDialog(DBJDetailActivity.this);
								progressDialog.setMessage("正在加载中,请稍后...");
								progressDialog.setCancelable(true);
								progressDialog.show();
								PrintTv.setTextColor(Color.BLACK);
								// Same flag change as the name link, written as a literal,
								// removing the underline.
								PrintTv.getPaint().setFlags(
										256);
								if (Environment.getExternalStorageState()
										.equals(
												Environment.MEDIA_MOUNTED)) {
									final String root = Environment
											.getExternalStorageDirectory()
											.getAbsolutePath();
									if (NetworkUtils
											.isConnected(DBJDetailActivity.this)) {
										new Thread() {
											public void run() {
												createPath(root
														+ "/jhoaMobile/temp/"
														+ loadFileGuid);
												int ret = Print(
														loadUrl,
														root
																+ "/jhoaMobile/temp/"
																+ loadFileGuid
																+ "/");
												if (ret == 1) {
													if (progressDialog
															.isShowing()) {
														progressDialog
																.dismiss();
													}
												} else if (ret == 0) {
													if (progressDialog
															.isShowing()) {
														progressDialog
																.dismiss();
													}
													Message msg = new Message();
													msg.what = 2;
													msg.obj = "文件下载失败";
													handler.sendMessage(msg);
												} else if (ret == 2) {
													if (progressDialog
															.isShowing()) {
														progressDialog
																.dismiss();
													}
													Message msg = new Message();
													msg.what = 2;
													msg.obj = "请到移动应用下载中心下载文档打印软件应用程序";
													handler.sendMessage(msg);
												}
											};
										}.start();
									} else {
										if (progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
										Toast.makeText(
												DBJDetailActivity.this,
												"网络不给力,请检查网络连接或稍后再试",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									Toast.makeText(DBJDetailActivity.this,
											"请插入SD卡", Toast.LENGTH_SHORT)
											.show();
								}
							}
						});

						lLayout.addView(tv);
						String StrFileExt = dataSet.get(0).getAttachment()
								.get(i).getAttFileExt();
						// An extension with a dot is lowercased and the dot dropped, e.g. ".PDF"
						// becomes "pdf"; one without a dot is passed on as it is.
						if (!(StrFileExt == null) && StrFileExt.contains(".")) {
							StrFileExt = StrFileExt.toLowerCase().substring(1);
						}
						// The print link is added only when FileUtils.PrintFileExt accepts the
						// extension.
						if (new FileUtils().PrintFileExt(StrFileExt)) {
							lLayout.addView(PrintTv);
						}
						Linfile.addView(lLayout);
					}
				}

				break;
			case 2:
				Toast.makeText(DBJDetailActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/** 重写Activity方法 **/
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the layout inflates with
		// it; after recreation the saved "theme" value wins over the preference.
		if (savedInstanceState == null) {
			mTheme = PreferenceHelper.getTheme(this);
		} else {
			mTheme = savedInstanceState.getInt("theme");
		}
		setTheme(mTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dbjdetail);

		// Shown until set_A_DBJ or the handler's empty-reply branch dismisses it.
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage("正在加载中,请稍后...");
		progressDialog.setCancelable(true);
		progressDialog.show();

		DBJDetailActivity_EntityActivity = this;

		// 获取intent
		Intent intent = this.getIntent();
		// The intent must carry a serializable DBJ under "dbj" and an extras bundle with "sign";
		// only the DBJ's guid is used.
		DBJ dbj = (DBJ) intent.getSerializableExtra("dbj");
		strGuid = dbj.getGuid();
		// User guid, display name and exchange id come from SpUtils with empty defaults and are
		// reused in every request XML.
		strUserGuid = SpUtils.getString(this, "adGuid", "");
		strUserName = SpUtils.getString(this, "displayName", "");
		exChangeId = SpUtils.getString(this, "exchangeId", "");
		isWeiDuByIntentString = intent.getStringExtra("dbj_weidu");		
		sign = this.getIntent().getExtras().getString("sign");// 0为一般文件,1为日志
		// Views are bound before the request because the reply handling writes into them.
		initView();// 初始化view
		// The callback only forwards the raw reply string to the handler as SET_A_DBJ; parsing and
		// rendering happen there.
		A_DBJ_Factory.GetTodealMutiInfoByGUID(strGuid, exChangeId, "android",
				new WebService.Callback() {
					@Override
					public void handle(String result) {
						// 设置待办件全部信息
						Message msg = new Message();
						msg.what = SET_A_DBJ;
						msg.obj = result;
						handler.sendMessage(msg);
					}

				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 动态更新主题颜色
		if (mTheme != PreferenceHelper.getTheme(this)) {
			reload();
		}
	}

	private void reload() {
		Intent intent = getIntent();
		// Transitions are disabled on both sides of finish and the intent is flagged, so the
		// restart shows as an instant redraw.
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	/** 初始化view **/
	private void initView() {
		myApp = (MyApp) getApplication();
		LinTopBack = (LinearLayout) findViewById(R.id.LinTopBack);
		LinTopBack.setOnClickListener(new ImageOnClickListener());
		addPerson = (ImageView) findViewById(R.id.addperson);
		addPerson.setOnClickListener(new ImageOnClickListener());
		tip = (TextView) findViewById(R.id.detail_tip);
		Linfile = (LinearLayout) findViewById(R.id.Linfile);
		titleTxt = (TextView) findViewById(R.id.detail_title);
		senderTxt = (TextView) findViewById(R.id.detail_sender);
		timeTxt = (TextView) findViewById(R.id.detail_time);
		flowopinionTxt = (TextView) findViewById(R.id.detail_flowOpinion);
		reply = (LinearLayout) findViewById(R.id.reply);
		replyContent = (TextView) findViewById(R.id.reply_content);
		zyb = (LinearLayout) findViewById(R.id.zyb);
		zf = (LinearLayout) findViewById(R.id.zf);
		delete = (LinearLayout) findViewById(R.id.delete);
		LinSetIsTop = (LinearLayout) findViewById(R.id.LinSetIsTop);
		setIsTopContent = (TextView) findViewById(R.id.setIsTop_content);
		conent_webView = (WebView) findViewById(R.id.db_webview);
		// 正文内容不执行JavaScript
		conent_webView.getSettings().setJavaScriptEnabled(false);
		conent_webView.getSettings().setBuiltInZoomControls(false);
		conent_webView.getSettings().setSupportZoom(false);
		conent_webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		conent_webView.getSettings().setDefaultTextEncodingName("UTF-8");
		conent_webView.getSettings().setLoadWithOverviewMode(true);
		conent_webView.setVerticalScrollBarEnabled(false);
		conent_webView.setHorizontalScrollbarOverlay(false); 

		// Returning true consumes every touch, so the WebView neither scrolls nor reacts to taps.
		conent_webView.setOnTouchListener(new View.OnTouchListener() {
			// WebView不能滚动
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/** 设置待办件全部信息 **/
	private void set_A_DBJ(String result) {
		// A null reply is parsed as an empty string.
		String xml = "";
		if (result != null) {
			xml = result;
		}
		dataSet = A_DBJ_Factory.parse_A_DBJ(xml, DBJDetailActivity.this);
		// With no rows nothing is drawn and no toast is shown; only the dialog is closed.
		if (dataSet.size() >= 1) {
			fileGuid = dataSet.get(0).getFileGUID();
			// The detail render is queued rather than run here, so it happens on a later handler
			// pass after isTop is read and the buttons are set up below.
			handler.sendEmptyMessage(DBJ_DETAIL);
			isTop = dataSet.get(0).getIstop();
			/** 初始化底部按钮 **/
			initBottomView(dataSet.get(0).getType(), dataSet.get(0).getFlowGUID());
		}
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

	/** 初始化底部按钮 **/
	private void initBottomView(String type, String FlowGuid) {
		// The top-item button appears only when sysflag is "0" and the item is not a log; its
		// label is set to 取消要件 when isTop is "1" and otherwise keeps the layout text.
		if(SpUtils.getString(this, "sysflag", "").equals("0") && !sign.equals("1")) {
			/** 设置要件 **/
			if (isTop.equals("1")) {
				setIsTopContent.setText("取消要件");
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				LinSetIsTop.setLayoutParams(lp);				
				LinSetIsTop.setOnClickListener(new ImageOnClickListener());
				LinSetIsTop.setVisibility(View.VISIBLE);
			} else {
				LinSetIsTop.setOnClickListener(new ImageOnClickListener());
				LinSetIsTop.setVisibility(View.VISIBLE);
			}		
		}		
		/** 待办文件默认不显示删除按钮，只有类型为290的才显示。 **/
		if (!"290".equals(type)) {
			delete.setVisibility(View.GONE);
		}
		if ("290".equals(type)) {
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new ImageOnClickListener());
		}

		/** 如果是流程文档，不显示删除,不回复而是处理,于是这里判断一下 **/
		if (!"".equals(FlowGuid)) {
			delete.setVisibility(View.GONE);
			isNotePaper = false;

			if(SpUtils.getString(this, "sysflag", "").equals("0")) {					
				if(SpUtils.getString(this, "exchangeId", "").equals(dataSet.get(0).getSendflag()) && dataSet.get(0).getFlowsign().equals("1")) {
					isFlowFile = true;
					replyContent.setText("添加意见");
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
					lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					reply.setLayoutParams(lp);
					reply.setVisibility(View.VISIBLE);
				} else {
					reply.setVisibility(View.GONE);
				}
			}		
			else {
				if(dataSet.get(0).getFlowsign().equals("1")) {
					isFlowFile = true;
					replyContent.setText("添加意见");
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
					lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					reply.setLayoutParams(lp);
					reply.setVisibility(View.VISIBLE);
				} else {
					reply.setVisibility(View.GONE);
				}
			}						
			reply.setOnClickListener(new ImageOnClickListener());
		} else {
			// Without a flow guid only type "290" gets a 回复 button, which opens the note reply.
			if ("290".equals(type)) {
				replyContent.setText("回复");
				reply.setVisibility(View.VISIBLE);
				reply.setOnClickListener(new ImageOnClickListener());
			}
		}

		// Finish is offered only for sysflag "0" and sign "0"; other combinations leave it as the
		// layout sets it.
		if (SpUtils.getString(this, "sysflag", "").equals("0")) {
			if ("0".equals(sign)) {// 如果不是日志就能办结
				zyb.setVisibility(View.VISIBLE);
				zyb.setOnClickListener(new ImageOnClickListener());
			}
		}

		/** 如果是日志，已办不可操作 */
		if ("1".equals(sign)) {
			// Logs lose the finish button and, for flow documents, the add-opinion button set
			// above.
			if (!"".equals(FlowGuid)) {
				reply.setVisibility(View.GONE);
			}
			zyb.setVisibility(View.GONE);
		}

		// Forward is offered only for type "290" records without a flow guid. Example: type "290",
		// empty flow guid, sign "0" and sysflag "0" show delete, 回复, finish, forward and the
		// top-item button.
		if ("".equals(FlowGuid)) {
			if ("290".equals(type)) {
				zf.setVisibility(View.VISIBLE);
				zf.setOnClickListener(new ImageOnClickListener());
			}
		}
	}

	/** 物理键监听事件（未读转入时通知列表刷新未读数） **/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs for every key, not only back; the super call still handles back, which closes the
		// screen.
		if ("1".equals(isWeiDuByIntentString) && DBJActivity.dBJActivity_EntityActivity != null) {
			DBJActivity.dBJActivity_EntityActivity.handler
					.sendEmptyMessage(DBJActivity.UPDATE_ITEM_COLOR);
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 按钮监听事件 **/
	private class ImageOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// One listener class serves all buttons, dispatching on the clicked view's id.
			switch (v.getId()) {
			case R.id.LinTopBack://返回功能
				/** 如果是未读转过来就返回刷新未读 **/
				if ("1".equals(isWeiDuByIntentString)) {
					// The list screen is reached through its static instance, which is checked for
					// null before use.
					if (DBJActivity.dBJActivity_EntityActivity != null) {
						DBJActivity.dBJActivity_EntityActivity.handler
								.sendEmptyMessage(DBJActivity.UPDATE_ITEM_COLOR);
					}
				}
				finish();
				break;
			case R.id.reply://回复功能
				/** 判断是否是便签,流程文件.是便签和非流程文件就回复，非便签流程文件就办理 */
				if (isNotePaper) {
					// 回复便签
					Intent intentReply = new Intent(DBJDetailActivity.this,
							XYJActivity.class);
					// Clears the shared recipient list first so the reply goes only to the sender
					// built from the record's fields.
					myApp.removeAllUser();
					User u = new User();
					u.setDisplayName(dataSet.get(0).getSendPerson());
					u.setAdGuid(dataSet.get(0).getSendpersonGuid());
					u.setSysflag(dataSet.get(0).getSysflag());
					u.setExchangeID(dataSet.get(0).getSendflag());
					myApp.addUser(u);
					intentReply.putExtra("IsSelPerson", true);
					intentReply.putExtra("returnguid", dataSet.get(0)
							.getParentguid());
					intentReply.putExtra("titletip", "回复便笺");
					intentReply.putExtra("titletContent", "RE:"
							+ dataSet.get(0).getTitle());
					startActivity(intentReply);
				} else {
					// 办理流程
					Intent intentReply = new Intent(DBJDetailActivity.this,
							ReplyActivity.class);
					// Flow documents go to ReplyActivity with this item's guid, sender, flow guid
					// and type.
					intentReply.putExtra("guid", strGuid);
					intentReply
							.putExtra("sender", dataSet.get(0).getSendPerson());
					intentReply.putExtra("flowGuid", dataSet.get(0)
							.getFlowGUID());
					intentReply.putExtra("docType", dataSet.get(0).getType());
					startActivity(intentReply);
				}
				break;

			case R.id.zyb:// 办理完毕
				if (NetworkUtils.isConnected(DBJDetailActivity.this)) {
					// Request XML carries user guid, name, device name and title, concatenated as
					// they are.
					String userXml = "<root>";
					userXml += "<userguid>" + strUserGuid + "</userguid>";
					userXml += "<username>" + strUserName + "</username>";
					userXml += "<devicename>" + Constants.mobileName
							+ "</devicename>";
					userXml += "<title>" + dataSet.get(0).getTitle() + "</title>";
					userXml += "</root>";
					String finishResult;
					// Only flow documents showing the add-opinion button use FinishFlowStep; all
					// others mark the item done with updateFinishDealList.
					if (isFlowFile) {
						finishResult = FlowopinionFactory.FinishFlowStep(dataSet.get(0)
								.getFlowGUID(), dataSet.get(0).getType(),
								userXml);
					} else {
						finishResult = DBJFactory
								.updateFinishDealList(
										strGuid,
										SpUtils.getString(
												DBJDetailActivity.this,
												"exchangeId", ""), userXml);
					}
					// Success is the exact string "1"; the screen closes and the list receives
					// REFRESH with sign as its payload.
					if ("1".equals(finishResult)) {
						Toast.makeText(DBJDetailActivity.this, "办结成功",
								Toast.LENGTH_SHORT).show();
						finish();
						Message msg = new Message();
						msg.what = DBJActivity.REFRESH;
						msg.obj = sign;
						if (DBJActivity.dBJActivity_EntityActivity != null) {
							DBJActivity.dBJActivity_EntityActivity.handler
									.sendMessage(msg);
						}
					} else {
						Toast.makeText(DBJDetailActivity.this, "办结失败",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(DBJDetailActivity.this, "网络连接异常",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.LinSetIsTop://标记要件
				if (NetworkUtils.isConnected(DBJDetailActivity.this)) {
					String userXml = "<root>";
					userXml += "<userguid>" + strUserGuid + "</userguid>";
					userXml += "<username>" + strUserName + "</username>";
					userXml += "<devicename>" + Constants.mobileName
							+ "</devicename>";
					userXml += "<title>" + dataSet.get(0).getTitle() + "</title>";
					userXml += "</root>";
					// Sends the current flag; the server reply decides whether the local flag
					// flips.
					String topResult = DBJFactory.UpdateIsTop(strGuid, isTop, userXml);
					if ("1".equals(topResult)) {
						// Example: isTop "1" with reply "1" gives isTop "0" and label 急要件; any
						// other reply leaves isTop and the label unchanged.
						if (isTop.equals("1")) {
							isTop = "0";
							setIsTopContent.setText("急要件");
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
							lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
							LinSetIsTop.setLayoutParams(lp);
							Toast.makeText(DBJDetailActivity.this, "取消要件成功",
									Toast.LENGTH_SHORT).show();
						} else {
							isTop = "1";
							setIsTopContent.setText("取消要件");
							RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
							lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
							LinSetIsTop.setLayoutParams(lp);
							Toast.makeText(DBJDetailActivity.this, "急要件成功",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						if (isTop.equals("1")) {
							Toast.makeText(DBJDetailActivity.this, "取消要件失败",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(DBJDetailActivity.this, "急要件失败",
									Toast.LENGTH_SHORT).show();
						}
					}

				} else {
					Toast.makeText(DBJDetailActivity.this, "网络连接异常",
							Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.zf://转发功能
				// 转发文件
				if (NetworkUtils.isConnected(DBJDetailActivity.this)) {
					String userXml = "<root>";
					userXml += "<userguid>"
							+ SpUtils.getString(DBJDetailActivity.this,
									"adGuid", "") + "</userguid>";
					userXml += "<username>"
							+ SpUtils.getString(DBJDetailActivity.this,
									"displayName", "") + "</username>";
					userXml += "<devicename>" + Constants.mobileName
							+ "</devicename>";
					// Title is taken from the shown TextView rather than from dataSet.
					userXml += "<title>" + titleTxt.getText() + "</title>";
					userXml += "</root>";
					// Forward uses the record's fileGuid rather than strGuid, and the reply is
					// parsed like a detail record.
					String RepeatNotePaper = DBJFactory.RepeatNotePaper(
							fileGuid, strUserName, strUserGuid, exChangeId,
							userXml);
					zfDataSet = A_DBJ_Factory
							.parse_A_DBJ(RepeatNotePaper, DBJDetailActivity.this);
					if (zfDataSet.size() > 0) {
						// The first parsed record reaches XYJActivity through MyApp rather than
						// the intent.
						myApp.setADBJDetail(zfDataSet.get(0));
						Intent intent = new Intent(DBJDetailActivity.this,
								XYJActivity.class);
						intent.putExtra("IsZf", true);
						intent.putExtra("titletip", "转发便笺");
						startActivity(intent);
					} else {
						Toast.makeText(DBJDetailActivity.this, "转发失败",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(DBJDetailActivity.this, "网络连接异常",
							Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.delete://删除功能
				/** 自定义删除dialog **/
				LayoutInflater inflater = getLayoutInflater();
				// The custom layout supplies the title and message; the builder adds the two
				// buttons.
				View layout = inflater.inflate(R.layout.activity_dialog,
						(ViewGroup) findViewById(R.id.dialog));
				TextView dialogtitle = (TextView) layout
						.findViewById(R.id.dialogtitle);
				dialogtitle.setText("确认删除");
				TextView dialogtip = (TextView) layout
						.findViewById(R.id.dialogtip);
				dialogtip.setText("确定删除此文件吗？");

				AlertDialog alertDialog = new AlertDialog.Builder(
						DBJDetailActivity.this)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										// Network is checked only after confirmation, when the
										// dialog is already dismissed.
										if (NetworkUtils
												.isConnected(DBJDetailActivity.this)) {
											String userXml = "<root>";
											userXml += "<userguid>"
													+ strUserGuid
													+ "</userguid>";
											userXml += "<username>"
													+ strUserName
													+ "</username>";
											userXml += "<devicename>"
													+ Constants.mobileName
													+ "</devicename>";
											userXml += "<title>"
													+ dataSet.get(0).getTitle()
													+ "</title>";
											userXml += "</root>";
											// Deletes by this item's guid and the user's exchange
											// id; "1" is success and is handled like finishing.
											String deleteNotePaper = DBJFactory
													.deleteToDealByGuid(strGuid,
															exChangeId, userXml);
											if ("1".equals(deleteNotePaper)) {
												Toast.makeText(
														DBJDetailActivity.this,
														"删除成功",
														Toast.LENGTH_SHORT)
														.show();
												finish();
												Message msg = new Message();
												msg.what = DBJActivity.REFRESH;
												msg.obj = sign;
												if (DBJActivity.dBJActivity_EntityActivity != null) {
													DBJActivity.dBJActivity_EntityActivity.handler
															.sendMessage(msg);
												}
											} else {
												Toast.makeText(
														DBJDetailActivity.this,
														"删除失败",
														Toast.LENGTH_SHORT)
														.show();
											}
										} else {
											Toast.makeText(
													DBJDetailActivity.this,
													"网络连接异常",
													Toast.LENGTH_SHORT).show();
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
				alertDialog.setView(layout, -1, -1, -1, -1);
				alertDialog.show();
				break;
			case R.id.addperson://用于加入到群组
				String userXml = "<root>";
				// Builds one item element for the sender with the current user as creator, passed
				// to MyGroup as a string extra.
				userXml += "<item adGuid=\"" +  dataSet.get(0).getSendpersonGuid() + "\" displayName=\"" + dataSet.get(0).getSendPerson() + "\" ";
				userXml += " creator=\"" +  SpUtils.getString(DBJDetailActivity.this, "displayName","") + "\" ";
				userXml += " creatorguid=\"" +  SpUtils.getString(DBJDetailActivity.this, "adGuid", "") + "\"/>";
				userXml += "</root>";
				
				Intent groupIntent = new Intent(DBJDetailActivity.this,MyGroup.class);
				groupIntent.putExtra("userXml", userXml);
				startActivity(groupIntent);
				break;
			}
		}
	}
}
