/*
 * Shows a paged grid of menu tiles, built-in entries plus app tiles fetched as XML from a server,
 * and routes taps to other screens, a manual download, web pages or logout. onCreate starts a
 * worker thread that fills list_arr with comma-separated tile strings and has FaceConversionUtil
 * split them into pages. It then posts message 2, so the handler builds the grid pages, the page
 * dots and the pager on the main thread. The pager has one blank page at each end; the page
 * listener bounces back from them and keeps current equal to the pager position minus one, which
 * onItemClick uses to pick the adapter. Pressing back twice within two seconds, or confirming the
 * exit dialog, ends the VPN session, clears caches and kills the process.
 */
package fenlerix.jhoa.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sangfor.vpn.auth.SangforNbAuth;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import fenlerix.jhoa.adapter.MoreAppPicAdapter;
import fenlerix.jhoa.factory.UserFactory;
import fenlerix.jhoa.mobile.chat.ChatEmoji;
import fenlerix.jhoa.mobile.chat.FaceConversionUtil;
import fenlerix.jhoa.mobile.chat.ViewPagerAdapter;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.FileUtils;
import fenlerix.jhoa.utils.HubBeanUtil;
import fenlerix.jhoa.utils.NetworkUtils;
import fenlerix.jhoa.utils.SpUtils;
import fenlerix.jhoa.webview.LoadInternetWebView;
import fenlerix.jhoa.widget.CustomProgressDialog;

/**
 * Acts as the item-click listener for every grid page, so one handler serves all pages.
 */
public class MoreApp extends DownLoadAct implements AdapterView.OnItemClickListener {

	private Configuration mConfiguration; // 获取设置的配置信息
	/**
	 * Set in onCreate and cleared in onPause, so other code reading it sees null while this screen
	 * is paused.
	 */
	public static MoreApp moreapp = null;
	private ViewPager viewpager_Setting; //声明viewpager对象
	private ArrayList<View> pageViews; //声明viewpager的显示Arraylist
 	private int ori;//当前屏幕方向
	private List<List<ChatEmoji>> emojis;
	private LinearLayout layout_point; //声明点容器
	private ArrayList<ImageView> pointViews; //点集合
	/**
	 * Static and shared: it is recreated in onCreate and ShiYongShuMing and reused in onItemClick,
	 * so whichever dialog was created last is the one shown and dismissed.
	 */
	private static CustomProgressDialog progressDialog;//进度条声明
	/**
	 * One adapter per grid page, in page order, so index current finds the adapter of the visible
	 * page.
	 */
	private List<MoreAppPicAdapter> list_Adapters;
	/**
	 * Built-in entries are "icon,label"; server entries are assembled by LoadIntentPicture with
	 * the image first and the name second.
	 */
	private List<String> list_arr;
	/**
	 * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
	 * hint.
	 */
	private long exitTime = 0;
	private int current = 0;
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moreapp);
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage("正在加载中,请稍后...");
		progressDialog.setCancelable(true);
		progressDialog.show(); 
		list_arr= new ArrayList<String>();
		mConfiguration = this.getResources().getConfiguration();
		// Read once here; it decides the items per page (10 in landscape, 16 in portrait) and the
		// grid columns (5 or 4).
		ori = mConfiguration.orientation;
		viewpager_Setting = (ViewPager) findViewById(R.id.viewpager_setting);
		layout_point = (LinearLayout) findViewById(R.id.iv_image);
		moreapp = this;
		// Runs off the main thread because LoadIntentPicture makes a server call; the views are
		// built only after message 2 reaches the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The urgent-item tile is added only when sysflag is stored as "0"; a missing
				// value reads as "" and the tile is skipped.
				if (SpUtils.getString(MoreApp.this, "sysflag", "").equals("0")) {
					list_arr.add("m_yaojian.png,急要件");
				}
				list_arr.add("m_fkyj.png,反馈意见");
				list_arr.add("m_sysm.png,使用说明");
				list_arr.add("m_dlrz.png,登录日志");
				list_arr.add("m_jishiben.png,记事本");
				// Server apps are inserted after the fixed tiles and before Settings and Exit, so
				// those two always end the list.
				LoadIntentPicture();
				list_arr.add("m_shezhi.png,设置");
				list_arr.add("m_exit.png,退出");
				if (ori == Configuration.ORIENTATION_LANDSCAPE) {
					FaceConversionUtil.getInstace().getFileText(MoreApp.this,false,list_arr, 10);
				} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
					FaceConversionUtil.getInstace().getFileText(MoreApp.this,false,list_arr, 16);
				}
				// One inner list per grid page, as produced by the getFileText call above.
				emojis = FaceConversionUtil.getInstace().moresetting;
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}).start();
	}
	/**初始化数据源事件**/
	private void IntitViewPagerData(){
		pageViews = new ArrayList<View>(); //创建View集合数组
		
		if (pageViews.size() > 0) {
			pageViews.clear();
			pageViews = new ArrayList<View>();
		}
		// Blank pages at index 0 and after the last grid let the user swipe past the ends. For
		// example, two grid pages give four views, with the grids at positions 1 and 2.
		View nullView1 = new View(this);
		nullView1.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView1);
		list_Adapters = new ArrayList<MoreAppPicAdapter>();
		for (int i = 0; i < emojis.size(); i++) {
			GridView gv = new GridView(this);
			MoreAppPicAdapter ada=new MoreAppPicAdapter(this, emojis.get(i));
			gv.setAdapter(ada);
			list_Adapters.add(ada);
			gv.setOnItemClickListener(this);
			// Five columns of 10 items give two rows in landscape; four columns of 16 items give
			// four rows in portrait.
			if (ori==Configuration.ORIENTATION_LANDSCAPE) {
				gv.setNumColumns(5);
			}else if (ori==Configuration.ORIENTATION_PORTRAIT) {
				gv.setNumColumns(4);
			}		
			
			gv.setBackgroundColor(Color.TRANSPARENT);
			gv.setHorizontalSpacing(5);
			gv.setVerticalSpacing(5);
			gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			gv.setCacheColorHint(0);
			gv.setPadding(5, 0, 5, 0);
			gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
			pageViews.add(gv);
		}
		View nullView2 = new View(this);
		nullView2.setBackgroundColor(Color.TRANSPARENT);
		pageViews.add(nullView2);
	}
	/**初始化点事件**/
	private void Init_Point(){
		// Old dots are removed first because message 2 can arrive more than once, and each time
		// the pages are rebuilt.
		layout_point.removeAllViews();
		pointViews=new ArrayList<ImageView>();
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.d1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			layoutParams.width = 8;
			layoutParams.height = 8;
			layout_point.addView(imageView, layoutParams);
			// Dots for the two blank pages are hidden. When the size is 3 there is only one grid
			// page, so every dot is hidden.
			if (i==0 || i==pageViews.size()-1 || pageViews.size()==3) {
				imageView.setVisibility(View.GONE);
			}
			// Position 1 is the first grid page, the one Init_Data selects, so its dot starts
			// dark.
			if (pageViews.size() > 0 && i==1) {
				imageView.setBackgroundResource(R.drawable.dark_dot);
			}
			pointViews.add(imageView);
		}
	}
	/**初始化数据** **/
	private void Init_Data(){
		viewpager_Setting.setAdapter(new ViewPagerAdapter(pageViews));
		// Starts on the first real page rather than the blank one, and current is set to 0 to
		// match the first adapter.
		viewpager_Setting.setCurrentItem(1);
		current=0;
		viewpager_Setting.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
            public void onPageSelected(int postion) {
				// For example, position 2 gives current 1, the second adapter. On a blank page
				// current briefly goes out of range, until the setCurrentItem below selects a grid
				// page again.
				current=postion-1;
				draw_Point(postion);
				// 判断是否是最后一屏或者第一屏
				if (postion == pointViews.size() - 1 || postion == 0) {
					if (postion==0) {
						viewpager_Setting.setCurrentItem(postion+1);
						pointViews.get(1).setBackgroundResource(R.drawable.dark_dot);
					}else{
						viewpager_Setting.setCurrentItem(postion-1);
						pointViews.get(postion-1).setBackgroundResource(R.drawable.dark_dot);
					}
				}
			}
			
			@Override
            public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
            public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	public Handler handler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// Bound to the main thread's looper because the field is created with the activity.
			// What 1 shows msg.obj as a toast; what 2 rebuilds the pager and dismisses the
			// progress dialog.
			switch (msg.what) {
			case 1:
				Toast.makeText(MoreApp.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				/**初始化数据源事件**/
				IntitViewPagerData();
				/**初始化点事件**/
				Init_Point();
				/**初始化数据** **/
				Init_Data();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**点事件切换**/
	public void draw_Point(int index){
		// Starts at 1, so the first blank page's dot is never touched; only the dot whose index
		// equals the pager position turns dark.
		for (int i = 1; i < pointViews.size(); i++) {
			if (index==i) {
				pointViews.get(i).setBackgroundResource(R.drawable.dark_dot);
			}else{
				pointViews.get(i).setBackgroundResource(R.drawable.d1);
			}
		}
	}
	/**
	 * Downloads the user manual into the temp folder on external storage and reports the result as
	 * a toast through message 1.
	 */
	private void ShiYongShuMing() {
			progressDialog = CustomProgressDialog.createDialog(this);		
			progressDialog.setMessage("正在加载中,请稍后...");
			progressDialog.show();
			// Needs mounted external storage and a network connection; otherwise the dialog is
			// dismissed and a toast is shown at once.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				final String root = Environment.getExternalStorageDirectory().getAbsolutePath();
				if (NetworkUtils.isConnected(this)) {					
					new Thread(){
						@Override
                        public void run() {
							createPath(root+"/jhoaMobile/temp");
							// 下载使用说明文档
							int ret=download(Constants.WEB_SERVICE_URLEXPLAIN, root+"/jhoaMobile/temp/");		
							if (ret==1) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();			
								}
								Message msg=new Message();
								msg.what=1;
								msg.obj="下载完成,文件已存放在"+root+"/jhoaMobile/temp/目录下";
								handler.sendMessage(msg);
							}else if(ret==0){
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();			
								}
								Message msg=new Message();
								msg.what=1;
								msg.obj="文件下载失败";
								handler.sendMessage(msg);
							}else if (ret==2) {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();			
								}
								Message msg=new Message();
								msg.what=1;
								msg.obj="未安装打开此文件的应用程序";
								handler.sendMessage(msg);
							}
						}
					}.start();
				}else {
					progressDialog.dismiss();
					Toast.makeText(this, "网络不给力,请检查网络连接或稍后再试", Toast.LENGTH_SHORT).show();
				}				
			}else {
				progressDialog.dismiss();
				Toast.makeText(this, "请插入SD卡", Toast.LENGTH_SHORT).show();
			}
	}
	/**
	 * Asks for confirmation before logging out, using a custom layout for the title and the tip.
	 */
	private void ExitApp() {
		LayoutInflater inflater = getLayoutInflater();
		View layout=inflater.inflate(R.layout.activity_dialog, (ViewGroup) findViewById(R.id.dialog));
		TextView title=(TextView)layout.findViewById(R.id.dialogtitle);
		title.setText("退出登录");
		TextView tip=(TextView)layout.findViewById(R.id.dialogtip);
		tip.setText("确定要退出登录吗？");
		AlertDialog alertDialog = new AlertDialog.Builder(this).setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On confirm it logs out of the VPN, quits it, finishes this screen, deletes the
				// temp attachment folder, clears the app cache and ends the process.
				dialog.dismiss();	
				SpUtils.getString(MoreApp.this, "adGuid", "");
				SangforNbAuth.getInstance_2().vpnLogout();
				SangforNbAuth.getInstance_2().vpnQuit();
				finish();
				/****************删除附件缓存数据***********************************/
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String root = Environment.getExternalStorageDirectory().getAbsolutePath();
					File file=new File(root+"/jhoaMobile/temp");
					FileUtils fileUtils=new FileUtils();
					fileUtils.deleteFile(file);
				}	
				FileUtils f=new FileUtils(MoreApp.this);
				f.clearCache();
				android.os.Process.killProcess(android.os.Process.myPid()); 
				Constants.isLogin= false;
	            System.exit(0); 
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		})
		.setNegativeButton("取消",new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}})
		.create();
		alertDialog.setView(layout, -1, -1, -1, -1);
		alertDialog.show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=false;
		// Two presses within 2000 ms exit. For example, a press at time t shows the hint and
		// stores t; a second press at t+1500 gives 1500, which is not above 2000, so the app
		// exits.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				HubBeanUtil.DisNotificationManager();
				// The offline notice runs on a worker thread and waits on get(), so the kill
				// follows the server call whether it succeeds or fails. Meanwhile the main thread
				// continues with the VPN logout, finishing the screen and opening the home screen.
				new Thread(new Runnable() {		
					@Override
					public void run() {
						try {
							HubBeanUtil.GetHubProxy().invoke("userOffline", SpUtils.getString(MoreApp.this, "adGuid", "")).get();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 下线通知发完再结束进程
						android.os.Process.killProcess(android.os.Process.myPid());	
						System.exit(0); 
					}
				}).start();
				SangforNbAuth.getInstance_2().vpnLogout();
				SangforNbAuth.getInstance_2().vpnQuit();
				finish();				
				FileUtils f=new FileUtils(this);
				f.clearCache();
				Constants.isLogin= false;
	            Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
			// The back key is consumed in both branches; every other key goes to the default
			// handling.
			ret=true;
		}else{		
			ret=super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	//加载生成App
	private void LoadIntentPicture(){
		// The server answers with XML; "anytype" or an empty string means there are no extra apps
		// and nothing is added.
		String xml=UserFactory.GetUrlPicture(SpUtils.getString(this, "adGuid", ""),SpUtils.getString(this, "exchangeId", ""),"0");
		if (xml.equals("anytype") || xml.equals("")) {
			return;
		}
		try
		{
			String image_load="";
			// If a result lists guid g1, name A, imgUrl a.png, linkUrl L and isTrans 1 in that
			// order, the string grows to g1, then A,g1, then a.png,A,g1, then a.png,A,g1,L, and
			// finally a.png,A,g1,L,1.
			InputStream	inputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(inputStream, "UTF-8");
			int event = pullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT){
				switch (event)
				{
					case XmlPullParser.START_TAG:
						if ("result".equals(pullParser.getName())) {
							image_load="";
						}
						if ("name".equals(pullParser.getName())){
							image_load=pullParser.nextText()+","+image_load;
						}
						if ("imgUrl".equals(pullParser.getName())){
							image_load=pullParser.nextText()+","+image_load;
						}
						if ("linkUrl".equals(pullParser.getName())){
							image_load=image_load+","+pullParser.nextText();
						}
						if ("isTrans".equals(pullParser.getName())){
							image_load=image_load+","+pullParser.nextText();
						}
						if ("guid".endsWith(pullParser.getName())) {
							image_load=pullParser.nextText();
						}
					break;
					case XmlPullParser.END_TAG:
						if ("result".equals(pullParser.getName())) {
							// Results that build nothing are dropped. A parse error is only
							// printed, and entries added before it stay in list_arr.
							if (!image_load.equals("")) {
								list_arr.add(image_load);
							}
						}
						break;
					default:
						break;
				}
				event = pullParser.next();
			}
		}catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}catch (XmlPullParserException e){
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@Override 
	public void onItemClick(AdapterView<?> parent, View view, final int postion, long id) {
		// current selects the visible page's adapter, and postion is the index within that page.
		final ChatEmoji emoji = (ChatEmoji)list_Adapters.get(current).getItem(postion);
		// Tiles with an empty label do nothing.
		if (TextUtils.isEmpty(emoji.getCharacter())){
			return;
		}
		if (!emoji.getFaceName().contains("http://") || emoji.getFaceName().contains(Constants.WEB_SERVICE_URLEXPLAIN)) {
			if(emoji.getCharacter().equals("急要件")){
				Intent intent = new Intent(MoreApp.this, DBJActivity.class);
				intent.putExtra("sign", "3");
				intent.putExtra("fromType", "急要件");
				startActivity(intent);
				return;				
			}else if(emoji.getCharacter().equals("设置")){
				Intent intent = new Intent(MoreApp.this, MoreMenu.class);
				startActivity(intent);
				return;
			}else if (emoji.getCharacter().equals("反馈意见")) {
				Intent intent = new Intent(MoreApp.this, Feekback.class);
				startActivity(intent);
				return;
			}else if (emoji.getCharacter().equals("使用说明")) {
				ShiYongShuMing();
				return;
			}else if (emoji.getCharacter().equals("登录日志")) {
				Intent intent = new Intent(MoreApp.this, LoginLog.class);
				startActivity(intent);
				return;
			}else if (emoji.getCharacter().equals("退出")){
				ExitApp();
				return;
			}else if (emoji.getCharacter().equals("在线交流")) {
				Intent intent = new Intent(MoreApp.this, ChatActivity.class);
				startActivity(intent);
				return;
			}else if (emoji.getCharacter().equals("记事本")) {
				Intent intent = new Intent(MoreApp.this, NotepadActivity.class);
				startActivity(intent);
				return;
			}else if (emoji.getCharacter().equals("金宏网盘")) {
				Intent intent = new Intent(MoreApp.this, SkyDriveActivity.class);
				startActivity(intent);
				return;
			}			
			return;
		}
		final String url = emoji.GetLoadUrl();
		// Code "0" opens the link directly; any other code first obtains a syscode from the server
		// and appends it as a query parameter.
		if(emoji.GetCode().equals("0")){
			Intent intent = new Intent(MoreApp.this, LoadInternetWebView.class);
			intent.putExtra("LOADURL", url);
			intent.putExtra("TITLE", emoji.getCharacter());
			startActivity(intent);
		}else{	
			progressDialog.setMessage("正在进行认证...");
			progressDialog.setCancelable(true);
			progressDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
						//生成sysCode
						String sysCode=UserFactory.GetLegalize(MoreApp.this,emoji.GetAppId(),SpUtils.getString(MoreApp.this, "adGuid", ""),SpUtils.getString(MoreApp.this, "displayName", ""),SpUtils.getString(MoreApp.this, "userName", ""));
						if (sysCode==null) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							Message msg=new Message();
							msg.what=1;
							msg.obj="认证失败";
							handler.sendMessage(msg);
						}
						else if (!sysCode.equals("anytype") && !sysCode.equals("")) {
							String murl = url + "?syscode=" + sysCode;
							Intent intent = new Intent(MoreApp.this, LoadInternetWebView.class);
							intent.putExtra("LOADURL", murl);
							intent.putExtra("TITLE", emoji.getCharacter());
							startActivity(intent);
							// Message 2 makes the handler dismiss the dialog, but it also rebuilds
							// the pager and returns it to the first page.
							Message msg=new Message();
							msg.what=2;
							handler.sendMessage(msg);
						}
						else{
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							Message msg=new Message();
							msg.what=1;
							msg.obj="认证失败";
							handler.sendMessage(msg);
						}
				}
           }).start();
		}
	}
	/**
	 * Re-splits list_arr by the orientation read from mConfiguration, then posts message 2 so the
	 * pages are rebuilt. The split runs on the calling thread.
	 */
	public void SetGridSum(){
		ori = mConfiguration.orientation;
		if (ori==Configuration.ORIENTATION_LANDSCAPE) {
			FaceConversionUtil.getInstace().getFileText(this,false,list_arr, 10);
		}else if (ori==Configuration.ORIENTATION_PORTRAIT) {
			FaceConversionUtil.getInstace().getFileText(this,false,list_arr, 16);
		}
		Message msg=new Message();
		msg.what=2;
		handler.sendMessage(msg);
	}
	@Override
    protected void onPause() {
		super.onPause();
		// It is not set again on resume, so after the first pause it stays null until onCreate
		// runs again.
		moreapp=null;
	}
}
