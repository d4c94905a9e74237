/*
 * Shows the user's network-disk list. onCreate shows a progress dialog and starts ThreadDisk. That
 * worker logs in with the stored credentials, keeps the returned uid, fetches the disks for that
 * uid and fills listDick. It reports to handler with what 1 (list ready), 2 (no disks) or 3 (error
 * text in obj), and each of these branches closes the dialog on the UI thread. uid and listDick
 * are written by the worker and read on the UI thread after its message arrives. Tapping a row
 * opens DiskFileActivity with the uid and that row's disk_id.
 */
package fenlerix.jhoa.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenlerix.jhoa.adapter.DiskAdapter;
import fenlerix.jhoa.bean.DiskBean;
import fenlerix.jhoa.utils.HttpDick;
import fenlerix.jhoa.utils.SpUtils;
import fenlerix.jhoa.widget.CustomProgressDialog;

public class SkyDriveActivity extends Activity implements View.OnClickListener {

	private DiskAdapter diskAdapter;
	private ListView listviewDisk;
	private LinearLayout linBack;

	/**
	 * Filled only by the worker thread; the adapter is built over it only after message 1, once
	 * filling has finished.
	 */
	private List<DiskBean> listDick;

	/**
	 * Set to a fixed value in onCreate and replaced by the login response when the code is "0000";
	 * later sent with the disk query and passed to DiskFileActivity.
	 */
	private String uid = null;

	private CustomProgressDialog progressDialogLogIn = null;
	/**
	 * Created as a field while the activity is constructed on the main thread, so worker messages
	 * are handled where views and toasts may be touched.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (progressDialogLogIn != null
						&& progressDialogLogIn.isShowing()) {
					progressDialogLogIn.dismiss();
				}
				// Built only when the list is complete, so the ListView has no adapter until then.
				diskAdapter = new DiskAdapter(listDick, SkyDriveActivity.this);
				listviewDisk.setAdapter(diskAdapter);
				break;
			case 2:
				if (progressDialogLogIn != null
						&& progressDialogLogIn.isShowing()) {
					progressDialogLogIn.dismiss();
				}
				Toast.makeText(SkyDriveActivity.this, "没有网盘信息", Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				if (progressDialogLogIn != null
						&& progressDialogLogIn.isShowing()) {
					progressDialogLogIn.dismiss();
				}
				// The worker always puts its failure text as a String in obj for this case.
				Toast.makeText(SkyDriveActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skydrive);
		// Every login failure path in ThreadDisk returns before the disk query, so this value
		// reaches the query only after a successful login has replaced it.
		uid = "yPWjd+QB8VXiBAYQfdfuQs+ImTr7UBCfcasstRDXKP1eEJuz0/XP9W6EgaxEDW0u";
		listDick = new ArrayList<DiskBean>();
		progressDialogLogIn = CustomProgressDialog.createDialog(this);
		progressDialogLogIn.setMessage("正在加载数据,请稍后...");
		// Cancelling only hides the dialog; the worker keeps running, and the isShowing checks in
		// the handler make its later dismiss harmless.
		progressDialogLogIn.setCancelable(true);
		progressDialogLogIn.show();
		// Views are bound before the worker starts, so listviewDisk is set before any message 1
		// can use it.
		InitView();
		Thread thread = new Thread(new ThreadDisk());
		thread.start();
	}

	private void InitView() {
		linBack = (LinearLayout) findViewById(R.id.LinTopBack);
		linBack.setOnClickListener(this);

		listviewDisk = (ListView) findViewById(R.id.listviewdisk);
		listviewDisk.setOnItemClickListener(onItemListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LinTopBack:
			finish();
			break;
		}
	}

	// 登录网盘后加载网盘列表
	private class ThreadDisk implements Runnable {

		@Override
		public void run() {
			List<NameValuePair> loginParams = new ArrayList<NameValuePair>();
			// Credentials come from the stored "userName" and "PS" keys, default to empty strings,
			// and are sent as username and password to doLogin.
			String strAd = SpUtils.getString(SkyDriveActivity.this, "userName",
					"");
			String strPWD = SpUtils.getString(SkyDriveActivity.this, "PS", "");
			loginParams.add(new BasicNameValuePair("username", strAd));
			loginParams.add(new BasicNameValuePair("password", strPWD));
			String loginJson = HttpDick.GetDickMethod(loginParams, "doLogin");
			// A null or empty login response counts as failure and sends message 3.
			if (loginJson != null && !loginJson.equals("")) {
				try {
					JSONObject jsonObject = new JSONObject(loginJson);
					String code = jsonObject.getString("code");
					// Only code "0000" is success; any other code, or a missing code or uid key
					// (JSONException), sends message 3 and stops.
					if (code.equals("0000")) {
						uid = jsonObject.getString("uid");
					} else {
						Message msg = new Message();
						msg.what = 3;
						msg.obj = "获取网盘信息失败";
						handler.sendMessage(msg);
						return;
					}
				} catch (JSONException e) {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = "获取网盘信息失败";
					handler.sendMessage(msg);
					e.printStackTrace();
					return;
				}
			} else {
				Message msg = new Message();
				msg.what = 3;
				msg.obj = "获取网盘信息失败";
				handler.sendMessage(msg);
				return;
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("uid", uid));
			String diskListJson = HttpDick.GetDickMethod(params, "getDiskByUid");
			// An empty response or the literal "anytype" means no disks, which is reported as
			// message 2.
			if (diskListJson.equals("") || diskListJson.equals("anytype")) {
				handler.sendEmptyMessage(2);
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(diskListJson);
				// Each element of the data array becomes one DiskBean; getString throws if any of
				// the eleven keys is missing, which stops the whole parse.
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject diskJson = (JSONObject) jsonArray.opt(i);
					DiskBean dickbean = new DiskBean();
					dickbean.SetOwnerType(diskJson.getString("owner_type"));
					dickbean.SetUseSpace(diskJson.getString("use_space"));
					dickbean.SetDiskPermit(diskJson.getString("disk_permit"));
					dickbean.SetOwnerName(diskJson.getString("owner_name"));
					dickbean.SetName(diskJson.getString("name"));
					dickbean.SetOwnerId(diskJson.getString("owner_id"));
					dickbean.SetDiskType(diskJson.getString("disk_type"));
					dickbean.SetCreateTime(diskJson.getString("create_time"));
					dickbean.SetUpTime(diskJson.getString("up_time"));
					dickbean.SetDiskId(diskJson.getString("disk_id"));
					dickbean.SetMaxSpace(diskJson.getString("max_space"));
					listDick.add(dickbean);
				}
				handler.sendEmptyMessage(1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int postion,
				long id) {
			// The position indexes the adapter built in message 1; rows exist only after that
			// adapter is set.
			DiskBean diskbean = (DiskBean) diskAdapter.getItem(postion);
			Intent intent = new Intent(SkyDriveActivity.this,
					DiskFileActivity.class);
			// The uid sent here is the one returned by login.
			intent.putExtra("uid", uid);
			intent.putExtra("disk_id", diskbean.GetDiskId());
			startActivity(intent);
		}
	};
}
