/*
 * Runs the login screen. A login tap first asks a web service whether the account may use mobile
 * access; a success reply sets the VPN host and login-service address. The handler then starts the
 * VPN SDK and logs in with the name and password, and once vpnCallback reports the last step done,
 * GoToLogin checks the account on a worker thread, saves the profile and opens the next screen.
 * Background work reports back only through integer message codes on the shared handler, which
 * dismisses the shared progress dialog and shows a toast. The same handler runs the update check
 * started in onCreate or from the menu, the new-version dialog and the download notification. The
 * fields name and pwd are filled on the login tap and read later by the VPN login, the error log
 * and the account check.
 */
package fenlerix.jhoa.mobile;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sangfor.vpn.IVpnDelegate;
import com.sangfor.vpn.auth.SangforNbAuth;
import com.sangfor.vpn.common.VpnCommon;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.User;
import fenlerix.jhoa.factory.BaseActivity;
import fenlerix.jhoa.factory.LogFactory;
import fenlerix.jhoa.factory.UpdateVersion;
import fenlerix.jhoa.factory.UserFactory;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.DownloadUpdate;
import fenlerix.jhoa.utils.FileUtils;
import fenlerix.jhoa.utils.NetworkUtils;
import fenlerix.jhoa.utils.SpUtils;
import fenlerix.jhoa.utils.UpdateThread;
import fenlerix.jhoa.webservice.WebService;
import fenlerix.jhoa.widget.CustomProgressDialog;

/**
 * 功能：登录页面
 */
public class LoginActivity extends BaseActivity implements IVpnDelegate {
	/**
	 * Set in onCreate and used as the context for progress dialogs and the download, including
	 * from callbacks that run long after onCreate.
	 */
	public static LoginActivity loginActivityEntity = null;
	private Button login;// 登录按钮
	private Button loginExit;// 退出按钮
	private Button but_Offlinelogin; //离线登录
	private EditText userName;// 用户名
	private EditText userPwd;// 密码
	private ScrollView mScrollView;
	/**
	 * Refreshed by NetworkUtils.isConnected in onCreate, on each login tap and on each menu update
	 * check; false leads to message 7.
	 */
	private boolean isNetConn = false; // 没有网络连接
	/**
	 * One dialog is shared by every login and update step. A case that ends a step dismisses it if
	 * it is showing, and a new step replaces it with a fresh dialog.
	 */
	private CustomProgressDialog progressDialogLogIn = null;
	private String TAG = "LoginActivity";
	/** 判断是系统自动更新还是按钮更新 **/
    private boolean isAutoStatus = false;
	String userXml;
	String name;// 用户名称
    String pwd;// 用户密码
    String register;
    String isRegister;
    /**
     * Built in onCreate before the update thread starts, so messages 12 and 13 find it already
     * created.
     */
    private AlertDialog dialogNewApp;
    /**
     * The same id is used to create and to update the notification, so each progress report
     * replaces one entry instead of adding a new one.
     */
    public static final int downNotiID = 519;
    /**
     * Created by addDownloadNotification, either from the dialog button or lazily by message 15.
     */
    public Notification downloadNotification;
	public NotificationManager downloadNM;
	/**
	 * Created on the main thread while the activity is built, so messages from web-service
	 * callbacks, the VPN callback, the update thread, the download and GoToLogin's worker thread
	 * all run here, where views may be touched. Codes 0 to 8 and 16 to 18 concern login, and 10 to
	 * 15 concern the update check and download.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// VPN初始化失败
				if (progressDialogLogIn != null && progressDialogLogIn.isShowing()) {
					progressDialogLogIn.dismiss();
				}

				Toast.makeText(LoginActivity.this, "VPN初始化失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// 用户名错误
				if (progressDialogLogIn != null && progressDialogLogIn.isShowing()) {
					progressDialogLogIn.dismiss();
				}
				Toast.makeText(LoginActivity.this, "用户名错误", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// VPN登录成功
				if (progressDialogLogIn != null && progressDialogLogIn.isShowing()) {
					progressDialogLogIn.dismiss();
				}
				break;
			case 3:
				// 服务器配置错误
				if (progressDialogLogIn != null && progressDialogLogIn.isShowing()) {
					progressDialogLogIn.dismiss();
				}
				Toast.makeText(LoginActivity.this, "服务器移动办公配置错误", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// 登录失败
				if (progressDialogLogIn != null && progressDialogLogIn.isShowing()) {
					progressDialogLogIn.dismiss();
				}
				// Message 4 carries the text built by WriteErrorLog in msg.obj.
				Toast.makeText(LoginActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;			
			case 5:
				// VPN登录
				String ret = (String) msg.obj;
				// msg.obj holds the text from GetDeviceActivationByAccount. Only the exact success
				// text goes on to the VPN; any other text is shown as the toast.
				if (ret.equals("成功")) {
					try {

						// Registers this activity as the delegate, so login results come back
						// through vpnCallback.
						SangforNbAuth.getInstance_2().init(LoginActivity.this, LoginActivity.this);
						SangforNbAuth.getInstance_2().setLoginParam("jhoa", "jhoa");
						// vpn登陆接口的初始化
						boolean initSslSucc = initSslVpn();
						if (!initSslSucc) {
							handler.sendEmptyMessage(0);
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
						break;
					}
					// vpn登录
					if (progressDialogLogIn != null && progressDialogLogIn.isShowing()) {
						progressDialogLogIn.dismiss();
					}
					progressDialogLogIn = CustomProgressDialog.createDialog(loginActivityEntity);
					progressDialogLogIn.setMessage("VPN连接中,请稍后...");
					progressDialogLogIn.setCancelable(true);
					progressDialogLogIn.show();
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
					Constants.checkTime = sDateFormat.format(new Date());
					// Type 1 is name and password. The result arrives later, asynchronously, in
					// vpnCallback.
					doVpnLogin(1);
				} else {
					if (progressDialogLogIn != null && progressDialogLogIn.isShowing()) {
						progressDialogLogIn.dismiss();
					}
					Toast.makeText(LoginActivity.this, ret, Toast.LENGTH_SHORT).show();
				}
				break;
			case 6:
				// 登录失败
				if (progressDialogLogIn != null && progressDialogLogIn.isShowing()) {
					progressDialogLogIn.dismiss();
				}
				Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				// 网络异常
				if (progressDialogLogIn != null && progressDialogLogIn.isShowing()) {
					progressDialogLogIn.dismiss();
				}
				Toast.makeText(LoginActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case 8:
				// 密码过于简单
				Toast.makeText(LoginActivity.this, "密码过于简单，请及时修改", Toast.LENGTH_LONG).show();
				break;
			case 10:
				// 版本检测失败
				if (progressDialogLogIn != null && progressDialogLogIn.isShowing()) {
					progressDialogLogIn.dismiss();
				}
				Toast.makeText(LoginActivity.this, "检测失败", Toast.LENGTH_SHORT).show();
				break;			
			case 11:
				// 取消仪表盘
				if (progressDialogLogIn != null && progressDialogLogIn.isShowing()) {
					progressDialogLogIn.dismiss();
				}
				// isAutoStatus is set to true only by the menu check, so the automatic check from
				// onCreate stays silent when no update exists.
				if (isAutoStatus)
					Toast.makeText(LoginActivity.this, "已经是最新版本，无需下载", Toast.LENGTH_SHORT).show();
				break;
				
			case 12:
				// 发现新版本
				if (progressDialogLogIn != null && progressDialogLogIn.isShowing())
					progressDialogLogIn.dismiss();
				// Login stays disabled while an update is pending. The dialog cannot be cancelled,
				// so its button, which starts the download, is the only way out.
				login.setEnabled(false);
				login.setTextColor(getResources().getColor(R.color.olive));
				dialogNewApp.show();
				break;
			case 13:
				if (dialogNewApp.isShowing())
					dialogNewApp.dismiss();
				break;
			case 14:
				Toast.makeText(LoginActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			case 15: {
				System.out.println("Handler received 6001");
				Bundle b = msg.getData();
				// The download reports progress through the bundle. Below 100, the bar and the
				// text are updated: for example 42 gives a bar at 42 of 100 and the text "42%". At
				// 100, the content becomes a completion entry. Both branches build the
				// notification first if it does not exist yet.
				int progressCount = b.getInt("progressValue");
				String apkName = b.getString("apkName");
				if (progressCount != 100) {
					// 判断是否初始化;
					if (downloadNotification == null)
						addDownloadNotification(apkName, downNotiID);
					// 设置进度
					downloadNotification.contentView.setProgressBar(R.id.pb, 100, progressCount, false);
					// 设置百分比
					downloadNotification.contentView.setTextViewText(R.id.down_rate, progressCount + "%");
				} else {
					// 判断是否初始化
					if (downloadNotification == null)
						addDownloadNotification(apkName, downNotiID);
					Intent intent = new Intent("");
					PendingIntent contentIntent = PendingIntent.getBroadcast(LoginActivity.this, 0, intent, 0);
					downloadNotification.setLatestEventInfo(LoginActivity.this, apkName, "下载完成", contentIntent);
				}
				// 更改通知栏
				downloadNM.notify(downNotiID, downloadNotification);
				break;
			}
			case 16:
				if (progressDialogLogIn != null && progressDialogLogIn.isShowing()) {
					progressDialogLogIn.dismiss();
				}
				Toast.makeText(LoginActivity.this, "VPN认证失败", Toast.LENGTH_SHORT).show();
				break;
			case 17:
				if (progressDialogLogIn != null && progressDialogLogIn.isShowing()) {
					progressDialogLogIn.dismiss();
				}
				Toast.makeText(LoginActivity.this, "您尚未开通移动办公系统", Toast.LENGTH_SHORT).show();
				break;
			case 18:
				// vpn登录,密码过于简单时
				if (progressDialogLogIn != null && progressDialogLogIn.isShowing()) {
					progressDialogLogIn.dismiss();
				}
				Toast.makeText(LoginActivity.this, "您的密码过于简单，请修改密码后在重新登录", Toast.LENGTH_SHORT).show();
				break;	
			default:
				break;
			}
		}
	};

	/**
	 * Moves focus to the touched field and scrolls the form down. vId is stored on every touch and
	 * read by the runnable 100 ms later, so it holds the most recently touched id.
	 */
	private View.OnTouchListener focusTouchListener = new View.OnTouchListener() {
		int vId = 0;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			vId = v.getId();
			// Only when the finger lifts is a scroll to the bottom queued, 100 ms later, after
			// this touch has been handled.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				}, 100);
			}
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Any view other than userName, which here can only be userPwd, gets the
					// focus.
					if(userName.getId() == vId){
						userPwd.clearFocus();
						userName.requestFocus();
					}else{
						userName.clearFocus();
						userPwd.requestFocus();
					}	
				}
			}, 100);
			
			// Returning false lets the EditText handle the touch itself as well, so the cursor and
			// keyboard behave as usual.
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// The package name is taken from the top activity of the current task.
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);  
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;  
		Constants.PACKAGE_NAME = cn.getPackageName(); 
		Constants.mobileName = Build.BRAND+"  "+Build.MODEL;
		loginActivityEntity = this;
		// 初始化登录界面控件
		// 用户名
		userName = (EditText) findViewById(R.id.userName);
        userName.setOnTouchListener(focusTouchListener);
		// 密码
		userPwd = (EditText) findViewById(R.id.userPwd);
		userPwd.setOnTouchListener(focusTouchListener);
		// 登录按钮
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(onClickListener);
		// 取消按钮
		loginExit = (Button) findViewById(R.id.loginExit);
		loginExit.setOnClickListener(onClickListener);
		
		//滚动条
		mScrollView = (ScrollView) findViewById(R.id.scroll);
		
		//离线登录
		but_Offlinelogin = (Button) findViewById(R.id.butOfflinelogin);
		but_Offlinelogin.setOnClickListener(onClickListener);
		 // 注销登出后重显用户
        boolean anewlogin = getIntent().getBooleanExtra("anewlogin", true);
        if (anewlogin) {
            String logName = SpUtils.getString(this, "userName", "");
            if (logName != null && !"".equals(logName)) {
                userName.setText(logName);
                userPwd.requestFocus();
            } else
            	userName.requestFocus();
        }
        // 判断是否有网络连接
	    isNetConn = NetworkUtils.isConnected(this);
			 // 检查是否有新版本
		    LayoutInflater inflater = getLayoutInflater();
	        View layout = inflater.inflate(R.layout.activity_dialog,
	                (ViewGroup) findViewById(R.id.dialog));
	        TextView tv = (TextView) layout.findViewById(R.id.dialogtitle);
	        tv.setText("新版本提醒");
	        tv = (TextView) layout.findViewById(R.id.dialogtip);
	        tv.setText("程序有新版本，请立即更新");
	        // The only button builds the download notification and starts a DownloadUpdate thread
	        // that reports back to the handler. It reads the first entry of
	        // UpdateThread.versionInfo, so that list must be non-empty when the button is pressed.
	        dialogNewApp = new AlertDialog.Builder(loginActivityEntity)
	                .setPositiveButton("确定",
	                        new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog,
	                                    int whichButton) {
	                            	  addDownloadNotification( "金宏办公.apk", downNotiID);
	        	                    if ("1".equals("1")) {
	        	                        DownloadUpdate dw = new DownloadUpdate("金宏办公.apk",
	        	                                UpdateThread.versionInfo.get(0).getUrl(),
	        	                                UpdateThread.versionInfo.get(0).getLength(),
	        	                               loginActivityEntity, handler);
	        	                        dw.start();
	        	                    }else{
	        	                    	if (!"1.3.4".equals(UpdateThread.versionInfo.get(0).getVersion())){
	        	                    		 DownloadUpdate dw = new DownloadUpdate("金宏办公.apk",
	        		                                UpdateThread.versionInfo.get(0).getUrl(),
	        		                                UpdateThread.versionInfo.get(0).getLength(),
	        		                               loginActivityEntity, handler);
		        	                        dw.start();
	        	                    	}	        	                    	
	        	                    }
	                            }
	                        }).setCancelable(false)
	                .create();
	        dialogNewApp.setView(layout, -1, -1, -1, -1);

		// Runs the automatic check with mode -1, where the menu uses 1. isAutoStatus stays false
		// on this path.
		if (isNetConn) {
			UpdateThread ut = new UpdateThread(handler, this, -1);
			ut.start();
				
		}else{
			handler.sendEmptyMessage(7);
		}
		
	}

	/**
	 * Asks for confirmation. Confirming logs out of the VPN and quits it, finishes the activity,
	 * deletes jhoaMobile/temp when external storage is mounted, clears the app cache and kills the
	 * process. Cancelling only closes the dialog.
	 */
	private void ExitApp() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.activity_dialog,
				(ViewGroup) findViewById(R.id.dialog));
		TextView tv = (TextView) layout.findViewById(R.id.dialogtitle);
		tv.setText("取消登录");
		tv = (TextView) layout.findViewById(R.id.dialogtip);
		tv.setText("确定要取消登录吗？");
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								 dialog.dismiss();
								 SangforNbAuth.getInstance_2().vpnLogout();
					             SangforNbAuth.getInstance_2().vpnQuit();
							    	finish();
									// 删除缓存
									if (Environment.getExternalStorageState().equals(
											Environment.MEDIA_MOUNTED)) {
										String root = Environment.getExternalStorageDirectory()
												.getAbsolutePath();
										File file = new File(root+"/jhoaMobile/temp");
										FileUtils fu = new FileUtils();
										fu.deleteFile(file);
									}
							    	// 清空缓存
							    	FileUtils delCache = new FileUtils(LoginActivity.this);
							    	delCache.clearCache();
							        android.os.Process.killProcess(android.os.Process.myPid());
							        Constants.isLogin = false;
									System.exit(0);
									Intent startMain = new Intent(Intent.ACTION_MAIN);
									startMain.addCategory(Intent.CATEGORY_HOME);
									startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(startMain);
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
	 * Builds a custom RemoteViews notification at 0% and keeps the manager and the notification in
	 * fields, so message 15 can update them. Calling it again replaces both and resets the
	 * progress to 0%.
	 */
	public void addDownloadNotification(String apkname,int noticeID) {

		// 1.获取通知管理器
		downloadNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 2.设置图标，文本
		downloadNotification = new Notification(R.drawable.step_2_downnoti, apkname
				+ "正在下载...", System.currentTimeMillis());
		downloadNotification.contentView = new RemoteViews(getPackageName(), R.layout.step_2_notification);
		// 3,设置进度条
		downloadNotification.contentView.setProgressBar(R.id.pb, 100, 0, false);
		// 5,设置标题
		downloadNotification.contentView.setTextViewText(R.id.down_tv, apkname);
		// 6,设置百分比
		downloadNotification.contentView.setTextViewText(R.id.down_rate, "0%");

		// 8.设置点击，跳转
		Intent notificationIntent = new Intent();
		downloadNotification.contentIntent = PendingIntent.getActivity(LoginActivity.this, 0,
				notificationIntent, 0);
		// 9.发送通知
		downloadNM.notify(noticeID, downloadNotification);
	}

	/**
	 * Sends the account to the activation service. The callback maps the reply to a text and posts
	 * it as message 5, where only the success text goes on to the VPN login.
	 */
	public void GetDeviceActivationByAccount(String Account) {
		UpdateVersion.GetDeviceActivationByAccountNew("YOUR_SERVICE_KEY",Account, new WebService.Callback() {
			@Override
			public void handle(String result) {
				String ret;
				// A null or empty reply is reported as mobile office not enabled.
				if(result != null && !result.equals("")){
					//成功
					if(result.contains("^")){
						ret = "成功";
						String [] ipArr = result.substring(result.indexOf("^")+1).split(",");
						Constants.WEB_LOGINSERVICE_URL = "http://" + ipArr[1]+"/adperson/WebService/ADWebService.asmx";
						Constants.VPN_URL = ipArr[0];
						// The VPN host is also saved in preferences under "vpn".
						SpUtils.setString(LoginActivity.this, "vpn", Constants.VPN_URL);
					}else if(result.equals("0")){
						//错误
						ret = "读取数据错误";
					}else if(result.toLowerCase().equals("anytype")){
						ret = "服务器网络异常";
					}else {
						// Without '^', the second field is a status: 2 means locked by an admin, 3
						// locked by the user, 0 not enabled, and 4 temporarily locked unless a
						// third field "1" follows, which counts as success. For example "x,4,1"
						// gives success and "x,4" temporarily locked. This success path leaves
						// Constants.VPN_URL as it was.
						String [] retArr = result.split(",");
						if(retArr.length > 1){
							//锁定
							if(retArr[1].equals("2")){
								ret = "账户已经被管理员锁定";
							}else if(retArr[1].equals("3")){
								ret = "账户已经被自己锁定";
							}else if(retArr[1].equals("4")){
								if(retArr.length > 2){
									if(retArr[2].equals("1")){
										ret = "成功";
									}else{
										ret = "账户已经临时锁定";
									}
								}else{
									ret = "账户已经临时锁定";
								}							
							}else if(retArr[1].equals("0")){
								ret = "移动办公尚未开通";
							}else {
								ret = "服务器网络异常";
							}
							
						}else if(retArr[0].equals("0")){
							ret = "读取数据错误";
						}else{
							ret = "服务器网络异常";
						}						
					}
				}else{
					ret = "移动办公尚未开通";
				}				
				Message msg = new Message();
				msg.obj = ret;
				msg.what = 5;
				LoginActivity.this.handler.sendMessage(msg);			
			}
		});		
	}
	
	/**
	 * Called after VPN authentication fails, to report the failed attempt for name. The reply has
	 * the form "status,count": for example "1,3" gives a text with 3 attempts left. Status 2 and 3
	 * mean locked, 4 not enabled and 0 a database error; the text is posted as message 4. A null
	 * or "0" reply sends message 6.
	 */
	public void WriteErrorLog() {
		UpdateVersion.WriteLoginErrorLog("YOUR_SERVICE_KEY",name, new WebService.Callback() {
			@Override
			public void handle(String result) {
				String retString="";
				if(result != null && !result.equals("0")){
					String [] logArr = result.split(",");
					if(logArr[0].equals("1")){
						retString = "登录失败，您还有"+logArr[1]+"次登录机会，失败"+logArr[1]+"次后账户将被锁定";
					}else if(logArr[0].equals("2")){
						retString = "账户超过登录次数被锁定";
					}else if(logArr[0].equals("3")){
						retString = "账户被锁定";
					}else if(logArr[0].equals("4")){
						retString = "尚未开通移动办公";
					}else if(logArr[0].equals("0")){
						retString = "服务器数据库错误";
					}else{
						retString = "服务器网络异常";
					}
					Message msg = new Message();
					msg.obj = retString;
					msg.what = 4;
					LoginActivity.this.handler.sendMessage(msg);
				}else{
					handler.sendEmptyMessage(6);
				}
				
				
			}
		});
		
	}
	

	/**
	 * Builds an XML record of the account and the device and posts it; the reply is ignored. Only
	 * the account name is HTML-encoded, and ipAddress is always empty. It runs on GoToLogin's
	 * worker thread.
	 */
	private void WriteMobileLoginSuccessLog(){
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String WriteXml = "<root>";
		WriteXml += "<accountName>"+TextUtils.htmlEncode(name)+"</accountName>";
		WriteXml += "<mobileBrand>"+Build.BRAND+"</mobileBrand>";
		WriteXml += "<mobileType>"+Build.MODEL+"</mobileType>";
		WriteXml += "<mobileVersion>"+"Android "+Build.VERSION.RELEASE+"</mobileVersion>";
		WriteXml += "<mobileIEMI>"+tm.getDeviceId()+"</mobileIEMI>";
		String MobileNum = tm.getLine1Number();
		if(MobileNum != null && !MobileNum.equals("")){
			// Keeps the last 11 characters, so "0012345678901" (13 characters) becomes
			// "12345678901". A null number is concatenated as the text "null".
			if (MobileNum.length()>11) {
				MobileNum = MobileNum.substring(MobileNum.length() - 11);
			}
		}
		WriteXml += "<mobileNum>"+MobileNum+"</mobileNum>";
		WriteXml += "<ipAddress></ipAddress>";
		WriteXml += "</root>";
		
		LogFactory.WriteMobileLoginSuccessLog(WriteXml,  new WebService.Callback() {
			@Override
			public void handle(String result) {
				
			}
		});		
	}
	
	/**
	 * Called from vpnCallback once the VPN login finishes. It shows a progress dialog, then checks
	 * the credentials on a worker thread. Outcomes reach the UI as handler codes 2, 3 and 6, and
	 * every failure path also logs out of the VPN.
	 */
	private void GoToLogin(){
		if (progressDialogLogIn != null && progressDialogLogIn.isShowing())
			progressDialogLogIn.dismiss();
		progressDialogLogIn = CustomProgressDialog.createDialog(loginActivityEntity);
		progressDialogLogIn.setMessage("正在加载数据,请稍后...");
		progressDialogLogIn.setCancelable(true);
		progressDialogLogIn.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// 进入登录界面的时间
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
					Constants.vpnTime = sDateFormat.format(new Date());
					userXml = UserFactory.checkUserWithData(name, pwd);
					// An empty, "0" or "anyType" reply counts as rejected credentials.
					if (userXml == null || userXml.equals("") || userXml.equals("0") || userXml.equals("anyType")) {
						SangforNbAuth.getInstance_2().vpnLogout();
						handler.sendEmptyMessage(6);
					} else {
						DataSet<User> userInfo;
						userInfo = UserFactory.parseUser(userXml);
						// The profile fields and the password are stored in preferences. The
						// userName saved here refills the field on the next onCreate.
						SpUtils.setString(LoginActivity.this, "userName", userInfo.get(0).getUserName());
						SpUtils.setString(LoginActivity.this, "displayName", userInfo.get(0).getDisplayName());
						SpUtils.setString(LoginActivity.this, "depart", userInfo.get(0).getDepart());
						SpUtils.setString(LoginActivity.this, "adGuid", userInfo.get(0).getAdGuid());
						SpUtils.setString(LoginActivity.this, "exchangeId", userInfo.get(0).getExchangeID());
						SpUtils.setString(LoginActivity.this, "sysflag", userInfo.get(0).getSysflag());
						SpUtils.setString(LoginActivity.this, "PS", pwd);
						// An empty web-service URL in the profile leads to a VPN logout and
						// message 3 instead of entering the app.
						if(!userInfo.get(0).getWebseriveurl().equals("")){
							Constants.isLogin = true;
							Constants.interfaceTime = sDateFormat.format(new Date());
							//写登录成功日志
							WriteMobileLoginSuccessLog();
							// The service is started, then bound only long enough for conn to call
							// initGetMsg. The start keeps it running after the unbind.
							startService(new Intent(LoginActivity.this, PushService.class));
							bindService(new Intent(LoginActivity.this, PushService.class), conn, BIND_AUTO_CREATE);
							
		       				Constants.WEB_SERVICE_URL = userInfo.get(0).getWebseriveurl()+"mobileInfoService.asmx";
		       				//每次登陆若密码结构异常则跳转到密码修改页面
		       				
		       				if(!pwd.matches("^(?=.*[0-9].*)(?=.*[A-Za-z].*).{8,25}$")){
		       					Intent intent = new Intent(LoginActivity.this,ModifyNewPassWord.class);
								startActivity(intent);
		       				}else{
		       				
								// 跳转到系统首页
								Intent intent = new Intent(LoginActivity.this,BottomMenu.class);
								startActivity(intent);
		       				}
							
							// Message 2 only dismisses the dialog. finish removes this screen, so
							// Back from the next screen does not return here.
							handler.sendEmptyMessage(2);
					        finish();
					      		
						}else{
							//vpnLogout
				        	SangforNbAuth.getInstance_2().vpnLogout();
							handler.sendEmptyMessage(3);
						}
					}
				} catch (Exception e) {
					SangforNbAuth.getInstance_2().vpnLogout();
					handler.sendEmptyMessage(6);
					e.printStackTrace();
				}			
			}
		}).start();
	}
		
	// 监听事件
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login:
				//添加登录后的日志写入标志    1:写入  0：不写入
				Constants.WriteTimeLog = 1;
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				Constants.startTime = sDateFormat.format(new Date());
				// 判断是否有网络连接
				isNetConn = NetworkUtils.isConnected(LoginActivity.this);
				if (isNetConn) {
					// 获取输入的用户名和密码
					name = userName.getText().toString();
					pwd = userPwd.getText().toString();
					
					if ("".equals(name)) {
						Toast.makeText(LoginActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
					} else if ("".equals(pwd)) {
						Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
					} else {
						progressDialogLogIn = CustomProgressDialog.createDialog(loginActivityEntity);
						progressDialogLogIn.setMessage("正在验证身份,请稍后...");
						progressDialogLogIn.setCancelable(true);
						progressDialogLogIn.show();
						// Starts the chain: activation check, then message 5, then VPN login, then
						// vpnCallback, then GoToLogin. The dialog stays up until a handler case
						// dismisses it.
						GetDeviceActivationByAccount(name);
					}
				} else {
					handler.sendEmptyMessage(7);
				}
				break;
			case R.id.loginExit:
				ExitApp();
				break;
			case R.id.butOfflinelogin:
				Intent intent = new Intent(LoginActivity.this,NotepadActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * One-shot binding: once connected, it starts message loading and unbinds itself at once.
	 * Disconnection is ignored.
	 */
	private ServiceConnection conn = new ServiceConnection(){
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// 绑定成功
			PushService.ChatMsgBinder binder = (PushService.ChatMsgBinder) service;
			PushService bindService = binder.getService();
			bindService.initGetMsg(); // 初始化聊天信息
			unbindService(conn);// 解绑Service
		}
		
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single icon-only item with id 1. onOptionsItemSelected does not check the id, so any
		// selection runs the update check.
		menu.add(0, 1, 1, "").setIcon(R.drawable.igengxin);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Marks this as a manual check, so message 11 shows its toast. A later automatic check
		// would find this flag still true.
		isAutoStatus = true;
		progressDialogLogIn = CustomProgressDialog.createDialog(loginActivityEntity);
		progressDialogLogIn.setMessage("版本检测中,请稍后...");
		progressDialogLogIn.setCancelable(true);
		progressDialogLogIn.show();
		// 判断是否有网络连接
		isNetConn = NetworkUtils.isConnected(this);
		if (isNetConn) {
			UpdateThread ut = new UpdateThread(handler, this, 1);
			ut.start();
		}else{
			handler.sendEmptyMessage(7);
		}
		return false;
	}
  
	
	
	/**
	 * 初始化vpn
	 * 
	 * @return
	 */
	private boolean initSslVpn() {
		// Resolves Constants.VPN_URL, turns the address into a long with VpnCommon.ipToLong and
		// initialises the VPN on port 443. A host that cannot be resolved gives false, which the
		// handler turns into message 0.
		SangforNbAuth sfAuth = SangforNbAuth.getInstance_2();
		InetAddress iAddr = null;
		try {
			iAddr = InetAddress.getByName(Constants.VPN_URL);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		if (iAddr != null && iAddr.getHostAddress() != null) {
			long host = VpnCommon.ipToLong(iAddr.getHostAddress());
			int port = 443;
			boolean initSslSucc = sfAuth.vpnInit(host, port);
			return initSslSucc;
		}
		return false;
	}

	/**
	 * Auto-login is switched off before each step. Type 1 sends the typed name and password, type
	 * 0 sends certificate parameters, type 4 logs in with no extra parameters, and any other type
	 * does nothing. vpnCallback calls this again with the returned type, so multi-step
	 * authentication advances one step per callback.
	 */
	private void doVpnLogin(int authType) {
		Log.d(TAG,"doVpnLogin authType "+authType);
		SangforNbAuth sfAuth = SangforNbAuth.getInstance_2();
        sfAuth.setLoginParam("SangforSdk.AutoLogin.Off.Key", "false");
        switch (authType) {
		case 1:
	        	//设置用户密码
	            sfAuth.setLoginParam("NamePasswordAuth.name", name);
	            sfAuth.setLoginParam("NamePasswordAuth.password", pwd);
	        	sfAuth.setLoginParam("NamePasswordAuth.svpn_rand_code", "");
	        	sfAuth.vpnLogin(1);
			break;
		case 0:
            	//p12证书密码
            	sfAuth.setLoginParam("CertAuth.Certs.PassWord", "123456");
            	//p12证书路径
            	sfAuth.setLoginParam("CertAuth.Certs.P12File", "/sdcard/csh/csh.p12");
            	sfAuth.vpnLogin(0);
			break;
		case 4:
				sfAuth.vpnLogin(4);
			break;
		default:
			break;
        }
	}

	@Override
	public void vpnRndCodeCallback(byte[] data) {
		
	}

	/**
	 * The SDK calls this after each step. For result 2, authType 17 leads to GoToLogin and any
	 * other type is passed back to doVpnLogin as the next step. Result -1 logs out and reports the
	 * failure through WriteErrorLog. Any other result is ignored, so the progress dialog stays up.
	 */
	@Override
	public void vpnCallback(int vpnResult, int authType) {
		SangforNbAuth sfAuth = SangforNbAuth.getInstance_2();
		//结果处理
		switch (vpnResult) {
		//登录成功
        case 2:
            	if (authType == 17) {
            		GoToLogin();
            	} else {
            		doVpnLogin(authType);
            	}
        	break;
        case -1:
        	Log.i(TAG, "RESULT_VPN_AUTH_FAIL, error is " + sfAuth.vpnGeterr());
        	//用户名密码、CMS认证错误
        	SangforNbAuth.getInstance_2().vpnLogout();
                WriteErrorLog();
        	break;
		default:
			break;
		}
	}
    
}
