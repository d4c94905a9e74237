/*
 * Shows the folders and files of one network disk for the user and disk ids passed in the starting
 * Intent, and lets the user open folders, go back up, create folders, upload picked files, and
 * delete or download entries. Each network call runs on a plain background thread, sends a form of
 * name/value pairs through HttpDick.GetDickMethod, and reports back to the UI thread through the
 * numbered messages of the shared handler. The listData list feeds the adapter, and the listPid
 * stack records the folders that have been opened. The root listing must finish first, because
 * only its handler messages (1 or 2) create the adapter that later refreshes, menus and clicks
 * use.
 */
package fenlerix.jhoa.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenlerix.jhoa.adapter.DiskFileAdapter;
import fenlerix.jhoa.andfilemanage.tools.AndFileManage;
import fenlerix.jhoa.bean.DiskFileBean;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.HttpDick;
import fenlerix.jhoa.utils.HttpDiskUpLoadFile;
import fenlerix.jhoa.utils.HubBeanUtil;
import fenlerix.jhoa.utils.NetworkUtils;
import fenlerix.jhoa.widget.CustomProgressDialog;

/**
 * Inherits createPath and downloadDiskFile from DownLoadAct, and handles the top-bar and
 * bottom-bar buttons itself through onClick.
 */
public class DiskFileActivity extends DownLoadAct implements View.OnClickListener {

	private LinearLayout linBack, linDiskBack, linCreateFile, linUpFile;
	private ListView listDiskFile;
	private String uid, diskId;
	/**
	 * Created by handler cases 1 and 2 and reused afterwards; cases 3 and 5 call it without a null
	 * check.
	 */
	private DiskFileAdapter disFileAdapter;
	private CustomProgressDialog progressDialogLogIn = null; // 查询数据进度条
	/**
	 * Entries of the folder on screen, in adapter order, so a list position from a click can be
	 * used as an index here.
	 */
	private List<DiskFileBean> listData;
	/**
	 * Stack of opened folders, each stored as "pid,id" of the folder bean; empty means the root
	 * (pid "0") is on screen.
	 */
	private List<String> listPid;
	/**
	 * Paths picked for upload, refilled from each picker result before UpFile reads them.
	 */
	private List<String> listFilePath;
	private ImageView image_back;
	private AlertDialog alertDialog;

	/**
	 * Shows the progress dialog before starting the root load, so the user sees loading until the
	 * handler gets message 1 or 2.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diskfile);
		progressDialogLogIn = CustomProgressDialog.createDialog(this);
		progressDialogLogIn.setMessage("正在加载数据,请稍后...");
		progressDialogLogIn.setCancelable(true);
		progressDialogLogIn.show();
		uid = getIntent().getStringExtra("uid");
		diskId = getIntent().getStringExtra("disk_id");
		InitView();
		Thread thread = new Thread(new LoadRootFilesTask());
		thread.start();
	}

	/**
	 * Makes the three lists before any listener can fire, since the click handlers and loaders
	 * read them right away.
	 */
	private void InitView() {
		listData = new ArrayList<DiskFileBean>();
		listPid = new ArrayList<String>();
		listFilePath = new ArrayList<String>();
		linBack = (LinearLayout) findViewById(R.id.LinTopBack);
		linBack.setOnClickListener(this);
		listDiskFile = (ListView) findViewById(R.id.listviewDiskFile);
		listDiskFile.setOnItemClickListener(onItemLister);
		listDiskFile.setOnItemLongClickListener(mOnItemLongClickListener);
		linDiskBack = (LinearLayout) findViewById(R.id.linBottomDiskBack);
		linDiskBack.setOnClickListener(this);
		image_back = (ImageView) findViewById(R.id.diskBack);
		linCreateFile = (LinearLayout) findViewById(R.id.linBottomCreateFile);
		linCreateFile.setOnClickListener(this);
		linUpFile = (LinearLayout) findViewById(R.id.linBottomUpFile);
		linUpFile.setOnClickListener(this);
	}

	/**
	 * The bottom back button works only when listPid is non-empty, so at the root it does nothing.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.LinTopBack:
			finish();
			break;
		case R.id.linBottomDiskBack:
			if (listPid.size() != 0) {
				progressDialogLogIn.setMessage("正在加载数据,请稍后...");
				progressDialogLogIn.setCancelable(true);
				progressDialogLogIn.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (listData.size() > 0) {
							listData.clear();
						}
						// Pops the top folder and loads its pid, which is the parent of the folder
						// being left. For example, opening a folder with pid "0" and id "17"
						// pushed "0,17"; back pops it and reloads pid "0", the root.
						String fatherPid = listPid.get(listPid.size() - 1);
						listPid.remove(listPid.size() - 1);
						String[] pidAndId = fatherPid.split(",");
						// Uses the activity's diskId, while opening a folder uses the bean's own
						// disk id.
						GetDiskFile(pidAndId[0], diskId, "1", "");
					}
				}).start();
			}
			break;
		case R.id.linBottomCreateFile:
			CreateFile();
			break;
		case R.id.linBottomUpFile:
			// The picked paths come back through onActivityResult under request code 31.
			AndFileManage andFileManage = new AndFileManage(this);
			andFileManage.startOpenActivity();
			break;
		}
	}

	/**
	 * 长按弹出删除/下载菜单
	 */
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		// Folders get only the delete entry, and files get delete and download, so a download is
		// never offered for a folder.
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			final DiskFileBean disFileBean = (DiskFileBean) disFileAdapter
					.getItem(position);
			String[] menuItems;
			if (disFileBean.GetextType().equals("folder")) {
				menuItems = new String[] { "删除" };
			} else {
				menuItems = new String[] { "删除", "下载" };
			}
			showOperationMenu(menuItems, position, view);
			return true;
		}

	};

	/**
	 * Reads the bean once here, so the delete and download paths below work on the entry that was
	 * long-clicked.
	 */
	private void showOperationMenu(final String[] menuItems, int position, View view) {
		final int pos = position;
		final DiskFileBean disBean = (DiskFileBean) disFileAdapter
				.getItem(position);
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("请选择操作")
				// 设置对话框的标题
				.setIcon(R.drawable.i03_2)
				.setItems(menuItems, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (menuItems[which] == "删除") {
							progressDialogLogIn.setMessage("正在删除,请稍后...");
							progressDialogLogIn.setCancelable(true);
							progressDialogLogIn.show();
							new Thread(new Runnable() {
								@Override
								public void run() {
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("uid",
											uid));
									params.add(new BasicNameValuePair(
											"disk_id", diskId));
									// The server takes folder ids and document ids under different
									// keys, so the bean's ext_type picks the key.
									if (disBean.GetextType().equals("folder")) {
										params.add(new BasicNameValuePair(
												"folder_ids", disBean.GetId()));
									} else {
										params.add(new BasicNameValuePair(
												"doc_ids", disBean.GetId()));
									}
									params.add(new BasicNameValuePair("type",
											"2"));
									String str = HttpDick.GetDickMethod(params,
											"delete");
									// HttpDick gives back "" or "anytype" when there is no usable
									// reply; both are treated as a failed delete.
									if (!str.equals("") && !str.equals("anytype")) {
										JSONObject objCode;
										try {
											objCode = new JSONObject(str);
											if (objCode.getString("code")
													.equals("0000")) {
												// Removes the row by its list position, then message
												// 3 redraws the list and message 4 shows the result
												// toast.
												listData.remove(pos);
												handler.sendEmptyMessage(3);
												Message msg = new Message();
												msg.what = 4;
												msg.obj = "删除成功";
												handler.sendMessage(msg);
											} else {
												Message msg = new Message();
												msg.what = 4;
												msg.obj = "删除失败";
												handler.sendMessage(msg);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									} else {
										Message msg = new Message();
										msg.what = 4;
										msg.obj = "删除失败";
										handler.sendMessage(msg);
									}
								}
							}).start();
						} else if (menuItems[which] == "下载") {
							progressDialogLogIn.setMessage("正在下载文件,请稍后...");
							progressDialogLogIn.setCancelable(true);
							progressDialogLogIn.show();
							// The download URL is built by hand: uid is URL-encoded as UTF-8, and
							// the entry's uuid, not its id, is the id parameter.
							String servletUrl = "http://" + Constants.HOST_AD + "/rcservice/filedownlload";
							String type = "file";
							String uUid = disBean.GetUuid();
							// Joins name and ext_type, so an entry named "report" with ext_type
							// "pdf" is saved as "report.pdf".
							String fileName = disBean.GetName() + "."
									+ disBean.GetextType();
							String codeUid = "";
							try {
								codeUid = URLEncoder.encode(uid, "utf-8");
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
							final String newurl = servletUrl + "?uid="
									+ codeUid + "&type=" + type + "&id="
									+ uUid;
							// The download starts only when external storage is mounted and the
							// network is connected.
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								final String root = Environment
										.getExternalStorageDirectory()
										.getAbsolutePath();
								if (NetworkUtils.isConnected(DiskFileActivity.this)) {
									new Thread() {
										@Override
										public void run() {
											createPath(root
													+ "/jhoaMobile/temp/");
											// Creates the temp folder under external storage
											// first, then downloads into it with the name built
											// above.
											int i = downloadDiskFile(
													newurl,
													root + "/jhoaMobile/temp/",
													fileName);
											// Only a result of 1 is reported to the user, through
											// message 4 with the folder where the file was saved.
											if (i == 1) {
												Message msg = new Message();
												msg.what = 4;
												msg.obj = "下载完成,文件已存放在"
														+ root
														+ "/jhoaMobile/temp/目录下";
												handler.sendMessage(msg);
											}
										}
									}.start();
								}
							}
						}
					}
				})
				// 设置一个NegativeButton
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * 加载根目录文件列表
	 */
	private class LoadRootFilesTask implements Runnable {
		/**
		 * Lists the root folder (pid "0") on the first page, with an empty page size, and appends
		 * each parsed entry to listData.
		 */
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("uid", uid));
			params.add(new BasicNameValuePair("pid", "0"));
			params.add(new BasicNameValuePair("disk_id", diskId));
			params.add(new BasicNameValuePair("index", "1"));
			params.add(new BasicNameValuePair("pageSize", ""));
			String str = HttpDick.GetDickMethod(params, "getFileListByPage");
			if (!str.equals("") && !str.equals("anytype")) {
				JSONArray jsonArray;
				try {
					jsonArray = new JSONObject(str).getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject fileJson = (JSONObject) jsonArray.get(i);
						DiskFileBean diskFile = new DiskFileBean();
						diskFile.SetId(fileJson.getString("id"));
						diskFile.SetDiskPermit(fileJson
								.getString("disk_permit"));
						diskFile.SetName(fileJson.getString("name"));
						diskFile.SetextType(fileJson.getString("ext_type"));
						diskFile.SetUpTime(fileJson.getString("up_time"));
						diskFile.SetPid(fileJson.getString("pid"));
						diskFile.SetUuid(fileJson.getString("uuid"));
						diskFile.SetDiskId(fileJson.getString("disk_id"));
						diskFile.SetSize(fileJson.getString("size"));
						// Files carry an md5 and folders carry a path, so only the key that
						// matches ext_type is read.
						if (!diskFile.GetextType().equals("folder")) {
							diskFile.SetMd5(fileJson.getString("md5"));
						} else {
							diskFile.SetpPath(fileJson.getString("path"));
						}
						listData.add(diskFile);
					}
					// Message 1 builds the adapter for the first time.
					handler.sendEmptyMessage(1);
				} catch (JSONException e) {
					// A missing key makes getString throw, so entries parsed before the bad one
					// stay in listData and message 2 still shows them.
					handler.sendEmptyMessage(2);
					e.printStackTrace();
				}
			} else {
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * 展开文件夹
	 */
	private AdapterView.OnItemClickListener onItemLister = new AdapterView.OnItemClickListener() {
		// Clicks on files do nothing here; only folders are opened.
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int postion, long id) {
			final DiskFileBean diskFileBean = (DiskFileBean) disFileAdapter
					.getItem(postion);
			if (diskFileBean.GetextType().equals("folder")) {
				image_back.setBackgroundResource(R.drawable.diskfileblck);
				// Pushes the folder before loading it, so back can later return to its pid and
				// create/upload can use its id.
				listPid.add(diskFileBean.GetPid() + "," + diskFileBean.GetId());
				progressDialogLogIn.setMessage("正在加载数据,请稍后...");
				progressDialogLogIn.setCancelable(true);
				progressDialogLogIn.show();
				// 开启线程
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (listData.size() > 0) {
							listData.clear();
						}
						// Loads the clicked folder's children by using its id as the pid. The list
						// is cleared first so only the new folder's entries are shown.
						GetDiskFile(diskFileBean.GetId(),
								diskFileBean.GetDiskId(), "1", "");
					}
				}).start();
			}
		}
	};

	/**
	 * 异步加载文件夹
	 * 
	 * @param pid
	 */
	private void GetDiskFile(String pid, String disk_id, String index,
			String pageSize) {
		// Same request and parsing as the root load, but ends with message 3, which refreshes the
		// adapter that already exists.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("pid", pid));
		params.add(new BasicNameValuePair("disk_id", disk_id));
		params.add(new BasicNameValuePair("index", index));
		params.add(new BasicNameValuePair("pageSize", pageSize));
		String str = HttpDick.GetDickMethod(params, "getFileListByPage");
		if (!str.equals("") && !str.equals("anytype")) {
			JSONArray jsonArray;
			try {
				jsonArray = new JSONObject(str).getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject fileJson = (JSONObject) jsonArray.get(i);
					DiskFileBean diskFile = new DiskFileBean();
					diskFile.SetId(fileJson.getString("id"));
					diskFile.SetDiskPermit(fileJson.getString("disk_permit"));
					diskFile.SetName(fileJson.getString("name"));
					diskFile.SetextType(fileJson.getString("ext_type"));
					diskFile.SetUpTime(fileJson.getString("up_time"));
					diskFile.SetPid(fileJson.getString("pid"));
					diskFile.SetUuid(fileJson.getString("uuid"));
					diskFile.SetDiskId(fileJson.getString("disk_id"));
					diskFile.SetSize(fileJson.getString("size"));
					if (!diskFile.GetextType().equals("folder")) {
						diskFile.SetMd5(fileJson.getString("md5"));
					} else {
						diskFile.SetpPath(fileJson.getString("path"));
					}
					listData.add(diskFile);
				}
				// 填充数据
				handler.sendEmptyMessage(3);
			} catch (JSONException e) {
				handler.sendEmptyMessage(2);
				e.printStackTrace();
			}
		} else {
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Builds the new-folder dialog from a custom layout; the positive button checks the name and
	 * then creates the folder on a background thread.
	 */
	private void CreateFile() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.activity_createfiledialog,
				(ViewGroup) findViewById(R.id.dialog));
		TextView textTheme = (TextView) layout.findViewById(R.id.dialogtitle);
		textTheme.setText("请输入文件名");
		final EditText editCreateFile = (EditText) layout
				.findViewById(R.id.fileName);
		alertDialog = new AlertDialog.Builder(this)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A name made only of blanks is rejected. Any other name is sent exactly
						// as typed, blanks included.
						if (HubBeanUtil.replaceBlank(
								editCreateFile.getText().toString()).equals("")) {
							Toast.makeText(DiskFileActivity.this, "文件名不能为空",
									Toast.LENGTH_SHORT).show();
						} else {
							progressDialogLogIn.setMessage("正在创建文件夹,请稍后...");
							// This dialog can't be cancelled, unlike the loading ones, so it stays
							// until the handler's message 3 or 4 arrives.
							progressDialogLogIn.setCancelable(false);
							progressDialogLogIn.show();
							new Thread(new Runnable() {
								@Override
								public void run() {
									// The new folder goes under the id part of the top listPid
									// entry, or under "0" at the root. For example, "0,17" on top
									// gives parent "17".
									String parentId = "";
									if (listPid.size() > 0) {
										parentId = listPid.get(listPid.size() - 1)
												.split(",")[1];
									} else {
										parentId = "0";
									}
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("uid",
											uid));
									params.add(new BasicNameValuePair("pid",
											parentId));
									params.add(new BasicNameValuePair(
											"disk_id", diskId));
									params.add(new BasicNameValuePair("name",
											editCreateFile.getText().toString()));
									String str = HttpDick.GetDickMethod(params,
											"addFolder");
									if (!str.equals("")
											&& !str.equals("anytype")) {
										JSONObject jsonObject1;
										try {
											jsonObject1 = new JSONObject(str);
											// On code "0000" the created entry from "data" is
											// added to the list on screen. Any other code shows
											// the server's "msg" value as the toast.
											if (jsonObject1.get("code").equals(
													"0000")) {
												JSONObject jsonObject = new JSONObject(
														str)
														.getJSONObject("data");
												DiskFileBean diskFile = new DiskFileBean();
												diskFile.SetId(jsonObject
														.getString("id"));
												diskFile.SetName(jsonObject
														.getString("name"));
												diskFile.SetextType(jsonObject
														.getString("ext_type"));
												diskFile.SetUpTime(jsonObject
														.getString("up_time"));
												diskFile.SetPid(jsonObject
														.getString("pid"));
												diskFile.SetUuid(jsonObject
														.getString("uuid"));
												diskFile.SetDiskId(jsonObject
														.getString("disk_id"));
												diskFile.SetSize(jsonObject
														.getString("size"));
												if (!diskFile.GetextType()
														.equals("folder")) {
													diskFile.SetMd5(jsonObject
															.getString("md5"));
												} else {
													diskFile.SetpPath(jsonObject
															.getString("path"));
												}
												listData.add(diskFile);
												handler.sendEmptyMessage(3);
											} else {
												Message msg = new Message();
												msg.what = 4;
												msg.obj = jsonObject1
														.get("msg");
												handler.sendMessage(msg);
											}
										} catch (JSONException e) {
											Message msg = new Message();
											msg.what = 4;
											msg.obj = "创建失败";
											handler.sendMessage(msg);
											e.printStackTrace();
										}
									} else {
										Message msg = new Message();
										msg.what = 4;
										msg.obj = "创建失败";
										handler.sendMessage(msg);
									}
								}
							}).start();
							// Closes the name dialog right away while the request runs on its own
							// thread.
							dialog.dismiss();
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		// Adds the inflated layout to the dialog with -1 for each spacing value.
		alertDialog.setView(layout, -1, -1, -1, -1);
		alertDialog.show();
	}

	/**
	 * Handles only request code 31, the file picker result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 31:
			Bundle pathBundle = data.getBundleExtra("PATHBUNDLE");
			ArrayList<String> filePathList = pathBundle.getStringArrayList("PATHARRAY");
			// Clears earlier picks first so files already sent are not uploaded again. An empty or
			// null list starts no upload.
			listFilePath.clear();
			if (filePathList != null) {
				if (filePathList.size() != 0) {
					for (String path : filePathList) {
						listFilePath.add(path);
					}
					progressDialogLogIn.setMessage("正在上传文件,请稍后...");
					progressDialogLogIn.setCancelable(true);
					progressDialogLogIn.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							UpFile();

						}
					}).start();
				}
			}
			break;
		}
	}

	/**
	 * 上传文件
	 * 
	 */
	private void UpFile() {
		// Uploads into the folder on screen, using the same top-of-stack rule as creating a
		// folder.
		String folder_id;
		if (listPid.size() > 0) {
			folder_id = listPid.get(listPid.size() - 1).split(",")[1];
		} else {
			folder_id = "0";
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("disk_id", diskId);
		map.put("folder_id", folder_id);
		// Hands the upload a separate list rather than listFilePath itself, which the next picker
		// result clears.
		ArrayList<String> filelList = new ArrayList<String>();
		for (int i = 0; i < listFilePath.size(); i++) {
			filelList.add(listFilePath.get(i));
		}

		String servletUrl = "http://" + Constants.HOST_AD + "/rcservice/fileupload";
		// Gives the upload helper this handler; case 5 below reads a response string from msg.obj.
		HttpDiskUpLoadFile.post(map, filelList, servletUrl, handler);
	}

	/**
	 * 异步消息处理
	 */
	public Handler handler = new Handler() {
		// Runs on the UI thread, where the dialog, adapter and toasts are touched. Each case first
		// hides the progress dialog if it is showing.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Root load succeeded: build the adapter over listData and attach it to the list view.
			case 1:
				if (progressDialogLogIn != null && progressDialogLogIn.isShowing()) {
					progressDialogLogIn.dismiss();
				}
				disFileAdapter = new DiskFileAdapter(listData, DiskFileActivity.this);
				listDiskFile.setAdapter(disFileAdapter);
				break;
			// Load failed or got no reply: still builds and attaches the adapter, so the later
			// cases have one, and shows the no-files toast.
			case 2:
				if (progressDialogLogIn != null && progressDialogLogIn.isShowing()) {
					progressDialogLogIn.dismiss();
				}
				disFileAdapter = new DiskFileAdapter(listData, DiskFileActivity.this);
				listDiskFile.setAdapter(disFileAdapter);
				Toast.makeText(DiskFileActivity.this, "没有文件", Toast.LENGTH_SHORT).show();
				break;
			// After a folder load, delete or create, redraws the existing adapter from listData.
			case 3:
				if (progressDialogLogIn != null && progressDialogLogIn.isShowing()) {
					progressDialogLogIn.dismiss();
				}
				// Sets the back icon to its inactive look once the stack is empty, matching the
				// active look set when a folder is opened.
				if (listPid.size() == 0) {
					image_back.setBackgroundResource(R.drawable.undiskfileblck);
				}
				disFileAdapter.UpData(listData);
				disFileAdapter.notifyDataSetChanged();
				break;
			// Shows msg.obj, which must be a String, as a short toast.
			case 4:
				if (progressDialogLogIn != null && progressDialogLogIn.isShowing()) {
					progressDialogLogIn.dismiss();
				}
				Toast.makeText(DiskFileActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			// Upload reply: "" or "anytype" means the upload failed. Otherwise the JSON "code"
			// picks what happens next.
			case 5:
				if (progressDialogLogIn != null && progressDialogLogIn.isShowing()) {
					progressDialogLogIn.dismiss();
				}
				String upMsg = (String) msg.obj;
				if (!upMsg.equals("") && !upMsg.equals("anytype")) {
					try {
						String str = new JSONObject(upMsg).getString("code");
						// On code "0000" the uploaded file from "data" is appended and shown.
						// "X001" gives the upload-failed toast, and any other code gives the
						// disk-full toast.
						if (str.equals("0000")) {
							JSONObject jsonObject1 = new JSONObject(upMsg)
									.getJSONObject("data");
							DiskFileBean diskFile = new DiskFileBean();
							diskFile.SetId(jsonObject1.getString("id"));
							diskFile.SetName(jsonObject1.getString("name"));
							diskFile.SetMd5(jsonObject1.getString("md5"));
							diskFile.SetextType(jsonObject1.getString("ext_type"));
							diskFile.SetUpTime(jsonObject1.getString("up_time"));
							diskFile.SetPid(jsonObject1.getString("pid"));
							diskFile.SetUuid(jsonObject1.getString("uuid"));
							diskFile.SetDiskId(jsonObject1.getString("disk_id"));
							diskFile.SetSize(jsonObject1.getString("size"));
							listData.add(diskFile);
							disFileAdapter.UpData(listData);
							disFileAdapter.notifyDataSetChanged();
						}else{
							if(str.equals("X001")){
								Toast.makeText(DiskFileActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(DiskFileActivity.this, "网盘容量已满", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(DiskFileActivity.this, "文件上传失败", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

}
