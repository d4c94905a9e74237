/*
 * Shows the installed version next to the newest release and test versions from the server, and
 * runs the in-app update flow. onCreate starts a background thread that fetches version text and
 * posts it as message 17 to handler; that case parses it into the static versionInfo, fills the
 * labels and reveals the update buttons. Each update button first builds the new-version dialog
 * through DownLoadVersion, then starts an UpdateThread with a type code. The handler's 11, 12, 7
 * and 10 cases close the progress dialog and show that dialog or a toast. Confirming the dialog
 * posts a progress notification and starts a DownloadUpdate; case 15 draws its progress in that
 * notification.
 */
package fenlerix.jhoa.mobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import fenlerix.jhoa.bean.ClientVersionInfo;
import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.factory.BaseActivity;
import fenlerix.jhoa.factory.UpdateVersion;
import fenlerix.jhoa.utils.DownloadUpdate;
import fenlerix.jhoa.utils.NetworkUtils;
import fenlerix.jhoa.utils.SpUtils;
import fenlerix.jhoa.utils.SysExitUtil;
import fenlerix.jhoa.utils.UpdateThread;
import fenlerix.jhoa.widget.CustomProgressDialog;

public class VersonInfo extends  BaseActivity {

	private TextView currentVersion,newVersion,bottomVersion;

	// 下载,升级图标
	private Button butGx,butHy,butGxBottom;
	
	//头部左侧返回LinearLayout
	private LinearLayout LinTopBack;
	
	private TextView toptitle,centertitle,bottomtitle;
	
	/**
	 * Static, so parsed server data outlives this activity instance; the button handlers read it
	 * and send message 16 while it is still null.
	 */
	public static DataSet<ClientVersionInfo> versionInfo;
	
	private boolean isNetConn = false;// 返回网络连接状态
	/**
	 * Set by every button handler, so the "already latest" toast in case 11 appears only after a
	 * manual tap.
	 */
	private boolean isManualCheck = false;// 是否为手动检测版本更新
	private CustomProgressDialog progressDialogLogIn;
	private AlertDialog dialogNewApp ;
	
	/**
	 * One id for posting and updating the same download notification, so every progress update
	 * replaces it instead of adding new ones.
	 */
	public static final  int downNotiID = 519;
    public  Notification downloadNotification;
	public NotificationManager downloadNM;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.versioninfo);
		SysExitUtil.AddActivity(this);
		
		//返回
		LinTopBack = (LinearLayout)findViewById(R.id.LinTopBack);
		LinTopBack.setOnClickListener(new ImageClickListener());
		
		//检测版本更新
		butGx = (Button)findViewById(R.id.butGx);
		butGx.setOnClickListener(new ImageClickListener());
		//还原版本
		butHy = (Button)findViewById(R.id.butHy);
		butHy.setOnClickListener(new ImageClickListener());
		// 测试的更新按钮
		butGxBottom = (Button) findViewById(R.id.butGxBottom);
		butGxBottom.setOnClickListener(new ImageClickListener());
		
		currentVersion= (TextView)findViewById(R.id.currentVersion);
		newVersion = (TextView)findViewById(R.id.newVersion);
		bottomVersion = (TextView)findViewById(R.id.bottomVersion);
		
		toptitle = (TextView)findViewById(R.id.toptitle);
		centertitle = (TextView)findViewById(R.id.centertitle);
		bottomtitle = (TextView)findViewById(R.id.bottomtitle);

		isNetConn = NetworkUtils.isConnected(VersonInfo.this);
		
		if("1".equals("0")){
			currentVersion.setText("1.3.3.2");
			
			toptitle.setText("当前测试版：");
			centertitle.setText("最新测试版：");
			bottomtitle.setText("最新正式版：");
		}else{
			// With the literal comparison false, this branch runs and the screen shows the release
			// labels and 1.3.4 as the current version.
			currentVersion.setText("1.3.4");
			
			toptitle.setText("当前正式版：");
			centertitle.setText("最新正式版：");
			bottomtitle.setText("最新测试版：");
		}
		
		if (isNetConn) {// 判断网络连接状态
			// The network fetch runs off the main thread; its result goes back through handler so
			// the views are only touched on the thread the handler belongs to.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 获取服务器上的版本信息
					Message msg = new Message();
					msg.what = 17;
					msg.obj = UpdateVersion.getVersion("android");
					handler.sendMessage(msg);
				}
			}).start();
		}
	}
	
	@SuppressLint("InflateParams")
	private void DownLoadVersion(final String downUrl, final String downLength)
	{
		// 1.建立模态对话框
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.activity_dialog,
				(ViewGroup) findViewById(R.id.dialog));
		TextView dialogtitle = (TextView)layout.findViewById(R.id.dialogtitle);
		dialogtitle.setText("新版本提醒");
		TextView dialogtip = (TextView)layout.findViewById(R.id.dialogtip);
		dialogtip.setText("程序有新版本，请立即更新");
		
		dialogNewApp = new AlertDialog.Builder(VersonInfo.this)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The notification is posted before the download starts, so the
								// first progress update has a notification to change.
								addDownloadNotification("金宏办公.apk", downNotiID);
								
								// Given this activity's handler, so messages it posts on that
								// handler reach the cases below.
								DownloadUpdate dw = new DownloadUpdate("金宏办公.apk", downUrl, downLength, VersonInfo.this, handler);
								dw.start();
							}
						})
				.setCancelable(false).create();
		
		dialogNewApp.setView(layout, -1, -1, -1, -1);
	}
	
	/**
	 * 增加下载通知
	 * @param apkname
	 * @param noticeid
	 */
	public  void addDownloadNotification(String apkname,int noticeid){
		    downloadNM=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		    downloadNotification=new Notification(R.drawable.step_2_downnoti,apkname+"正在下载...", System.currentTimeMillis());
		    downloadNotification.contentView = new RemoteViews(getPackageName(), R.layout.step_2_notification); 
		    downloadNotification.contentView.setProgressBar(R.id.pb, 100, 0, false); 
		    downloadNotification.contentView.setTextViewText(R.id.down_tv, apkname);
		    downloadNotification.contentView.setTextViewText(R.id.down_rate,"0%");
		    Intent notificationIntent = new Intent();
		    // An empty Intent wrapped as the tap action, so tapping the notification opens no
		    // specific screen.
		    downloadNotification.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);  
		    downloadNM.notify(noticeid, downloadNotification); 
	}

	/**
	 * 错误监测信息处理
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 15:// 下载进度
				System.out.println("Handler received 6001");
				Bundle data = msg.getData();
				
				// 获得传过来的完成百分比的数值
				int progressValue = data.getInt("progressValue");
				String apkname = data.getString("apkName");

				// Any value below 100 moves the bar: a progressValue of 42 sets the bar to 42 of
				// 100 and the label to "42%"; exactly 100 replaces the content with the "download
				// finished" text instead.
				if (progressValue != 100) {
					// Recreates the notification if the download reports before one exists, so the
					// update lines below have something to change.
					if (downloadNotification == null) {
						addDownloadNotification(apkname,downNotiID);
					}
					downloadNotification.contentView.setProgressBar(R.id.pb, 100, progressValue, false);  
					downloadNotification.contentView.setTextViewText(R.id.down_rate, progressValue+"%"); 
				}else{
					if (downloadNotification == null) {
						addDownloadNotification(apkname,downNotiID);
					}
					Intent intent = new Intent("");
					PendingIntent contentIntent = PendingIntent.getBroadcast(VersonInfo.this, 0,intent, 0);
					downloadNotification.setLatestEventInfo(VersonInfo.this, apkname, "下载完成", contentIntent);    
				}
				// Re-posting under the same id is what makes the changed RemoteViews visible;
				// changing the content view alone does not update the status bar.
				downloadNM.notify(downNotiID,downloadNotification); 
				break;
			case 11:// 已是最新版本
				// The progress dialog exists only after a button tap, so it is null-checked before
				// closing it.
				if(progressDialogLogIn != null && progressDialogLogIn.isShowing()){
					progressDialogLogIn.dismiss();
				}
				if(isManualCheck == true){
					Toast.makeText(VersonInfo.this, "已经是最新版本，无需下载", Toast.LENGTH_SHORT).show();
				}
				break;
			case 12:// 有新版本
				if(progressDialogLogIn != null && progressDialogLogIn.isShowing()){
					progressDialogLogIn.dismiss();
				}
				dialogNewApp.show();
				break;
			case 13:// 关闭新版本对话框
				if(dialogNewApp.isShowing()){
					dialogNewApp.dismiss();
				}
				break;
			case 7:// 网络异常
				if(progressDialogLogIn != null && progressDialogLogIn.isShowing()){
					progressDialogLogIn.dismiss();
				}
				Toast.makeText(VersonInfo.this, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case 10:// 检测失败
				if(progressDialogLogIn != null && progressDialogLogIn.isShowing()){
					progressDialogLogIn.dismiss();
				}
				Toast.makeText(VersonInfo.this, "检测失败", Toast.LENGTH_SHORT).show();
				break;
			case 14:// 下载失败
				Toast.makeText(VersonInfo.this, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			case 16:// 还原失败
				Toast.makeText(VersonInfo.this, "还原失败", Toast.LENGTH_SHORT).show();
				break;
			case 17:// 服务器上的版本信息
				String strVersionInfor = (String) msg.obj;

				// A null or empty reply leaves the labels and buttons as set in onCreate.
				if (strVersionInfor == null || strVersionInfor.equals("")) {
					break;
				}
			
				// The text "anyType" is treated as no data and skipped; anything else is parsed
				// and only the first entry is read.
				if(!"anyType".equals(strVersionInfor)){
				
					// 解析版本信息为实体对象--版本更新
					versionInfo = UpdateVersion.parseVersion(strVersionInfor);
				
					if("1".equals("0")){
						//测试显示正式版本
						butHy.setVisibility(View.VISIBLE);
						newVersion.setText(versionInfo.get(0).getDebugversion());
						bottomVersion.setText(versionInfo.get(0).getVersion());
					
						String exchangeid = SpUtils.getString(VersonInfo.this, "exchangeId", "");
						if(exchangeid.equals("00010000000000000058") && !"1.3.3.2".equals(versionInfo.get(0).getDebugversion())){
							//测试按钮显示
							butGx.setVisibility(View.VISIBLE);
						}
					}else{
						//正式版所用
						newVersion.setText(versionInfo.get(0).getVersion());
						bottomVersion.setText(versionInfo.get(0).getDebugversion());
						// The release update button appears only when the server's release version
						// differs from the hard-coded 1.3.4.
						if(!"1.3.4".equals(versionInfo.get(0).getVersion())){
							//正式更新按钮显示
							butGx.setVisibility(View.VISIBLE);
						}
					
						String exchangeid = SpUtils.getString(VersonInfo.this, "exchangeId", "");
						// The bottom test-update button needs both a stored exchangeId equal to
						// this fixed id and a server test version other than 1.3.3.2.
						if(exchangeid.equals("00010000000000000058") && !"1.3.3.2".equals(versionInfo.get(0).getDebugversion())){
							// 底部测试按钮显示
							butGxBottom.setVisibility(View.VISIBLE);
						}
					}
				}		
				break;
			}
		}
	};
	
	private class ImageClickListener implements View.OnClickListener{

		@SuppressLint("WorldReadableFiles") @Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.LinTopBack://返回键
				VersonInfo.this.finish();
				break;
			case R.id.butGx://检测版本更新
				isManualCheck = true;
				
				// Each tap creates a new progress dialog; cases 11, 12, 7 and 10 close it.
				progressDialogLogIn = CustomProgressDialog.createDialog(VersonInfo.this);
				progressDialogLogIn.setMessage("版本更新中,请稍后...");
				progressDialogLogIn.setCancelable(true);
				progressDialogLogIn.show();

				isNetConn = NetworkUtils.isConnected(VersonInfo.this);

				// With no connection, no message is sent and the cancelable progress dialog
				// remains until the user closes it.
				if (isNetConn) {// 判断网络连接状态

					if (versionInfo != null) {
						// The type tells UpdateThread which version to check: 1 here for release,
						// 2 for the test version on the bottom button, 0 for the restore button.
						int type = 1;
						if("1".equals("0")){
							type = 2;
							//测试版开启更新
							DownLoadVersion(
									versionInfo.get(0).getDebugurl(),
									versionInfo.get(0).getDebuglength());
						}else{
							//正式版开启更新
							DownLoadVersion(
									versionInfo.get(0).getUrl(),
									versionInfo.get(0).getLength());
						}
						UpdateThread ut = new UpdateThread(handler,VersonInfo.this,type);
						ut.start();
					}else{
						handler.sendEmptyMessage(16);
					}
				}
				
				break;
			case R.id.butGxBottom:
				isManualCheck = true;
				
				progressDialogLogIn = CustomProgressDialog.createDialog(VersonInfo.this);
				progressDialogLogIn.setMessage("版本更新中,请稍后...");
				progressDialogLogIn.setCancelable(true);
				progressDialogLogIn.show();

				isNetConn = NetworkUtils.isConnected(VersonInfo.this);

				if (isNetConn) {// 判断网络连接状态

					if (versionInfo != null) {
						int type = 2;
						
						//测试版开启更新
						DownLoadVersion(
								versionInfo.get(0).getDebugurl(),
								versionInfo.get(0).getDebuglength());
						
						UpdateThread ut = new UpdateThread(handler,VersonInfo.this,type);
						ut.start();
					}else{
						handler.sendEmptyMessage(16);
					}
				}
				
				break;
			case R.id.butHy://还原版本更新
				isManualCheck = true;
				
				progressDialogLogIn = CustomProgressDialog.createDialog(VersonInfo.this);
				progressDialogLogIn.setMessage("版本更新中,请稍后...");
				progressDialogLogIn.setCancelable(true);
				progressDialogLogIn.show();

				isNetConn = NetworkUtils.isConnected(VersonInfo.this);

				if (isNetConn) {// 判断网络连接状态

					// Restore downloads the release build from the release URL and length, with
					// type 0.
					if (versionInfo != null) {
						
						DownLoadVersion(
								versionInfo.get(0).getUrl(),
								versionInfo.get(0).getLength());
						UpdateThread ut = new UpdateThread(handler,VersonInfo.this,0);
						ut.start();
					}else{
						handler.sendEmptyMessage(16);
					}
				}
				break;
			default:
				break;
			}
		}
		
	}
}
