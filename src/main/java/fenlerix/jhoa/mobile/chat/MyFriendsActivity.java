/*
 * Lists online users fetched over a SignalR hub, sorted by pinyin, with a letter side bar and a
 * search box. onCreate builds the views, then takes the connection and proxy from HubBeanUtil. It
 * invokes GetAllOnlineUsers immediately, and again each time the connection reaches Connected. On
 * the UI thread, the JSON reply is turned into "name|guid" strings, which filledData parses into
 * sorted SortModel entries for SortAdapter. Typing filters by name or pinyin prefix, a tap opens
 * ChatMessageActivity, and handler message 1 removes users whose GUID ends the posted string.
 */
package fenlerix.jhoa.mobile.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenlerix.jhoa.mobile.R;
import fenlerix.jhoa.utils.HubBeanUtil;
import fenlerix.listview.sreach.side.CharacterParser;
import fenlerix.listview.sreach.side.PinyinComparator;
import fenlerix.listview.sreach.side.SideBar;
import fenlerix.listview.sreach.side.SortAdapter;
import fenlerix.listview.sreach.side.SortModel;
import fenlerix.listview.sreach.side.SreachEditText;

/**
 * 好友列表窗口
 */
@SuppressLint("DefaultLocale")
public class MyFriendsActivity extends Activity{

	// 显示的listview
	public ListView listview_friendName;
	// 汉字转换成拼音的类
	private CharacterParser characterParser;
	// 根据拼音来排列ListView里面的数据类
	private PinyinComparator pinyinComparator;
	// 右侧的字母导航
	private SideBar sideBar;
	// 显示字母
	private TextView dialog;
	// 搜索框
	private SreachEditText mSreachEditText;
	// 数据列表
    public List<SortModel> list_data;

    /**
     * Holds the latest online users as name|guid strings and is rebuilt on each reload.
     */
    private String[] onlinetemp;
	// 适配器
	public SortAdapter adapter = null;
	/**
	 * Set in onCreate and never cleared in this class.
	 */
	public static MyFriendsActivity friendActivity;

	 public static final String HUB_NAME = "TestHub";
	   private HubConnection connection = null;
	   private HubProxy mHubProxy;
	
	// 用于更新数据的
	public Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				String muserGuid = (String) msg.obj;
				for (int i = 0; i < list_data.size(); i++) {
					// Matches when the posted string ends with the user's GUID. After each
					// removal, the list is re-sorted and pushed to the adapter.
					if (muserGuid.endsWith(list_data.get(i).GetUserGuid())) {
						list_data.remove(i);
						Collections.sort(list_data, pinyinComparator);
						adapter.updateListView(list_data);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);
		friendActivity = this;
		InitView();
		initHubConnection();
	}

	/**
	 * 初始化窗口上面的控件
	 */
	private void InitView() {
		// 初始化拼音排序比较器
		pinyinComparator = new PinyinComparator();
		listview_friendName = (ListView) findViewById(R.id.friendname);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		listview_friendName.setOnItemClickListener(onItemClickListener);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		mSreachEditText = (SreachEditText) findViewById(R.id.sreach);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listview_friendName.setSelection(position);
				}

			}
		});

		mSreachEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 根据输入框输入值的改变来过滤搜索
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 根据输入的内容（汉字或拼音）过滤列表数据
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// 在线同事列表尚未载入
		if (list_data == null) {
			// Returning here also avoids touching adapter and characterParser, which are set only
			// once data has loaded.
			return;
		}
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		if (TextUtils.isEmpty(filterStr)) {
			// An empty query shows the full list. Because it is sorted in place below, list_data
			// itself is reordered.
			filterDateList = list_data;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : list_data) {
				String name = sortModel.GetName();
				// A name matches if the query appears anywhere in it, or if its pinyin starts with
				// the query. For the query "zh", a name whose pinyin begins with "zh" matches even
				// though the name has no Latin letters.
				if (name.indexOf(filterStr) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr)) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	/**
	 * 由"姓名|用户GUID"形式的数组生成列表数据
	 * 
	 * @param entries
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public List<SortModel> filledData(String[] entries) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		characterParser = CharacterParser.getInstance();
		for (int i = 0; i < entries.length; i++) {
            
		    // The pipe is wrapped in a character class because split takes a regex, where a bare |
		    // means alternation; "a|b" gives ["a", "b"]. Each entry needs both parts, or temp[1]
		    // throws.
		    String[] temp=entries[i].split("[|]");
			SortModel sortModel = new SortModel();
			sortModel.SetName(temp[0]);
			sortModel.SetUserGuid(temp[1]);


			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(temp[0]);
			// The upper-cased first pinyin letter becomes the section letter, and anything outside
			// A-Z, such as a digit, goes under "#". substring(0, 1) throws on an empty string.
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.SetSortLetters(sortString.toUpperCase());
			} else {
				sortModel.SetSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		// 根据a-z进行排序源数据
		Collections.sort(mSortList, pinyinComparator);
		return mSortList;

	}

	/**
	 * 点击跳转到聊天窗口
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int postion,
				long id) {
			Intent intent = new Intent(MyFriendsActivity.this, ChatMessageActivity.class);
			// Items are read through the adapter rather than list_data, because filterData hands
			// the adapter a different, filtered list.
			intent.putExtra("GUID", ((SortModel) adapter.getItem(postion)).GetUserGuid());
			intent.putExtra("RECVNAME", ((SortModel) adapter.getItem(postion)).GetName());
			startActivity(intent);
		}
		
	};
	
	 private void initHubConnection() {
            
	        // The connection and proxy come from HubBeanUtil, and the state callback is registered
	        // on the connection it returns.
	        connection =  HubBeanUtil.GetHubConnection();
	        
	        connection.stateChanged(new StateChangedCallback() {
	             
	            @Override
	            public void stateChanged(ConnectionState oldState, ConnectionState newState) {
	  
	                // 连接成功后重新加载在线用户
	                if (newState == ConnectionState.Connected)
	                    reloadOnlineUsers();
	            }
	        });
	  
	        mHubProxy =HubBeanUtil.GetHubProxy();
	  
	        // Also invoked right away, because the callback fires only on a state change.
	        reloadOnlineUsers();

	    }
	 private void reloadOnlineUsers() {

		  
	        // 获取在线用户，并填入ListView中
	        SignalRFuture<String> future= mHubProxy.invoke(String.class, "GetAllOnlineUsers");
	  
	        future.done(new Action<String>() {
	             
	            @Override
	            public void run(final String json) throws Exception {
	  
	                 
	                // List and view changes are posted to the UI thread because the done callback
	                // may run on another thread.
	                runOnUiThread(new Runnable() {
	                     
	                    @Override
	                    public void run() {

	                    try{
	                    	JSONArray jarray=new JSONArray(json);
	                    	// If parsing fails, the catch only logs, and whatever was assigned to
	                    	// onlinetemp before the failure is still passed to filledData.
	                    	onlinetemp=new String[jarray.length()];
	                    	for(int i=0;i<jarray.length();i++)
	                    	{
	                    		JSONObject jsonObj=(JSONObject)jarray.get(i);
	                    		String uid = jsonObj.getString("userGuid");
	                    		String name=jsonObj.getString("userName");
	                    		// Built as name|guid to match the format that filledData splits.
	                    		onlinetemp[i]=name+"|"+uid;
	                    	}
	                    }
	                    catch(JSONException e){
	                    	e.printStackTrace();
	                    }
	                    

						
						// 根据a-z进行排序
						list_data = filledData(onlinetemp);

						// 根据a-z进行排序源数据
						if (adapter == null) {
							// The first reply creates and attaches the adapter; later replies
							// update it in place.
							Collections.sort(list_data, pinyinComparator);
							adapter = new SortAdapter(MyFriendsActivity.this,
									list_data);
							listview_friendName.setAdapter(adapter);
						} else {
							Collections.sort(list_data, pinyinComparator);
							adapter.updateListView(list_data);
							adapter.notifyDataSetChanged();
						}
						// Hides the side bar for an empty list; nothing in this class shows it
						// again.
						if(list_data.size()<=0)
						{
							sideBar.setVisibility(View.GONE);
						}
	                    }
	                });
	            	
	            }
	        });
	    }
	 public boolean onKeyDown(int keyCode, KeyEvent event)
	   {
	    // Back finishes the activity and consumes the key; other keys keep their default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	     finish(); 
	     return true;
	    }
	    return super.onKeyDown(keyCode, event); 
	   }

}
