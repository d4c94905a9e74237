/*
 * Shows one note-paper record fetched from a web service and offers actions that depend on the
 * mailbox status passed in the intent. The onCreate method reads the record guid and status, sets
 * up the buttons and starts the fetch. The service callback posts SET_JX to the handler, which
 * calls set_InboxDefail to parse the reply; that method posts SET_FZ to fill the views and build
 * one row per attachment. Send and delete first ask for confirmation, then build an operator XML,
 * call the factory on a worker thread and report codes 3 and 4 back to the same handler. On
 * success the handler notifies the list screens and finishes this screen.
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
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.InboxDetail;
import fenlerix.jhoa.bean.User;
import fenlerix.jhoa.factory.InboxDetailFactory;
import fenlerix.jhoa.mobile.DownLoadAct;
import fenlerix.jhoa.mobile.FileRollBackActivity;
import fenlerix.jhoa.mobile.InboxActivity;
import fenlerix.jhoa.mobile.R;
import fenlerix.jhoa.mobile.SelectRelationActivity;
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

public class ViewFileActivity extends DownLoadAct {

	/**
	 * Message code for the raw service reply; the handler sorts it into parsed data, "no data" or
	 * "data error".
	 */
	private static final int SET_JX = 100;
	/**
	 * Message code posted only when parsing yields exactly one record; it fills the views from
	 * that record.
	 */
	private static final int SET_FZ = 200;
	private LinearLayout LinTopBack;
	private TextView Txttitle;
	private TextView Txtreceive;
	private TextView TxtreceivePerson;
	private TextView Txttime;
	private TextView Txtcontent;
	private LinearLayout Linfile;
	private LinearLayout linmodify;
	private LinearLayout linreply;
	private LinearLayout linsend;
	private LinearLayout linCopy;
	private LinearLayout linCHZ;
	private LinearLayout lindelete;

	private String strGuid = null;
	private String exChangeId = null;
	private String strUserGuid = null;
	/**
	 * Mailbox status: 0 is drafts, 1 is inbox, and any other value is treated as the sent box. It
	 * chooses the visible buttons, the person label, which delete call is made and which list
	 * screen is notified.
	 */
	private int status;
	private String strTitle;
	public int mTheme = R.style.AppTheme_Default;
	/**
	 * Stays null until the reply is parsed, so the click handlers check it before reading the
	 * first record.
	 */
	private DataSet<InboxDetail> dataSet;
	private TextView Txtsend;
	private MyApp myApp;
	private TextView Txttip;
	/**
	 * Static and shared by every dialog use; each attachment click replaces it, so later dismiss
	 * calls act on the newest dialog.
	 */
	private static CustomProgressDialog progressDialog;

	/**
	 * The theme must be applied before super.onCreate and setContentView so the layout is inflated
	 * with it; a saved state restores the theme used before recreation.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// 主题切换初始化
		if (savedInstanceState == null) {
			mTheme = PreferenceHelper.getTheme(this);
		} else {
			mTheme = savedInstanceState.getInt("theme");
		}
		setTheme(mTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inboxdetail);
		// Stays visible until the reply is handled; it is dismissed in set_InboxDefail or in the
		// SET_JX branches for empty or failed replies.
		progressDialog = CustomProgressDialog.createDialog(ViewFileActivity.this);
		progressDialog.setMessage("正在加载中,请稍后...");
		progressDialog.setCancelable(true);
		progressDialog.show();
		Intent intent = getIntent();
		strGuid = intent.getStringExtra("guid");
		// Both values come from shared preferences and default to an empty string when unset.
		strUserGuid = SpUtils.getString(this, "adGuid", "");
		exChangeId = SpUtils.getString(this, "exchangeId", "");
		status = intent.getIntExtra("status", 0);
		// Must run before the switch, because the switch changes the visibility of views that
		// initView looks up.
		initView();
		switch (status) {
		case 0:
			linmodify.setVisibility(View.VISIBLE);
			linsend.setVisibility(View.VISIBLE);
			linreply.setVisibility(View.GONE);
			strTitle = "草稿箱";
			break;
		// For the inbox, all buttons are hidden and then only reply is shown; the person label
		// becomes the sender label.
		case 1:
			linmodify.setVisibility(View.GONE);
			linsend.setVisibility(View.GONE);
			linreply.setVisibility(View.GONE);

			linreply.setVisibility(View.VISIBLE);
			Txtreceive.setText("发件人：");
			strTitle = "收件箱";
			break;
		// Any status other than 0 or 1 gets resend and copy; the rollback button is shown later,
		// and only for status 2.
		default:
			linmodify.setVisibility(View.GONE);
			linreply.setVisibility(View.GONE);

			linsend.setVisibility(View.VISIBLE);
			linCopy.setVisibility(View.VISIBLE);
			Txtsend.setText("重发");
			strTitle = "发件箱";
			break;
		}

		// The callback does not touch views; it hands the reply to the handler, which was created
		// on the activity's thread.
		InboxDetailFactory.GetNotePaperInfoByGUID(strGuid, exChangeId, SpUtils
				.getString(this, "adGuid", ""),
				SpUtils.getString(this, "displayName", ""), new WebService.Callback() {

					@Override
					public void handle(String result) {
						Message msg = new Message();
						msg.what = SET_JX;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the theme was changed on another screen while this one was paused, the activity
		// restarts to apply it.
		if (mTheme != PreferenceHelper.getTheme(this)) {
			reload();
		}
	}

	/**
	 * Restarts with the same intent, so guid and status survive. Fade transitions are set around
	 * finish and start, and the no-animation flag suppresses the default switch.
	 */
	private void reload() {
		Intent intent = getIntent();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		startActivity(intent);
	}

	/**
	 * Each action button gets its own ImageOnClickListener instance, and they all dispatch on view
	 * id.
	 */
	private void initView() {
		myApp = (MyApp) getApplication();
		LinTopBack = (LinearLayout) findViewById(R.id.LinTopBack);
		LinTopBack.setOnClickListener(new ImageOnClickListener());

		Txttip = (TextView) findViewById(R.id.detail_tip);

		Linfile = (LinearLayout) findViewById(R.id.Linfile);
		Txttitle = (TextView) findViewById(R.id.detail_title);
		Txtreceive = (TextView) findViewById(R.id.detail_receve);
		TxtreceivePerson = (TextView) findViewById(R.id.detail_receivePerson);
		Txttime = (TextView) findViewById(R.id.detail_time);
		Txtcontent = (TextView) findViewById(R.id.detail_content);

		linmodify = (LinearLayout) findViewById(R.id.linmodify);
		linmodify.setOnClickListener(new ImageOnClickListener());

		linreply = (LinearLayout) findViewById(R.id.linreply);
		linreply.setOnClickListener(new ImageOnClickListener());

		linsend = (LinearLayout) findViewById(R.id.linsend);
		linsend.setOnClickListener(new ImageOnClickListener());
		Txtsend = (TextView) findViewById(R.id.txtsend);

		lindelete = (LinearLayout) findViewById(R.id.lindelete);
		lindelete.setOnClickListener(new ImageOnClickListener());

		linCHZ = (LinearLayout) findViewById(R.id.linCHZ);
		linCHZ.setOnClickListener(new ImageOnClickListener());

		linCopy = (LinearLayout) findViewById(R.id.linCopy);
		linCopy.setOnClickListener(new ImageOnClickListener());

	}

	/**
	 * Routes every toolbar tap by view id; most actions first check that a record has been loaded.
	 */
	private class ImageOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.LinTopBack:
				finish();
				break;
			case R.id.linmodify:
				if (dataSet == null || dataSet.size() == 0) break;
				// The first record is handed to the editor through the application object, and
				// this screen closes so the edited draft is not shown stale.
				myApp.setInboxDetail(dataSet.get(0));
				Intent intent = new Intent(ViewFileActivity.this,
						XYJActivity.class);
				intent.putExtra("titletip", "修改便笺");
				startActivity(intent);
				finish();
				break;
			case R.id.linreply:
				if (dataSet == null || dataSet.size() == 0) break;
				Intent intentReply = new Intent(ViewFileActivity.this,
						XYJActivity.class);
				// The shared recipient list is cleared, so the reply goes only to the original
				// sender.
				myApp.removeAllUser();
				User u = new User();
				u.setDisplayName(dataSet.get(0).getDispatchperson());
				u.setAdGuid(dataSet.get(0).getDispatchpersonguid());
				u.setSysflag(dataSet.get(0).getSendsysflag());
				u.setExchangeID(dataSet.get(0).getSendflag());
				myApp.addUser(u);
				intentReply.putExtra("IsSelPerson", true);
				// The reply is linked to the parent guid, and the subject is the original title
				// prefixed with "RE:".
				intentReply.putExtra("returnguid", dataSet.get(0)
						.getParentguid());
				intentReply.putExtra("titletip", "回复便笺");
				intentReply
						.putExtra("titletContent",
								"RE:"
										+ dataSet.get(0)
												.getTitle());
				startActivity(intentReply);
				break;
			case R.id.linsend:
				if (dataSet == null || dataSet.size() == 0) break;
				SendFile();
				break;
			case R.id.linCopy:

				// The recipient list is cleared even when no record is loaded, so the editor then
				// opens with no preset recipients.
				myApp.removeAllUser();
				if (dataSet != null && dataSet.size() > 0) {
					// Each field holds semicolon-separated values that line up by position. For
					// example, names "A;B" with guids "g1;g2" give two users, A/g1 and B/g2. The
					// loop count follows the guid list.
					String[] zsgArrName = dataSet.get(0).getZsorg().split(";");
					String[] zsgArrGuid = dataSet.get(0).getZsorgadguid()
							.split(";");
					String[] sysFlayArr = dataSet.get(0).getSysflag()
							.split(";");
					String[] serverFlagArr = dataSet.get(0).getServerflag()
							.split(";");
					for (int i = 0; i < zsgArrGuid.length; i++) {
						User rUser = new User();
						// Splitting an empty string gives one empty element, so these checks leave
						// that property unset instead of storing an empty string.
						if (!dataSet.get(0).getZsorg().equals("")) {
							rUser.setDisplayName(zsgArrName[i]);
						}
						if (!dataSet.get(0).getZsorgadguid()
								.equals("")) {
							rUser.setAdGuid(zsgArrGuid[i]);
						}
						if (!dataSet.get(0).getSysflag().equals("")) {
							rUser.setSysflag(sysFlayArr[i]);
						}
						if (!dataSet.get(0).getServerflag()
								.equals("")) {
							rUser.setExchangeID(serverFlagArr[i]);
						}
						myApp.addUser(rUser);
					}
				}
				Intent intentCopy = new Intent(ViewFileActivity.this,
						XYJActivity.class);
				intentCopy.putExtra("IsSelPerson", true);
				startActivity(intentCopy);
				break;
			case R.id.lindelete:
				if (dataSet == null || dataSet.size() == 0) break;
				DeleteFile();
				break;
			case R.id.linCHZ:
				if (dataSet == null || dataSet.size() == 0) break;
				// Opens the rollback screen for this record with fixed status and document-type
				// extras.
				Intent rollbackIntent = new Intent(ViewFileActivity.this,
						FileRollBackActivity.class);
				rollbackIntent.putExtra("strGuid",
						dataSet.get(0).getGuid());
				rollbackIntent.putExtra("rollbackStatus", "0");
				rollbackIntent.putExtra("docType", "290");
				startActivity(rollbackIntent);
				break;
			default:
				break;
			}

		}
	}

	// 转义写入XML的文本,null保持原样
	private static String escapeXml(String value) {
		// For example, "A&B<1>" becomes "A&amp;B&lt;1&gt;", so titles and names cannot break the
		// XML.
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * Asks for confirmation in a dialog with a custom layout. On OK, and only when the network is
	 * up, it sends the record on a worker thread and posts the result as code 3.
	 */
	private void SendFile() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.activity_dialog,
				(ViewGroup) findViewById(R.id.dialog));
		((TextView) layout.findViewById(R.id.dialogtitle)).setText("确认发送");
		((TextView) layout.findViewById(R.id.dialogtip)).setText("确定要发送此文件吗？");
		AlertDialog alertDialog = new AlertDialog.Builder(ViewFileActivity.this)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (NetworkUtils.isConnected(ViewFileActivity.this)) {
							// The operator XML carries user guid, user name, device name and
							// title; only the name and title pass through escapeXml.
							String userXml = "<root>";
							userXml += "<userguid>"
									+ SpUtils.getString(
											ViewFileActivity.this, "adGuid", "")
									+ "</userguid>";
							userXml += "<username>"
									+ escapeXml(SpUtils.getString(ViewFileActivity.this,
											"displayName", "")) + "</username>";
							userXml += "<devicename>"
									+ Constants.mobileName + "</devicename>";
							userXml += "<title>" + escapeXml(dataSet.get(0).getTitle())
									+ "</title>";
							userXml += "</root>";
							final String operatorXml = userXml;
							// The network call runs off the UI thread; the handler treats the
							// string "1" as success.
							new Thread() {
								public void run() {
									Message msg = new Message();
									msg.what = 3;
									msg.obj = InboxDetailFactory.SendNotePaper(strGuid,
											exChangeId, operatorXml);
									handler.sendMessage(msg);
								}
							}.start();
						} else {
							Toast.makeText(ViewFileActivity.this, "网络连接异常",
									Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		alertDialog.setView(layout, -1, -1, -1, -1);
		alertDialog.show();
	}

	/**
	 * Same confirmation flow as SendFile, but it deletes the record and posts the result as code
	 * 4.
	 */
	private void DeleteFile() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.activity_dialog,
				(ViewGroup) findViewById(R.id.dialog));
		((TextView) layout.findViewById(R.id.dialogtitle)).setText("确认删除");
		((TextView) layout.findViewById(R.id.dialogtip)).setText("确定要删除此文件吗？");
		AlertDialog alertDialog = new AlertDialog.Builder(ViewFileActivity.this)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (NetworkUtils.isConnected(ViewFileActivity.this)) {
							String userXml = "<root>";
							userXml += "<userguid>"
									+ SpUtils.getString(
											ViewFileActivity.this, "adGuid", "")
									+ "</userguid>";
							userXml += "<username>"
									+ escapeXml(SpUtils.getString(ViewFileActivity.this,
											"displayName", "")) + "</username>";
							userXml += "<devicename>"
									+ Constants.mobileName + "</devicename>";
							userXml += "<title>" + escapeXml(dataSet.get(0).getTitle())
									+ "</title>";
							userXml += "</root>";
							final String operatorXml = userXml;
							new Thread() {
								public void run() {
									String ret = "";
									// Inbox records use the received-copy delete call, while
									// drafts and sent items use the own-record delete call; both
									// pass the stored user guid.
									if (status == 1) {
										ret = InboxDetailFactory
												.DeleteRevNotePaperByGuid(strGuid,
														exChangeId, strUserGuid, operatorXml);
									} else {
										ret = InboxDetailFactory
												.DeleteMyNotePaperByGuid(strGuid,
														exChangeId, strUserGuid, operatorXml);
									}
									Message msg = new Message();
									msg.what = 4;
									msg.obj = ret;
									handler.sendMessage(msg);
								}
							}.start();
						} else {
							Toast.makeText(ViewFileActivity.this, "网络连接异常",
									Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		alertDialog.setView(layout, -1, -1, -1, -1);
		alertDialog.show();
	}

	private void set_InboxDefail(String result) {
		String xml = "";
		// A null reply is parsed as an empty string.
		if (result != null) {
			xml = result;
		} else {
			xml = "";
		}
		dataSet = InboxDetailFactory.parseInbox(xml, this);
		// Only a single-record result fills the views; any other count leaves them empty.
		if (dataSet.size() == 1) {
			handler.sendEmptyMessage(SET_FZ);
		}
		// The rollback button appears only in the sent box (status 2) and only when the record's
		// isrollback flag is "1".
		if (dataSet != null && dataSet.size() > 0
				&& dataSet.get(0).getIsrollback().equals("1")
				&& status == 2) {
			linCHZ.setVisibility(View.VISIBLE);
		}
		// The loading dialog closes whether or not any record was parsed.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Runs on the activity's thread. Code 2 shows a toast, 3 is the send result, 4 is the delete
	 * result, SET_JX is the raw reply and SET_FZ fills the views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				Toast.makeText(ViewFileActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 3:// 发送的结果
				// Writing "1".equals(msg.obj) also covers a null result, which counts as failure.
				if ("1".equals(msg.obj)) {
					Toast.makeText(ViewFileActivity.this, "发送成功",
							Toast.LENGTH_SHORT).show();
					// The list screen refreshes only if its static instance exists; after a
					// successful send, this screen always finishes.
					Message sent = new Message();
					sent.what = InboxActivity.REFRESH;
					sent.obj = status;
					if (InboxActivity.InboxActivity_EntityActivity != null) {
						InboxActivity.InboxActivity_EntityActivity.handler
								.sendMessage(sent);
					}
					finish();
				} else {
					Toast.makeText(ViewFileActivity.this, "发送失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:// 删除的结果
				if ("1".equals(msg.obj)) {
					Toast.makeText(ViewFileActivity.this, "删除成功",
							Toast.LENGTH_SHORT).show();
					Message deleted = new Message();
					deleted.what = 300;
					deleted.obj = status;
					// Deleted inbox records notify SelectRelationActivity; drafts and sent items
					// notify InboxActivity. Both get code 300 and the status.
					if (status == 1) {
						if (SelectRelationActivity.SelectRelationActivity_EntityActivity != null) {
							SelectRelationActivity.SelectRelationActivity_EntityActivity.handler
									.sendMessage(deleted);
						}

					} else {
						if (InboxActivity.InboxActivity_EntityActivity != null) {
							InboxActivity.InboxActivity_EntityActivity.handler
									.sendMessage(deleted);
						}
					}
					finish();
				} else {
					Toast.makeText(ViewFileActivity.this, "删除失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case SET_JX:
				// Content other than "", "<root />" or "anyType" is parsed. An empty string or
				// "<root />" means no data. Null or "anyType" is reported as a data error.
				if (msg.obj != null
						&& !msg.obj.equals("anyType") && !msg.obj.toString().equals("") && !msg.obj.toString().equals("<root />")) {
					set_InboxDefail((String) msg.obj);
				} else if(msg.obj != null && (msg.obj.toString().equals("") || msg.obj.toString().equals("<root />"))){
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(ViewFileActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
				}else{
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(ViewFileActivity.this, "数据异常",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case SET_FZ:
				Txttitle.setText(dataSet.get(0).getTitle());
				// The inbox shows the sender; other statuses show the recipient names from zsorg.
				if (status == 1) {
					TxtreceivePerson.setText(dataSet.get(0)
							.getDispatchperson());
				} else {
					TxtreceivePerson.setText(dataSet.get(0)
							.getZsorg());
				}
					
				Txttime.setText(dataSet.get(0).getDispatchtime());
				// The body is stored as HTML and rendered as styled text.
				Txtcontent.setText(Html.fromHtml(dataSet.get(0).getContent()));
				if (dataSet.get(0).getAttachment() != null) {
					// Each attachment gets a row with an underlined name link and, for printable
					// types, a "print" link.
					for (int i = 0; i < dataSet.get(0).getAttachment().size(); i++) {
						LinearLayout lLayout = new LinearLayout(
								ViewFileActivity.this);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.MATCH_PARENT);
						lp.addRule(RelativeLayout.CENTER_VERTICAL,
								RelativeLayout.TRUE);
						lLayout.setLayoutParams(lp);
						final TextView tv = new TextView(ViewFileActivity.this);
						// Both links use the attachment index as their view id.
						tv.setId(i);
						tv.setPadding(
								DensityUtil.px2dip(ViewFileActivity.this, 20.0f),
								0,
								0,
								DensityUtil
										.px2dip(ViewFileActivity.this, 10.0f));
						tv.setTextColor(Color.BLUE);
						tv.setTextSize(16);
						tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						tv.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
						// Label format is index, name and size, for example "1、report.doc(12KB)".
						tv.setText((i + 1)
								+ "、"
								+ dataSet.get(0)
										.getAttachment().get(i)
										.getAttFileNameString()
								+ "("
								+ dataSet.get(0)
										.getAttachment().get(i)
										.getAttFileLengthString() + ")");
						final TextView PrintTv = new TextView(
								ViewFileActivity.this);
						PrintTv.setId(i);
						PrintTv.setPadding(
								DensityUtil.px2dip(ViewFileActivity.this, 20.0f),
								0,
								DensityUtil.px2dip(ViewFileActivity.this, 20.0f),
								DensityUtil
										.px2dip(ViewFileActivity.this, 10.0f));
						PrintTv.setTextColor(Color.BLUE);
						PrintTv.setTextSize(16);
						PrintTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						PrintTv.setText("打印");
						// Copied into finals each iteration, so every listener uses its own
						// attachment's URL and guid.
						final String loadUrl = dataSet.get(0)
								.getAttachment().get(i).getAttUrl();
						final String loadFileGuid = dataSet.get(0)
								.getAttachment().get(i).getAttGuidString();
						tv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Replaces the shared static dialog, so the dismiss calls in the
								// download thread close this new one.
								progressDialog = CustomProgressDialog
										.createDialog(ViewFileActivity.this);
								progressDialog.setMessage("正在加载中,请稍后...");
								progressDialog
										.setCancelable(true);
								progressDialog.show();

								// The download needs mounted external storage and a network
								// connection; otherwise the dialog closes and a toast explains
								// why.
								if (Environment.getExternalStorageState()
										.equals(Environment.MEDIA_MOUNTED)) {
									final String root = Environment
											.getExternalStorageDirectory()
											.getAbsolutePath();
									if (NetworkUtils
											.isConnected(ViewFileActivity.this)) {
										new Thread() {
											public void run() {
												// Files go into a folder named after the attachment
												// guid under jhoaMobile/temp. The inherited download
												// returns 1 when done, 0 on failure, or 2 when it
												// asks the user to install a viewer app.
												createPath(root
														+ "/jhoaMobile/temp/"
														+ loadFileGuid);
												int ret = download(
														loadUrl,
														root
																+ "/jhoaMobile/temp/"
																+ loadFileGuid + "/");
												if (ret == 1) {
													if (progressDialog
															.isShowing()) {
														progressDialog
																.dismiss();
													}
													// Results are shown through handler code 2, because
													// toasts must be raised on the handler's thread, not
													// this worker.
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
											}
										}.start();
									} else {
										if (progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
										Toast.makeText(ViewFileActivity.this,
												"网络不给力,请检查网络连接或稍后再试",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									Toast.makeText(ViewFileActivity.this,
											"请插入SD卡", Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
						PrintTv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								progressDialog = CustomProgressDialog
										.createDialog(ViewFileActivity.this);
								progressDialog.setMessage("正在加载中,请稍后...");
								progressDialog
										.setCancelable(true);
								progressDialog.show();
								// The print link turns black and loses its underline once tapped.
								PrintTv.setTextColor(Color.BLACK);
								PrintTv.getPaint().setFlags(
										Paint.DEV_KERN_TEXT_FLAG);
								if (Environment.getExternalStorageState()
										.equals(Environment.MEDIA_MOUNTED)) {
									final String root = Environment
											.getExternalStorageDirectory()
											.getAbsolutePath();
									if (NetworkUtils
											.isConnected(ViewFileActivity.this)) {
										new Thread() {
											public void run() {
												createPath(root
														+ "/jhoaMobile/temp/"
														+ loadFileGuid);
												int ret = Print(
														loadUrl,
														root
																+ "/jhoaMobile/temp/"
																+ loadFileGuid + "/");
												// On success, no toast is shown; the rest is left to
												// Print.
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
											}
										}.start();
									} else {
										if (progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
										Toast.makeText(ViewFileActivity.this,
												"网络不给力,请检查网络连接或稍后再试",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									Toast.makeText(ViewFileActivity.this,
											"请插入SD卡", Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
						lLayout.addView(tv);
						// The extension is lowercased and its first character dropped when it
						// contains a dot, for example ".PDF" becomes "pdf".
						String StrFileExt = dataSet.get(0)
								.getAttachment().get(i).getAttFileExt();
						if (StrFileExt != null && StrFileExt.contains(".")) {
							StrFileExt = StrFileExt.toLowerCase()
									.substring(1);
						}
						// The print link is added only when FileUtils accepts the extension.
						if (new FileUtils().PrintFileExt(StrFileExt)) {
							lLayout.addView(PrintTv);
						}
						Linfile.addView(lLayout);
					}
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
