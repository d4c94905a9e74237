/*
 * Composes a note with receivers, title, content and attachments, then either saves it as a draft
 * or sends it to the server. Launch extras and the inbox detail or A_DBJ entry held in MyApp set
 * the screen's mode. initUI picks that mode and initData fills the fields and adapters to match.
 * Receivers live in userList and attachments in MyApp's shared attachment list; both adapters
 * render these, and parpareData serializes them into the postInfo XML. saveMess, postMess and
 * DeleteAttachmentByBlobGuid call the server on worker threads and report back through handler
 * message codes on the UI thread.
 */
package fenlerix.jhoa.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.kobjects.base64.Base64;

import fenlerix.jhoa.andfilemanage.tools.AndFileManage;
import fenlerix.jhoa.bean.A_DBJ;
import fenlerix.jhoa.bean.Attachment;
import fenlerix.jhoa.bean.InboxDetail;
import fenlerix.jhoa.bean.User;
import fenlerix.jhoa.factory.BaseActivity;
import fenlerix.jhoa.factory.InboxDetailFactory;
import fenlerix.jhoa.factory.PostInfoFactory;
import fenlerix.jhoa.mobile.detail.ViewFileActivity;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.MyApp;
import fenlerix.jhoa.utils.MyLogger;
import fenlerix.jhoa.utils.NetworkUtils;
import fenlerix.jhoa.utils.SpUtils;
import fenlerix.jhoa.utils.SysExitUtil;
import fenlerix.jhoa.widget.CustomProgressDialog;
import fenlerix.jhoa.widget.MyGridView;
import fenlerix.jhoa.widget.MyListView;

/**
 * 写邮件/转发页面
 */
public class XYJActivity extends BaseActivity {

	private EditText et_title, et_content;
	private ImageButton ibtn_addreceiver;
	private int mode = 1;
	private MyListView listview_attachment;
	private MyGridView gridview;
	/**
	 * Receivers in display order. parpareData joins each of their fields with ';', and
	 * GridviewAdapter renders them. Stays null until receivers are loaded or picked.
	 */
	private List<User> userList;
	/**
	 * Inbox entry being edited, taken from MyApp when not forwarding. It supplies the Guid in the
	 * update XML when no draft guid exists yet.
	 */
	private InboxDetail detail;
	private String username;
	private String adGuid;
	private String exchangeId;
	private GridviewAdapter gridviewAdapter;
	private AttachmentAdapter attachAdapter;
	private MyLogger logger = MyLogger.wLog();
	private LinearLayout lin_send, LinTopBack, lin_attach;
	private LinearLayout ll_save;
	private TextView tv_tip;

	/**
	 * Mail XML that parpareData builds on the UI thread and that the worker thread in saveMess or
	 * postMess reads, so parpareData must run before that thread starts.
	 */
	private String postInfo;
	private CustomProgressDialog progressDialog;

	private MyApp myApp;
	/**
	 * Launch flag that switches the screen to the A_DBJ entry from MyApp. Content editing is
	 * disabled, the stored HTML content is sent unchanged, and leaving without a successful save
	 * deletes that entry on the server.
	 */
	private boolean IsZf = false;
	/**
	 * Launch flag meaning receivers come from MyApp's selected users instead of from an inbox
	 * detail.
	 */
	private boolean IsSelPerson = false;
	private A_DBJ a_dbj;
	private String strContent;

	/**
	 * Guid returned by the first usable AddNotePaper in saveMess. Once set, later saves and sends
	 * call UpdateNotePaper, and parpareData writes it into the Guid element.
	 */
	private String strCaoGaoGuid;

	/**
	 * True when the screen opened on an existing entry. It makes save and send update instead of
	 * add, and it sends deletion of attachments that carry a guid through the server.
	 */
	private boolean modifymodel;

	/**
	 * Set when the receiver picker is opened, so onRestart merges picked users only after that
	 * trip.
	 */
	private boolean IsTJR = false;

	/**
	 * Set by a successful save. It stops back navigation from doing the server-side delete it
	 * otherwise does in forward mode.
	 */
	private boolean IsSave = false;

	/**
	 * Launch extra written into the returnguid element of a new mail. parpareData turns null into
	 * the empty string.
	 */
	private String strReturnguid = "";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xyj);
		SysExitUtil.AddActivity(XYJActivity.this);
		initUI();

	}

	private void initUI() {
		tv_tip = (TextView) findViewById(R.id.txttip);
		gridview = (MyGridView) findViewById(R.id.gridview);
		listview_attachment = (MyListView) findViewById(R.id.listview_attachment);
		et_title = (EditText) findViewById(R.id.et_title);
		ibtn_addreceiver = (ImageButton) findViewById(R.id.ibtn_addreceiver);
		et_content = (EditText) findViewById(R.id.et_content);
		lin_send = (LinearLayout) findViewById(R.id.lin_send);
		LinTopBack = (LinearLayout) findViewById(R.id.LinTopBack);
		ll_save = (LinearLayout) findViewById(R.id.lin_save);
		lin_attach = (LinearLayout) findViewById(R.id.lin_attach);

		// User identity cached from SpUtils. parpareData reloads any of these values that are
		// still empty before building the XML.
		username = SpUtils.getString(this, "displayName", "");
		adGuid = SpUtils.getString(this, "adGuid", "");
		exchangeId = SpUtils.getString(this, "exchangeId", "");

		setLinsteners();
		myApp = (MyApp) getApplication();

		Intent intent = getIntent();

		// Optional header text. The back and send handlers compare the header to 修改便笺 to decide
		// whether to open ViewFileActivity or refresh InboxActivity.
		String strTitle = intent.getStringExtra("titletip");
		if (strTitle != null && !strTitle.equals(""))
			tv_tip.setText(strTitle);

		IsZf = intent.getBooleanExtra("IsZf", false);

		IsSelPerson = intent.getBooleanExtra("IsSelPerson", false);

		strReturnguid = intent.getStringExtra("returnguid");

		String strtitletContent = intent.getStringExtra("titletContent");
		if (strtitletContent != null && !strtitletContent.equals(""))
			et_title.setText(strtitletContent);

		// Picked users take priority over a stored inbox detail. With neither, the screen stays an
		// empty new note. In forward mode nothing loads unless MyApp holds an A_DBJ entry.
		if (!IsZf) {

			if (IsSelPerson) {
				initData();

			} else if (myApp.getInboxDetail() != null) {
				modifymodel = true;
				detail = myApp.getInboxDetail();
				initData();
			}

		} else {
			if (myApp.GetADBJDetail() != null) {
				modifymodel = true;
				// Forwarded content is read-only because parpareData sends strContent, the
				// original HTML, rather than the edited text.
				et_content.setEnabled(false);
				a_dbj = myApp.GetADBJDetail();
				initData();
			}
		}

	}

	/**
	 * Fills fields and adapters from the state initUI chose. The inbox-detail path replaces
	 * MyApp's attachments with the entry's own and rebuilds receivers from its ';'-separated
	 * fields. The picked-users path merges MyApp's selected users into userList, skipping
	 * duplicates by adGuid.
	 */
	private void initData() {
		if (!IsZf) {
			if (!IsSelPerson) {
				et_title.setText(detail.getTitle());

				// Content is stored as HTML. The field shows it rendered as styled text, while
				// strContent keeps the raw HTML.
				et_content.setText(Html.fromHtml(detail.getContent()));
				strContent = detail.getContent();
				if (detail.getAttachment() == null
						|| detail.getAttachment().size() == 0) {
				} else {
					// Clearing first keeps the shared list equal to this entry's attachments,
					// since AttachmentAdapter reads MyApp directly.
					myApp.removeAllAttachment();
					for (Attachment attachment : detail.getAttachment().getList()) {
						myApp.addAttachment(attachment);
					}

					// The first call creates the adapter and later calls refresh it. setAdapter
					// runs either way so the list view stays bound.
					if (attachAdapter == null) {
						attachAdapter = new AttachmentAdapter();
					} else {
						attachAdapter.notifyDataSetChanged();
					}
					listview_attachment.setAdapter(attachAdapter);
				}
				// 转换成List
				String zsorg = detail.getZsorg();
				String zsorgadguid = detail.getZsorgadguid();
				String zssysflag = detail.getSysflag();
				String zsexchangeid = detail.getServerflag();
				// The four fields are parallel lists indexed together. For example, zsorg 'A;B'
				// with zsorgadguid 'g1;g2' yields users A/g1 and B/g2. The id list needs at least
				// as many parts as the names, and so do the flag lists when they are non-empty;
				// empty flag strings are skipped rather than indexed.
				String[] receiverNames = zsorg.split(";");
				String[] receiverIds = zsorgadguid.split(";");
				String[] receiverSysFlag = zssysflag.split(";");
				String[] receiverExchangeId = zsexchangeid.split(";");
				for (int i = 0; i < receiverNames.length; i++) {
					User u = new User();
					u.setDisplayName(receiverNames[i]);
					u.setAdGuid(receiverIds[i]);
					if (!zssysflag.equals(""))
						u.setSysflag(receiverSysFlag[i]);
					if (!zsexchangeid.equals(""))
						u.setExchangeID(receiverExchangeId[i]);
					if (userList == null)
						userList = new ArrayList<User>();
					userList.add(u);
				}
				// split returns at least one element, so the grid is bound even for an empty
				// zsorg. With 'A;B', the first pass creates the adapter and the second refreshes
				// and rebinds it.
				for (String name : receiverNames) {
					if (gridviewAdapter == null) {
						gridviewAdapter = new GridviewAdapter();
					} else {
						gridviewAdapter.notifyDataSetChanged();
					}
					gridview.setAdapter(gridviewAdapter);
				}
			} else {

				// Merge by adGuid: a selected user is appended only when no existing receiver has
				// the same adGuid.
				if (userList != null) {

					for (User u : myApp.getSelectedUsers()) {

						int sameGuidCount = 0;
						for (User uAll : userList) {

							if (u.getAdGuid().equals(uAll.getAdGuid()))
								sameGuidCount++;

						}

						if (sameGuidCount == 0)
							userList.add(u);
					}
				} else {
					userList = myApp.getSelectedUsers();
				}

				if (userList != null && userList.size() > 0) {
					if (gridviewAdapter == null) {
						gridviewAdapter = new GridviewAdapter();
					} else {
						gridviewAdapter.notifyDataSetChanged();
					}
					gridview.setAdapter(gridviewAdapter);
				}
			}
		}

		else {
			// Forward mode loads only title, content and attachments, so receivers must be picked
			// by the user.
			et_title.setText(a_dbj.getTitle());

			et_content.setText(Html.fromHtml(a_dbj.getContent()));
			strContent = a_dbj.getContent();
			if (a_dbj.getAttachment() == null
					|| a_dbj.getAttachment().size() == 0) {
			} else {
				myApp.removeAllAttachment();
				for (Attachment attachment : a_dbj.getAttachment().getList()) {
					myApp.addAttachment(attachment);
				}

				if (attachAdapter == null) {
					attachAdapter = new AttachmentAdapter();
				} else {
					attachAdapter.notifyDataSetChanged();
				}
				listview_attachment.setAdapter(attachAdapter);
			}

		}

	}

	private void setLinsteners() {
		LinTopBack.setOnClickListener(mOnClickListener);
		lin_attach.setOnClickListener(mOnClickListener);
		ibtn_addreceiver.setOnClickListener(mOnClickListener);
		lin_send.setOnClickListener(mOnClickListener);
		ll_save.setOnClickListener(mOnClickListener);

	}

	/**
	 * One listener serves all toolbar views and dispatches on the view id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.LinTopBack:
				// Leaving forward mode without a successful save deletes the A_DBJ entry on the
				// server by its guid, passing XML that names the user, device and title. In edit
				// mode with header 修改便笺, ViewFileActivity is opened instead, with the entry's guid
				// and status 0.
				if (IsZf && !IsSave) {
					String userXml = "<root>";
					userXml += "<userguid>"
							+ xmlText(SpUtils.getString(XYJActivity.this,
									"adGuid", "")) + "</userguid>";

					userXml += "<username>"
							+ xmlText(SpUtils.getString(XYJActivity.this,
									"displayName", "")) + "</username>";

					userXml += "<devicename>" + Constants.mobileName
							+ "</devicename>";

					userXml += "<title>" + xmlText(a_dbj.getTitle()) + "</title>";

					userXml += "</root>";

					InboxDetailFactory.DeleteMyNotePaperByGuid(a_dbj.getGuid(),
							exchangeId, adGuid, userXml);
				} else {
					if (tv_tip.getText().toString().equals("修改便笺")) {

						Intent intent = new Intent(XYJActivity.this,
								ViewFileActivity.class);
						intent.putExtra("guid", detail.getGuid());
						intent.putExtra("status", "0");
						startActivity(intent);
					}
				}

				finish();
				break;
			case R.id.lin_attach:// 添加附件
				// With external storage mounted, the file picker starts in jhoamobile/upload on
				// that storage; otherwise AndFileManage's default start is used. onActivityResult
				// reads picked paths under request code 31.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					String path = Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/jhoamobile/upload/";
					AndFileManage fileManage = new AndFileManage(
							XYJActivity.this, path);
					fileManage.startOpenActivity();
				} else {
					AndFileManage fileManage = new AndFileManage(
							XYJActivity.this);
					fileManage.startOpenActivity();
				}

				break;
			case R.id.lin_save:// 保存
				saveMess();
				break;
			case R.id.lin_send:// 发送
				postMess();
				break;
			case R.id.ibtn_addreceiver:// 添加收件人
				// IsTJR tells onRestart to merge the picker's selection when this screen comes
				// back.
				IsTJR = true;
				Intent intent = new Intent(XYJActivity.this,
						SelectPersonList.class);
				startActivity(intent);
				break;
			}
		}

	};

	/**
	 * 先新建或更新便笺，成功后再调用SendNotePaper发送
	 */
	protected void postMess() {

		// 判断是否为空
		if (checkForm()) {
			// 准备数据
			try {
				// parpareData reads local attachment files into the XML. An IOException there is
				// reported as a send failure, and nothing is posted.
				parpareData();
			} catch (IOException e1) {
				e1.printStackTrace();
				handler.sendEmptyMessage(3);
				return;
			}

			// Without a connection, only message 4 is shown. Otherwise the dialog opens here and
			// the handler dismisses it on whichever message the thread posts.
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

							// Describes the acting user, device and title for the add, update and
							// send calls.
							String userXml = "<root>";
							userXml += "<userguid>"
									+ SpUtils.getString(XYJActivity.this,
											"adGuid", "") + "</userguid>";

							userXml += "<username>"
									+ xmlText(SpUtils.getString(XYJActivity.this,
											"displayName", "")) + "</username>";

							userXml += "<devicename>" + Constants.mobileName
									+ "</devicename>";

							userXml += "<title>"
									+ xmlText(et_title.getText().toString()) + "</title>";

							userXml += "</root>";

							String strGuid;
							// Update when editing an existing entry or when an earlier save
							// produced a draft guid; otherwise add a new note, whose returned guid
							// is then sent.
							if (modifymodel
									|| (strCaoGaoGuid != null && !strCaoGaoGuid
											.equals("")))
								strGuid = PostInfoFactory.UpdateNotePaper(
										postInfo, userXml);
							else
								strGuid = PostInfoFactory.AddNotePaper(
										postInfo, userXml);

							// anyType or 0 from add or update posts message 2 (save failed). A
							// null or empty guid posts no message.
							if (!"anyType".equals(strGuid)
									&& !"0".equals(strGuid)) {
								if (strGuid != null && !strGuid.equals("")) {
									// A send result of 1 posts message 1, which finishes the
									// screen. anyType or 0 posts message 3. Other non-empty values
									// post nothing.
									String result = PostInfoFactory.SendNotePaper(
											XYJActivity.this, strGuid, userXml);
									if ("anyType".equals(result))
										handler.sendEmptyMessage(3);
									else if (result != null && !result.equals("")) {
										if ("0".equals(result)) {
											handler.sendEmptyMessage(3);
										} else if ("1".equals(result)) {

											handler.sendEmptyMessage(1);

											// When editing under header 修改便笺, InboxActivity's
											// static handler is told to refresh, with obj 0.
											if (tv_tip.getText().toString()
													.equals("修改便笺")) {

												Message msg = new Message();
												msg.what = InboxActivity.REFRESH;
												msg.obj = 0;
												InboxActivity.InboxActivity_EntityActivity.handler
														.sendMessage(msg);

											}

										}
									}
								}

							} else {
								handler.sendEmptyMessage(2);
							}

						} catch (Exception e) {
							handler.sendEmptyMessage(3);
							e.printStackTrace();
						}
					}

				}).start();
			} else {
				handler.sendEmptyMessage(4);
			}
		}
	}

	/**
	 * Saves the note as a draft without sending it. On success, every attachment in MyApp is
	 * replaced by a copy whose guid is the returned value. parpareData then skips re-uploading
	 * those files, and in edit mode the delete button removes them through the server.
	 */
	protected void saveMess() {

		// 判断是否为空
		if (checkForm()) {
			// 准备数据
			try {
				parpareData();
			} catch (IOException e1) {
				e1.printStackTrace();
				handler.sendEmptyMessage(2);
				return;
			}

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

							String userXml = "<root>";
							userXml += "<userguid>"
									+ SpUtils.getString(XYJActivity.this,
											"adGuid", "") + "</userguid>";

							userXml += "<username>"
									+ xmlText(SpUtils.getString(XYJActivity.this,
											"displayName", "")) + "</username>";

							userXml += "<devicename>" + Constants.mobileName
									+ "</devicename>";

							userXml += "<title>"
									+ xmlText(et_title.getText().toString()) + "</title>";

							userXml += "</root>";

							String result;
							if (modifymodel
									|| (strCaoGaoGuid != null && !strCaoGaoGuid
											.equals("")))
								result = PostInfoFactory.UpdateNotePaper(
										postInfo, userXml);
							else {

								result = PostInfoFactory.AddNotePaper(postInfo,
										userXml);
								// Only a usable add result is kept, so a failed first save adds
								// again next time instead of updating.
								if (!"anyType".equals(result) && !"0".equals(result))
									strCaoGaoGuid = result;
							}

							if (!"anyType".equals(result)
									&& !"0".equals(result)) {
								if (result != null && !result.equals("")) {
									IsSave = true;
									// Each attachment is re-added as a copy carrying the save
									// result as its guid. For example, a new local file with no
									// guid gets the returned draft guid.
									List<Attachment> attachments = myApp
											.getAttachmentList();
									myApp.removeAllAttachment();
									for (Attachment temp : attachments) {
										Attachment at = new Attachment();
										at.setAttachmentList(temp
												.getAttachmentList());
										at.setAttFileExt(temp.getAttFileExt());
										at.setAttFileLengthString(temp
												.getAttFileLengthString());
										at.setAttFileNameString(temp
												.getAttFileNameString());
										at.setAttGuidString(result);
										at.setAttUrl(temp.getAttUrl());
										myApp.addAttachment(at);
									}
									handler.sendEmptyMessage(0);
								}

							} else {
								handler.sendEmptyMessage(2);
							}

						} catch (Exception e) {
							handler.sendEmptyMessage(2);
							e.printStackTrace();
						}
					}

				}).start();
			} else {
				handler.sendEmptyMessage(4);
			}
		}
	}

	// 准备数据
	private void parpareData() throws IOException {
		// Builds postInfo from the form, receivers and attachments. Precondition: userList holds
		// at least one receiver, which checkForm ensures, because each joined string has its
		// trailing ';' cut off with substring.
		String receivers = "";
		String receiverIds = "";
		String receiverSysFlags = "";
		String receiverServerFlags = "";

		// Null becomes empty so that xmlText, through String.valueOf, does not write the text
		// 'null' into returnguid.
		if (isEmpty(strReturnguid))
			strReturnguid = "";

		if (isEmpty(username))
			username = SpUtils.getString(this, "displayName", "");

		if (isEmpty(adGuid))
			adGuid = SpUtils.getString(this, "adGuid", "");

		if (isEmpty(exchangeId))
			exchangeId = SpUtils.getString(this, "exchangeId", "");

		// 收件人ID
		if (userList != null) {
			// Each field is joined with a trailing ';'. Users A and B give 'A;B;', which becomes
			// 'A;B' after trimming, the same format initData splits.
			for (User u : userList) {
				receivers += u.getDisplayName() + ";";
				receiverIds += u.getAdGuid() + ";";
				receiverSysFlags += u.getSysflag() + ";";
				receiverServerFlags += u.getExchangeID() + ";";
			}
		}
		// 去掉最后一个;号
		receivers = receivers.substring(0, receivers.length() - 1);
		receiverIds = receiverIds.substring(0, receiverIds.length() - 1);
		receiverSysFlags = receiverSysFlags.substring(0,
				receiverSysFlags.length() - 1);
		receiverServerFlags = receiverServerFlags.substring(0,
				receiverServerFlags.length() - 1);

		// 封装postInfo内容
		/**
		 * 封装附件的内容，把内存中的附件内容，封装成字符串形式，之后放到postInfo这个字符串中
		 */

		String attachStr = "";
		// 封装附加的XML
		if (myApp.getAttachmentList().size() != 0) {
			for (Attachment attachlocal : myApp.getAttachmentList()) {
				// Attachments with a guid already exist on the server and are skipped; only local
				// files are read and embedded.
				if (attachlocal.getAttGuidString() != null
						&& !"".equals(attachlocal.getAttGuidString())) {
					continue;
				}
				FileInputStream fis = new FileInputStream(
						attachlocal.getAttUrl());
				// Reads the whole file into memory while counting bytes, then embeds it
				// Base64-encoded with its name and byte length. For example, a 2,500-byte file is
				// read as 1024 + 1024 + 452 and sent with FileLength 2500.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count = 0;
				int length = 0;
				while ((count = fis.read(buffer)) >= 0) {
					length += count;
					baos.write(buffer, 0, count);
				}
				fis.close();
				String uploadBuffer = new String(Base64.encode(baos
						.toByteArray()));
				attachStr += "<Attachment>" + "<FileName>"
						+ xmlText(attachlocal.getAttFileNameString()) + "</FileName>"
						+ "<FileLength>" + length + "</FileLength>"
						+ "<ContentType>" + "</ContentType>" + "<FileData>"
						+ uploadBuffer + "</FileData>" + "</Attachment>";

			}
		}

		// A new note with no draft guid gets the full mail, including returnguid. Otherwise the
		// Guid element picks the target: the draft guid, else the inbox detail's guid. In forward
		// mode it is always the A_DBJ guid, sent with that entry's original HTML content.
		if (!modifymodel
				&& (strCaoGaoGuid == null || strCaoGaoGuid.equals(""))) {

			postInfo = "<Mail>"
					+ "<dispatchPerson>"
					+ xmlText(username)
					+ "</dispatchPerson>"
					+ "<dispatchPersonGuid>"
					+ xmlText(adGuid)
					+ "</dispatchPersonGuid>"
					+ "<Title>"
					+ xmlText(et_title.getText().toString())
					+ "</Title>"
					+ "<Content><![CDATA["
					+ cdataText(et_content.getText().toString())
					+ "]]></Content>"
					+ "<zsOrg>"
					+ xmlText(receivers)
					+ "</zsOrg>"
					+ "<zsOrgAdGuid>"
					+ xmlText(receiverIds)
					+ "</zsOrgAdGuid>"
					+ "<sysflag>"
					+ xmlText(receiverSysFlags)
					+ "</sysflag>"
					+ "<serverflag>"
					+ xmlText(receiverServerFlags)
					+ "</serverflag>"
					+ "<returnguid>"
					+ xmlText(strReturnguid)
					+ "</returnguid>"
					+ "<AttachmentList>"
					+ attachStr
					+ "</AttachmentList>"
					+ "<dbName>"
					+ xmlText(exchangeId)
					+ "</dbName>"
					+ "<filecode></filecode><filesort></filesort><isrollback></isrollback><issign>0</issign></Mail>";
		} else {

			// The update XML differs from the new-note XML only by its leading Guid element and by
			// leaving out returnguid.
			if (!IsZf) {
				if (strCaoGaoGuid != null && !strCaoGaoGuid.equals(""))
					postInfo = "<Mail><Guid>"
							+ xmlText(strCaoGaoGuid)
							+ "</Guid>"
							+ "<dispatchPerson>"
							+ xmlText(username)
							+ "</dispatchPerson>"
							+ "<dispatchPersonGuid>"
							+ xmlText(adGuid)
							+ "</dispatchPersonGuid>"
							+ "<Title>"
							+ xmlText(et_title.getText().toString())
							+ "</Title>"
							+ "<Content><![CDATA["
							+ cdataText(et_content.getText().toString())
							+ "]]></Content>"
							+ "<zsOrg>"
							+ xmlText(receivers)
							+ "</zsOrg>"
							+ "<zsOrgAdGuid>"
							+ xmlText(receiverIds)
							+ "</zsOrgAdGuid>"
							+ "<sysflag>"
							+ xmlText(receiverSysFlags)
							+ "</sysflag>"
							+ "<serverflag>"
							+ xmlText(receiverServerFlags)
							+ "</serverflag>"
							+ "<AttachmentList>"
							+ attachStr
							+ "</AttachmentList>"
							+ "<dbName>"
							+ xmlText(exchangeId)
							+ "</dbName>"
							+ "<filecode></filecode><filesort></filesort><isrollback></isrollback><issign>0</issign></Mail>";
				else
					postInfo = "<Mail><Guid>"
							+ xmlText(detail.getGuid())
							+ "</Guid>"
							+ "<dispatchPerson>"
							+ xmlText(username)
							+ "</dispatchPerson>"
							+ "<dispatchPersonGuid>"
							+ xmlText(adGuid)
							+ "</dispatchPersonGuid>"
							+ "<Title>"
							+ xmlText(et_title.getText().toString())
							+ "</Title>"
							+ "<Content><![CDATA["
							+ cdataText(et_content.getText().toString())
							+ "]]></Content>"
							+ "<zsOrg>"
							+ xmlText(receivers)
							+ "</zsOrg>"
							+ "<zsOrgAdGuid>"
							+ xmlText(receiverIds)
							+ "</zsOrgAdGuid>"
							+ "<sysflag>"
							+ xmlText(receiverSysFlags)
							+ "</sysflag>"
							+ "<serverflag>"
							+ xmlText(receiverServerFlags)
							+ "</serverflag>"
							+ "<AttachmentList>"
							+ attachStr
							+ "</AttachmentList>"
							+ "<dbName>"
							+ xmlText(exchangeId)
							+ "</dbName>"
							+ "<filecode></filecode><filesort></filesort><isrollback></isrollback><issign>0</issign></Mail>";
			}

			else
				postInfo = "<Mail><Guid>"
						+ xmlText(a_dbj.getGuid())
						+ "</Guid>"
						+ "<dispatchPerson>"
						+ xmlText(username)
						+ "</dispatchPerson>"
						+ "<dispatchPersonGuid>"
						+ xmlText(adGuid)
						+ "</dispatchPersonGuid>"
						+ "<Title>"
						+ xmlText(et_title.getText().toString())
						+ "</Title>"
						+ "<Content><![CDATA["
						+ cdataText(strContent)
						+ "]]></Content>"
						+ "<zsOrg>"
						+ xmlText(receivers)
						+ "</zsOrg>"
						+ "<zsOrgAdGuid>"
						+ xmlText(receiverIds)
						+ "</zsOrgAdGuid>"
						+ "<sysflag>"
						+ xmlText(receiverSysFlags)
						+ "</sysflag>"
						+ "<serverflag>"
						+ xmlText(receiverServerFlags)
						+ "</serverflag>"
						+ "<AttachmentList>"
						+ attachStr
						+ "</AttachmentList>"
						+ "<dbName>"
						+ xmlText(exchangeId)
						+ "</dbName>"
						+ "<filecode></filecode><filesort></filesort><isrollback></isrollback><issign>0</issign></Mail>";

		}
	}

	/**
	 * An empty title is replaced with the display name followed by 的发送件 before the checks. Returns
	 * true only with at least one receiver and a non-empty title; otherwise a toast names what is
	 * missing.
	 */
	private boolean checkForm() {
		boolean valid = false;
		if (isEmpty(et_title.getText().toString())) {
			et_title.setText(SpUtils.getString(XYJActivity.this, "displayName",
					"") + "的发送件");
		}
		if (userList == null || userList.size() == 0) {
			Toast.makeText(this, "请选择收件人", Toast.LENGTH_SHORT).show();
		} else if (isEmpty(et_title.getText().toString())) {
			Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}

		return valid;

	}

	// 判断是否为空
	public static boolean isEmpty(String s) {
		return (s == null) || s.equals("");
	}

	// XML文本转义
	private static String xmlText(String s) {
		// Escapes markup characters for element text, so 'A&B' becomes 'A&amp;B'. Null becomes the
		// text 'null' through String.valueOf.
		return TextUtils.htmlEncode(String.valueOf(s));
	}

	// CDATA内容中的结束符拆分
	private static String cdataText(String s) {
		// Splits every ]]> so the content cannot close its CDATA section early. 'a]]>b' becomes
		// 'a]]]]><![CDATA[>b', which parses back to the original text.
		return String.valueOf(s).replace("]]>", "]]]]><![CDATA[>");
	}

	/**
	 * gridview适配器
	 */
	class GridviewAdapter extends BaseAdapter {

		/**
		 * Renders userList directly, so the adapter must only be created once userList is
		 * non-null, because getCount dereferences it.
		 */
		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				view = View.inflate(XYJActivity.this,
						R.layout.gridview_selr_item, null);
			} else {
				view = convertView;
			}
			RelativeLayout rl_container = (RelativeLayout) view
					.findViewById(R.id.rl_container);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			String displayname = userList.get(position).getDisplayName();
			tv_name.setText(displayname);

			// The tag holds the position at bind time. Tapping a receiver removes that index from
			// userList and redraws the grid, which is how receivers are removed.
			rl_container.setTag(position);
			rl_container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int position = Integer.parseInt(view.getTag().toString());
					userList.remove(position);
					gridviewAdapter.notifyDataSetChanged();
				}
			});
			return view;
		}

	}

	/**
	 * attachment适配器
	 */
	class AttachmentAdapter extends BaseAdapter {

		/**
		 * Reads MyApp's shared attachment list on every call, so any code that changes that list
		 * must call notifyDataSetChanged.
		 */
		@Override
		public int getCount() {
			return myApp.getAttachmentList().size();
		}

		@Override
		public Object getItem(int position) {
			return myApp.getAttachmentList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// index and attach are captured per bind for the delete button's listener.
			final int index = position;
			final Attachment attach = myApp.getAttachmentList().get(position);
			final AttachHolder holder;
			if (convertView == null) {
				view = View.inflate(XYJActivity.this,
						R.layout.attachment_item, null);
				holder = new AttachHolder();
				holder.et_attachname = (EditText) view
						.findViewById(R.id.et_attachname);
				holder.ibtn_delete = (ImageButton) view
						.findViewById(R.id.ibtn_delete);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (AttachHolder) view.getTag();
			}

			holder.et_attachname.setText(attach.getAttFileNameString());

			holder.ibtn_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// In edit mode, an attachment with a null guid exists only locally and is
					// removed at once. One with a guid is deleted on the server and removed later,
					// by handler message 8. Outside edit mode, removal is always local.
					if (modifymodel) {

						if (attach.getAttGuidString() == null) {
							myApp.removeAttachment(index);
							attachAdapter.notifyDataSetChanged();
						} else {
							DeleteAttachmentByBlobGuid(attach
									.getAttGuidString());
						}

						// Holds the index that handler message 8 removes from MyApp's list.
						deletePosition = index;
					} else {
						myApp.removeAttachment(index);
						attachAdapter.notifyDataSetChanged();
					}

				}
			});
			return view;
		}

	}

	/**
	 * Caches row views in the row's tag so recycled rows skip findViewById.
	 */
	class AttachHolder {

		EditText et_attachname;
		ImageButton ibtn_delete;
	}

	// 服务端删除成功后要从列表中移除的附件位置
	private int deletePosition;

	/**
	 * Handles file picker results under request code 31. Each path is sized. A file over 3 MB
	 * (3,145,728 bytes) stops processing with a toast, leaving earlier files from the same pick
	 * already added.
	 */
	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		super.onActivityResult(requestcode, resultcode, data);

		switch (requestcode) {
		case 31:
			Bundle bundle = data.getBundleExtra("PATHBUNDLE");
			ArrayList<String> filePathList = bundle
					.getStringArrayList("PATHARRAY");// 得到选择文件的路径列表。
			// 文件大小验证
			if (filePathList == null || filePathList.size() == 0) {

			} else {
				for (String path : filePathList) {
					File file = new File(path);
					int fileLen = 0;
					try {
						FileInputStream fis = new FileInputStream(file);
						// available() serves as the file size. A file that fails to open keeps
						// size 0 and is still added.
						fileLen = fis.available();
						fis.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (fileLen > 1024 * 1024 * 3) {
						Toast.makeText(
								XYJActivity.this,
								"移动办公 还不支持大文件上传，所选文件大小不能超过3M,请重新选择",
								Toast.LENGTH_SHORT).show();
						return;
					}
					Attachment attachment = new Attachment();
					// The name is the last path segment, so /sdcard/a/report.doc gives report.doc.
					String fileName = path.substring(path.lastIndexOf("/") + 1);
					attachment.setAttUrl(path);
					attachment.setAttFileNameString(fileName);
					myApp.addAttachment(attachment);
				}
			}
			if (attachAdapter == null) {
				attachAdapter = new AttachmentAdapter();
			} else {
				attachAdapter.notifyDataSetChanged();
			}
			listview_attachment.setAdapter(attachAdapter);
			break;
		}
	}

	/**
	 * Deletes an attachment on the server by its guid on a worker thread. anyType or an exception
	 * posts message 7. Any other non-empty result posts message 8, which removes deletePosition
	 * locally.
	 */
	public void DeleteAttachmentByBlobGuid(final String blobGuid) {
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

						String result = PostInfoFactory
								.DeleteAttachmentByBlobGuid(blobGuid,
										XYJActivity.this);
						if ("anyType".equals(result)) {
							handler.sendEmptyMessage(7);
						} else if (result != null && !result.equals("")) {
							handler.sendEmptyMessage(8);
						}

					} catch (Exception e) {
						handler.sendEmptyMessage(7);
						e.printStackTrace();
					}
				}

			}).start();
		} else {
			handler.sendEmptyMessage(4);
		}

	}

	/**
	 * Bound to the UI thread, so worker threads use it to dismiss the progress dialog and show
	 * results. Codes: 0 saved, 1 sent and finish, 2 save failed, 3 send failed, 4 no network, 6
	 * fetch failed, 7 and 8 attachment delete failed or succeeded.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null)
				progressDialog.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(XYJActivity.this, "已成功保存到草稿箱",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// A successful send clears the shared attachment and user state before finishing.
				myApp.removeAllAttachment();
				myApp.removeAllUser();
				Toast.makeText(XYJActivity.this, "发送成功", Toast.LENGTH_SHORT)
						.show();

				finish();
				break;
			case 2:
				Toast.makeText(XYJActivity.this, "保存失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				Toast.makeText(XYJActivity.this, "发送失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:
				Toast.makeText(XYJActivity.this, "网络异常,请重新操作",
						Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(XYJActivity.this, "获取失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 7:
				Toast.makeText(XYJActivity.this, "删除失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 8:
				Toast.makeText(XYJActivity.this, "删除成功", Toast.LENGTH_SHORT)
						.show();
				myApp.removeAttachment(deletePosition);
				attachAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onRestart() {

		super.onRestart();

		// Merges the picker's selection only when this screen opened the picker and
		// Constants.IsOkSelectPerson is set. Both flags are reset so a later restart does not
		// merge again. Users already present by adGuid are skipped.
		if (IsTJR && Constants.IsOkSelectPerson) {

			Constants.IsOkSelectPerson = false;
			IsTJR = false;
			if (userList != null) {

				for (User u : myApp.getSelectedUsers()) {

					int sameGuidCount = 0;
					for (User uAll : userList) {

						if (u.getAdGuid().equals(uAll.getAdGuid()))
							sameGuidCount++;

					}

					if (sameGuidCount == 0)
						userList.add(u);
				}
			} else {
				userList = myApp.getSelectedUsers();
			}

			if (userList == null || userList.size() == 0) {

			} else {

				// Binds the same adapter once per receiver; the first pass creates it if it is
				// absent.
				for (int i = 0; i < userList.size(); i++) {
					if (gridviewAdapter == null) {
						gridviewAdapter = new GridviewAdapter();
					} else {
						gridviewAdapter.notifyDataSetChanged();
					}
					gridview.setAdapter(gridviewAdapter);
				}
			}
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Clears MyApp's shared attachments, users and stored entries so the next opening of this
		// screen, which reads them in initUI, starts fresh.
		myApp.removeAllAttachment();
		myApp.removeAllUser();
		myApp.setInboxDetail(null);
		myApp.setADBJDetail(null);
	}

	/**
	 * The back key repeats the top-bar back button's forward-mode delete of the unsaved A_DBJ
	 * entry, then finishes. Unlike that button, it never opens ViewFileActivity. Other keys get
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (IsZf && !IsSave) {
				String userXml = "<root>";
				userXml += "<userguid>" + xmlText(SpUtils.getString(this, "adGuid", ""))
						+ "</userguid>";

				userXml += "<username>"
						+ xmlText(SpUtils.getString(this, "displayName", ""))
						+ "</username>";

				userXml += "<devicename>" + Constants.mobileName
						+ "</devicename>";

				userXml += "<title>" + xmlText(a_dbj.getTitle()) + "</title>";

				userXml += "</root>";

				InboxDetailFactory.DeleteMyNotePaperByGuid(a_dbj.getGuid(),
						exchangeId, adGuid, userXml);
			}

			finish();
		} else
			flag = super.onKeyDown(keyCode, event);

		return flag;
	}

}
