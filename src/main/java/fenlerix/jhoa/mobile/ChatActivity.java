/*
 * Hosts the chat screen as an ActivityGroup that starts MyChatActivity and MyFriendsActivity as
 * embedded activities and shows their views as two ViewPager pages switched by the header tabs.
 * Its static instance and handler let other code post updates, and the handler uses the child
 * activities' static instances, which are set once onCreate has started them.
 * HubBeanUtil.isChatmsg is true from onCreate until onDestroy.
 */
package fenlerix.jhoa.mobile;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import fenlerix.jhoa.mobile.chat.MyChatActivity;
import fenlerix.jhoa.mobile.chat.MyFriendsActivity;
import fenlerix.jhoa.mobile.chat.ViewPagerAdapter;
import fenlerix.jhoa.utils.HubBeanUtil;

/**
 * 在线交流：最近会话与在线同事两页
 */
public class ChatActivity extends ActivityGroup {

	public static ChatActivity chatActivity;
	private ViewPager listview_pager;

	// PushService 通知：1 有人上线（列表已排序），2 收到新消息，3 有人下线
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			case 3:
				// The friend list is redrawn from its own list_data, so that list must already be
				// updated before message 1 or 3 is sent.
				MyFriendsActivity.friendActivity.adapter.updateListView(MyFriendsActivity.friendActivity.list_data);
				break;
			case 2:
				// Passed on as message 1 to the recent-chat page's own handler.
				MyChatActivity.chatActivity.handler.sendEmptyMessage(1);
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
		setContentView(R.layout.activity_chat);
		chatActivity = this;
		List<View> pageViews = new ArrayList<View>();
		pageViews.add(getLocalActivityManager().startActivity("mychat", new Intent(this, MyChatActivity.class)).getDecorView());
		pageViews.add(getLocalActivityManager().startActivity("friend", new Intent(this, MyFriendsActivity.class)).getDecorView());
		listview_pager = (ViewPager) findViewById(R.id.listview_pager);
		listview_pager.setAdapter(new ViewPagerAdapter(pageViews));
		ViewGroup category = (ViewGroup) findViewById(R.id.category_layout);
		for (int i = 0; i < category.getChildCount(); i++) {
			// Copied into a final local so each listener keeps its own index: the i-th child of
			// category_layout opens page i.
			final int page = i;
			category.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listview_pager.setCurrentItem(page);
				}
			});
		}
		findViewById(R.id.LinTopBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		HubBeanUtil.isChatmsg = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从聊天窗口返回时刷新最近会话
		MyChatActivity.chatActivity.UpdataSql();
	}

	@Override
	protected void onDestroy() {
		HubBeanUtil.isChatmsg = false;
		super.onDestroy();
	}
}
