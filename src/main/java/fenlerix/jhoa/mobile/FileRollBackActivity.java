/*
 * Shows the list of documents awaiting recall or already recalled, for the guid, recall status and
 * document type passed in the launching Intent. onCreate shows a progress dialog and starts an
 * asynchronous fetch; its callback posts the raw reply to handler as SET_STATUS, and handler sends
 * usable text on to setInboxItem, which parses it and fills or extends the adapter.
 * Pull-to-refresh and a REFRESH message both rerun the same query and set isRefresh so the old
 * rows are cleared first. The static progress dialog and the static self-reference are shared
 * state, and onDestroy releases both.
 */
package fenlerix.jhoa.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import fenlerix.jhoa.adapter.FileRollBackAdapter;
import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.FileRollBack;
import fenlerix.jhoa.factory.BaseActivity;
import fenlerix.jhoa.factory.FileRollBackFactory;
import fenlerix.jhoa.utils.SysExitUtil;
import fenlerix.jhoa.webservice.WebService.Callback;
import fenlerix.jhoa.widget.CustomProgressDialog;
import fenlerix.jhoa.widget.PullToRefreshAndLoadMoreListView.OnRefreshListener;
import fenlerix.jhoa.widget.WPullToRefreshAndLoadMoreListView;

/**
 * 收文收回列表
 * 
 */
public class FileRollBackActivity extends BaseActivity 
{
	private LinearLayout LinTopBack;
	/**
	 * Set in onCreate and cleared in onDestroy, so code outside this class can reach the live
	 * instance, for example its public handler.
	 */
	public static FileRollBackActivity FileRollBackActivity_EntityActivity;
	private static final int SET_STATUS = 1; 
	/**
	 * Message code that handler treats as a full reload with a fresh progress dialog.
	 */
	public static final int REFRESH = 300;
	private DataSet<FileRollBack> dataSet;
	private WPullToRefreshAndLoadMoreListView FileRollBackList; //收回列表
	private FileRollBackAdapter adapter = null;
	/**
	 * Set before each reload; setInboxItem clears the adapter once and resets it, otherwise the
	 * reloaded rows would be appended after the old ones.
	 */
	private boolean isRefresh = false; //是否刷新
	/**
	 * Static, so it is shared by all instances; each REFRESH replaces it with a new dialog.
	 */
	private static CustomProgressDialog progressDialog = null;
	private String strGuid,rollbackStatus,docType;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_filerollbacklist);	
	    FileRollBackActivity_EntityActivity=this;
	    progressDialog = CustomProgressDialog.createDialog(this);
        progressDialog.setMessage("正在加载中,请稍后...");
        progressDialog.setCancelable(true); // 按返回键是否取消
        progressDialog.show();
        SysExitUtil.AddActivity(this);  //压入Activity,添加到管理类,方便关闭
	    initView();
	    
	    Intent intent = getIntent();
	    strGuid=intent.getStringExtra("strGuid");
	    rollbackStatus=intent.getStringExtra("rollbackStatus");
	    docType=intent.getStringExtra("docType");
	    //获取待收回或已收回列表
	    FileRollBackFactory.GetFileRollbackSimpleInfo(strGuid, rollbackStatus, docType, new Callback(){
			@Override
			public void handle(String result){
				Message msg_ = new Message();
				msg_.what = SET_STATUS;
				msg_.obj = result;
				handler.sendMessage(msg_);
			}});

	    //自定义刷新列表
	    FileRollBackList.setOnRefreshListener(new OnRefreshListener() {
			
			// Uses the overload that returns the reply directly; the list widget passes that value
			// to onRefreshed.
			public Object onRefreshing() {
				isRefresh = true;
				return FileRollBackFactory.GetFileRollbackSimpleInfo(strGuid, rollbackStatus, docType);
			}

			public void onRefreshed(Object result) {
				setInboxItem((String) result);
			}
		});	   
	} //onCreate
	
	/**  刷新分发事件 **/
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			/** 接收消息 **/
			switch (msg.what) {
			// A reply other than null, "anyType", "" or "<root />" is parsed; "" or "<root />"
			// means no rows, so the list is emptied; null or "anyType" is reported as a data
			// error.
			case SET_STATUS:
				// 来文状态显示
				if (msg.obj != null
						&& !msg.obj.equals("anyType")
						&& !msg.obj.toString().equals("")&& !msg.obj.toString().equals("<root />")){
					setInboxItem((String) msg.obj);
				}
				else
				{
					if (msg.obj != null
							&& (msg.obj.toString().equals("")|| msg.obj.toString().equals("<root />")))
					{
						if (progressDialog.isShowing())
							progressDialog.dismiss(); //隐藏对话
						
						if (adapter != null)
						{
							adapter.clear();
							adapter.notifyDataSetChanged();
						}
						Toast.makeText(FileRollBackActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
					}
					else{
						if (progressDialog.isShowing())
							progressDialog.dismiss(); //隐藏对话
						Toast.makeText(FileRollBackActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
					}
				}
				break;
				
			case REFRESH:
				isRefresh = true;
				// A new dialog object is created each time, replacing the static one.
				progressDialog = CustomProgressDialog.createDialog(FileRollBackActivity.this);
		        progressDialog.setMessage("正在加载中,请稍后...");
		        progressDialog.setCancelable(true); // 按返回键是否取消
		        progressDialog.show();
				FileRollBackFactory.GetFileRollbackSimpleInfo(strGuid, rollbackStatus, docType, new fenlerix.jhoa.webservice.WebService.Callback(){
					@Override
					public void handle(String result){
						Message msg_ = new Message();
						msg_.what = SET_STATUS;
						msg_.obj = result;
						handler.sendMessage(msg_);
					}});
				break;
			}
			super.handleMessage(msg);
		}
	};	  
	
    /** 
     * 加载控件
     */
	private void initView() {
		FileRollBackList = (WPullToRefreshAndLoadMoreListView) findViewById(R.id.filerollback_list);
		FileRollBackList.setPullToRefreshEnable(true); //设置下拉刷新
		// Load-more starts off; setInboxItem turns it on when a reply holds 20 or more rows.
		FileRollBackList.setPullToLoadMoreEnable(false); //设置上拉加载更多
		LinTopBack=(LinearLayout) findViewById(R.id.LinTopBack);
		LinTopBack.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				FileRollBackActivity.this.finish();
			}
		});
	}
	
	// 返回事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back key press finishes the screen and consumes the event; every other key goes to the
		// superclass.
		boolean b = true;
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
			finish();
		else 
			b = super.onKeyDown(keyCode, event);
		return b;
	}

	// 关闭时收起等待框，不再指向本界面
	@Override
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		// Cleared only if it still points here, so a newer instance's reference is left in place.
		if (FileRollBackActivity_EntityActivity == this)
			FileRollBackActivity_EntityActivity = null;
		super.onDestroy();
	}
	
	//解析结果并显示列表
	private void setInboxItem(String result) {
		// A null reply is parsed as an empty string.
		dataSet = FileRollBackFactory.parseInbox(result != null ? result : "", FileRollBackActivity.this);
		if (isRefresh){
			if (adapter!=null){
				adapter.clear();
				adapter.notifyDataSetChanged();
			}
			isRefresh = false;
		}
		int count = dataSet!=null?dataSet.size():0;
		// For example, 19 rows turn load-more off and 20 rows turn it on.
		if(count < 20){
			FileRollBackList.setPullToLoadMoreEnable(false);
		}
		else{
			FileRollBackList.setPullToLoadMoreEnable(true);
		}
        //设置列表显示数据
		if (count!=0){ //不为空
			if (adapter==null){
				adapter = new FileRollBackAdapter(this, dataSet);
				FileRollBackList.setAdapter(adapter); //设置列表值
			}else{
				// Without a preceding refresh, the parsed rows are added after the rows already
				// shown.
				adapter.append(dataSet); //显示数据
				adapter.notifyDataSetChanged();
			}
		}
		if (progressDialog.isShowing()) //隐藏对话
			progressDialog.dismiss(); 
	}
}
