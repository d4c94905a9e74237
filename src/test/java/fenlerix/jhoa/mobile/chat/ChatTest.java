/*
 * Tests the chat screens against the StandIn server's hub: the conversation list stored in
 * SQLiteChatInfo, the pinyin-sorted list of colleagues online, the chat window with expressions,
 * and FaceConversionUtil's expression and tile handling. setUp writes the logged-in user's display
 * name and guid into SpUtils as login would, so the app's own hub connection comes up as zhangsan.
 * online opens further HubConnections as other colleagues, and tearDown stops every one of them.
 * The nested shadow makes the SDK sandbox check return false.
 */
package fenlerix.jhoa.mobile.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import standin.AccountService;
import standin.ChatHub;
import standin.StandInServer;
import fenlerix.jhoa.StandIn;
import fenlerix.jhoa.bean.RecvMessage;
import fenlerix.jhoa.mobile.ChatActivity;
import fenlerix.jhoa.mobile.R;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.HubBeanUtil;
import fenlerix.jhoa.utils.SQLiteChatInfo;
import fenlerix.jhoa.utils.SpUtils;
import fenlerix.listview.sreach.side.CharacterParser;
import fenlerix.listview.sreach.side.PinyinComparator;
import fenlerix.listview.sreach.side.SideBar;
import fenlerix.listview.sreach.side.SortModel;

/** 在线交流：会话列表、在线同事、聊天窗口，经集线器替身与替身服务器 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatTest.ShadowSdkSandboxActivityAuthority.class)
public class ChatTest
{
	/** Robolectric 的 ActivityThread 没有系统 Context：ActivityGroup 启动子 Activity 时不做 SDK 沙箱判断 */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class ShadowSdkSandboxActivityAuthority
	{
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent)
		{
			return false;
		}
	}

	private StandInServer server;
	private Context ctx;
	private SQLiteChatInfo sql;
	/**
	 * Every connection opened by online is kept here so tearDown can stop it. Otherwise those
	 * colleagues would stay online in later tests' lists.
	 */
	private final List<HubConnection> others = new ArrayList<HubConnection>();

	@Before
	public void setUp() throws Exception
	{
		server = StandIn.server();
		ctx = RuntimeEnvironment.getApplication();
		sql = new SQLiteChatInfo(ctx);
		// 与 LoginActivity 登录成功后相同
		SpUtils.setString(ctx, "displayName", "张三");
		SpUtils.setString(ctx, "adGuid", guid("zhangsan"));
	}

	@After
	public void tearDown()
	{
		for (HubConnection c : others)
		{
			c.stop();
		}
	}

	private String guid(String name)
	{
		// Guids come from the server's accounts, so they match the userGuid the hub sees.
		return server.area(AccountService.class).user(name).adGuid;
	}

	/** 另一位同事的设备连上集线器 */
	private HubProxy online(String name) throws Exception
	{
		AccountService.Account a = server.area(AccountService.class).user(name);
		// Same query shape the app uses: URL-encoded display name and guid. The hub keeps these
		// per connection, and the connection checks read them.
		HubConnection c = new HubConnection("http://" + Constants.HOST_PUSH + "/SignalRNew",
				"userName=" + URLEncoder.encode(a.displayName, "UTF-8") + "&userGuid=" + a.adGuid, true, (m, l) -> {});
		HubProxy proxy = c.createHubProxy("TestHub");
		// get blocks until the connection is up, so the colleague is online before the test goes
		// on.
		c.start().get();
		others.add(c);
		return proxy;
	}

	private static String name(ListView list, int i)
	{
		// Adapter items are SortModel, so names and order are read from the data rather than from
		// row views.
		return ((SortModel) list.getAdapter().getItem(i)).GetName();
	}

	@Test
	public void chatShowsConversationsAndColleaguesOnlineAndTheHubAnnouncesArrivalsAndDepartures() throws Exception
	{
		// Status 1 stores an unread conversation with lisi, which the list shows as its first row.
		sql.InsertRecvList(guid("lisi"), "李四", "你好", "1");
		online("wangwu");
		List<String> events = new CopyOnWriteArrayList<String>();
		// Listeners are attached to the app's own hub proxy, so they see the events the hub sends
		// to zhangsan.
		HubProxy mine = HubBeanUtil.GetHubProxy();
		mine.on("userOnline", events::add, String.class);
		mine.on("userOffline", events::add, String.class);
		Robolectric.buildActivity(ChatActivity.class).setup();
		ListView chats = (ListView) MyChatActivity.chatActivity.findViewById(R.id.chatmsglist);
		View row = chats.getAdapter().getView(0, null, chats);
		assertEquals("李四", ((TextView) row.findViewById(R.id.sendusername)).getText().toString());
		// 在线同事不含自己
		ListView friends = MyFriendsActivity.friendActivity.listview_friendName;
		// A count of 1 leaves only wangwu.
		StandIn.until(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
		assertEquals("王五", name(friends, 0));
		// Setting up ChatActivity leaves the static isChatmsg flag true.
		assertTrue(HubBeanUtil.isChatmsg);

		// 李四上线、退出：集线器通知当前用户的聊天连接（PushService.initGetMsg 据此更新列表）
		HubProxy lisi = online("lisi");
		// An arrival event is a JSON object with the newcomer's name and guid. A departure is the
		// bare guid, as the next check shows.
		String arrival = "{\"userName\":\"李四\",\"userGuid\":\"" + guid("lisi") + "\"}";
		StandIn.until(() -> events.contains(arrival));
		// lisi announces his own departure through the hub method userOffline.
		lisi.invoke("userOffline", guid("lisi")).get();
		StandIn.until(() -> events.contains(guid("lisi")));
	}

	@Test
	public void onlineListIsSortedByPinyinWithLetterBarSearchAndTap() throws Exception
	{
		online("zhaoliu");
		online("wangwu");
		online("lisi");
		online("sunqi");
		MyFriendsActivity f = Robolectric.buildActivity(MyFriendsActivity.class).setup().get();
		ListView list = f.listview_friendName;
		StandIn.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		// Ordered by the pinyin of each name: li, sun, wang, zhao.
		assertEquals(Arrays.asList("李四", "孙七", "王五", "赵六"),
				Arrays.asList(name(list, 0), name(list, 1), name(list, 2), name(list, 3)));
		// The first row of a letter group shows that letter, so 李四's row shows L.
		TextView letter = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.catalog);
		assertEquals("L", letter.getText().toString());

		// 字母条上按 W
		SideBar bar = (SideBar) f.findViewById(R.id.sidrbar);
		// Touches the middle of the slot with index 22, assuming SideBar.letters share the bar's
		// height equally. The test expects that slot to read W, and the list to jump to 王五 at
		// position 2.
		float y = bar.getHeight() * (22.5f / SideBar.letters.length);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("W", ((TextView) f.findViewById(R.id.dialog)).getText().toString());
		assertEquals(2, list.getSelectedItemPosition());

		// 搜索拼音，点结果进入与他的聊天
		((EditText) f.findViewById(R.id.sreach)).setText("zhao");
		// Search matches pinyin, so zhao leaves only 赵六.
		assertEquals(1, list.getAdapter().getCount());
		// Tapping the filtered row starts ChatMessageActivity with that colleague's guid and
		// display name as the GUID and RECVNAME extras.
		list.performItemClick(null, 0, 0);
		Intent started = shadowOf(f).getNextStartedActivity();
		assertEquals(ChatMessageActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(guid("zhaoliu"), started.getStringExtra("GUID"));
		assertEquals("赵六", started.getStringExtra("RECVNAME"));
	}

	@Test
	public void pinyinGivesTheLetterAndOthersGoUnderHash() throws Exception
	{
		// getSelling gives the full pinyin in lower case, with no separators.
		assertEquals("zhangsan", CharacterParser.getInstance().getSelling("张三"));
		MyFriendsActivity f = Robolectric.buildActivity(MyFriendsActivity.class).setup().get();
		// filledData takes "name|guid" strings. A Chinese name files under the first letter of its
		// pinyin and a Latin name under its own initial. Anything else goes under #, which sorts
		// after every letter.
		List<SortModel> l = f.filledData(new String[] { "王五|1", "8号|2", "Tom|3", "李四|4" });
		assertEquals("李四 L,Tom T,王五 W,8号 #", l.get(0).GetName() + " " + l.get(0).GetSortLetters() + ","
				+ l.get(1).GetName() + " " + l.get(1).GetSortLetters() + "," + l.get(2).GetName() + " "
				+ l.get(2).GetSortLetters() + "," + l.get(3).GetName() + " " + l.get(3).GetSortLetters());
		// 同在 # 下的两人相等，按原顺序
		List<SortModel> h = f.filledData(new String[] { "8号|2", "9号|5" });
		assertEquals("8号 9号", h.get(0).GetName() + " " + h.get(1).GetName());
		assertEquals(0, new PinyinComparator().compare(h.get(1), h.get(0)));
	}

	@Test
	public void searchAndLetterBarBeforeTheOnlineListArrives() throws Exception
	{
		// 集线器已断开本机连接：在线同事列表不会到来
		SpUtils.setString(ctx, "adGuid", guid("lisi"));
		// Opens the app's connection explicitly and waits for it on the server, so the userOffline
		// call below has a connection to act on.
		HubBeanUtil.GetHubConnection();
		StandIn.until(() -> server.area(ChatHub.class).connections().stream()
				.anyMatch(c -> guid("lisi").equals(c.query.get("userGuid"))));
		online("wangwu").invoke("userOffline", guid("lisi")).get();
		MyFriendsActivity f = Robolectric.buildActivity(MyFriendsActivity.class).setup().get();
		((EditText) f.findViewById(R.id.sreach)).setText("li");
		SideBar bar = (SideBar) f.findViewById(R.id.sidrbar);
		// The letter bar and the search run with no adapter present. The test expects neither to
		// throw and the adapter to stay null.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 2f, 0));
		assertEquals(null, f.listview_friendName.getAdapter());
	}

	@Test
	public void sendingAnExpressionShowsItOnTheRightAndReachesTheAddressee() throws Exception
	{
		List<String> received = new CopyOnWriteArrayList<String>();
		online("lisi").on("addReceivedText", received::add, String.class);
		// Opens the app's connection as zhangsan and waits for it, so the message sent from the
		// chat window has a live connection.
		HubBeanUtil.GetHubConnection();
		StandIn.until(() -> server.area(ChatHub.class).connections().stream()
				.anyMatch(c -> guid("zhangsan").equals(c.query.get("userGuid"))));

		Intent intent = new Intent(ctx, ChatMessageActivity.class).putExtra("GUID", guid("lisi")).putExtra("RECVNAME", "李四");
		ChatMessageActivity a = Robolectric.buildActivity(ChatMessageActivity.class, intent).setup().get();
		a.findViewById(R.id.btn_face).performClick();
		ViewPager faces = (ViewPager) a.findViewById(R.id.vp_contains);
		assertEquals(View.VISIBLE, faces.getVisibility());
		StandIn.until(() -> faces.getChildCount() > 0);
		((GridView) faces.getChildAt(0)).performItemClick(null, 0, 0);
		EditText input = (EditText) a.findViewById(R.id.et_sendmessage);
		input.append("下午好");
		a.findViewById(R.id.btn_send).performClick();

		ListView list = a.listMssage;
		assertEquals(1, list.getAdapter().getCount());
		// View type 1 is the user's own message.
		assertEquals(1, list.getAdapter().getItemViewType(0)); // 自己发的，右边
		TextView content = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_chatcontent);
		assertEquals("[微笑]下午好", content.getText().toString());
		ImageSpan[] spans = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class);
		// The code is drawn as an ImageSpan whose source names the drawable emoji_1.
		assertEquals("emoji_1", spans[0].getSource());

		StandIn.until(() -> received.size() == 1);
		JSONObject msg = new JSONObject(received.get(0));
		assertEquals("[微笑]下午好", msg.getString("message"));
		assertEquals("张三", msg.getString("fromName"));
		assertEquals(guid("zhangsan"), msg.getString("fromGuid"));
		// The saved conversation row keeps the full text. Dropping the four characters of [微笑]
		// leaves the typed part.
		assertEquals("下午好", sql.GetChatMsg().get(0).GetConent().substring(4));
	}

	@Test
	public void conversationsNewestFirstWithUnreadMarksAndLongPressDelete() throws Exception
	{
		// Rows are inserted oldest first and the screen lists the newest first. So 王五 (status 1,
		// unread) is row 0 with the new mark, and 李四 (status 0) has none.
		sql.InsertRecvList(guid("lisi"), "李四", "收到", "0");
		sql.InsertRecvList(guid("wangwu"), "王五", "下午开会", "1");
		MyChatActivity a = Robolectric.buildActivity(MyChatActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.chatmsglist);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("王五", ((TextView) first.findViewById(R.id.sendusername)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.imageNew).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.imageNew).getVisibility());

		// The long-press listener is called directly, then the confirm dialog's positive button
		// deletes the row. Idling the looper lets the list refresh before the count is read.
		list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, list.getAdapter().getCount());
		List<RecvMessage> left = sql.GetChatMsg();
		assertEquals(1, left.size());
		assertEquals("李四", left.get(0).GetUserName());
	}

	@Test
	public void openingAConversationMarksItReadAndANewMessageMovesItToTheTop() throws Exception
	{
		sql.InsertRecvList(guid("wangwu"), "王五", "早", "1");
		sql.InsertRecvList(guid("lisi"), "李四", "好", "0");
		Intent intent = new Intent(ctx, ChatMessageActivity.class).putExtra("GUID", guid("wangwu")).putExtra("RECVNAME", "王五");
		Robolectric.buildActivity(ChatMessageActivity.class, intent).setup();
		// GetChatMsg returns the oldest row first, so row 0 is 王五. Opening his chat set its status
		// to 0.
		assertEquals("0", sql.GetChatMsg().get(0).GetStatus());

		// Inserting for a guid that already has a row replaces it rather than adding one. There
		// are still two rows, and the updated row moves to the end of GetChatMsg's order, the end
		// the screen lists first.
		sql.InsertRecvList(guid("wangwu"), "王五", "在吗", "1");
		List<RecvMessage> l = sql.GetChatMsg();
		assertEquals(2, l.size());
		assertEquals("王五 在吗 1", l.get(1).GetUserName() + " " + l.get(1).GetConent() + " " + l.get(1).GetStatus());
	}

	@Test
	public void expressionCodesBecomePicturesAndUnknownCodesStayText()
	{
		// [微笑] at 0 to 4 becomes a picture. [没有这个] is not a known code and stays text. [再见]
		// becomes the second picture.
		Spanned s = FaceConversionUtil.getInstace().getExpressionString(ctx, "[微笑]好[没有这个][再见]");
		ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
		assertEquals(2, spans.length);
		assertEquals(0, s.getSpanStart(spans[0]));
		assertEquals(4, s.getSpanEnd(spans[0]));
		assertEquals("emoji_1", spans[0].getSource());
		assertEquals("[再见]", s.subSequence(s.getSpanStart(spans[1]), s.getSpanEnd(spans[1])).toString());
	}

	@Test
	public void tilesArePagedPaddedAndServerAppsKeepTheirLinks()
	{
		FaceConversionUtil face = FaceConversionUtil.getInstace();
		// Entries are either "file.png,label" for built-in tiles or
		// "iconUrl,name,appId,loadUrl,code" for server apps. With the last argument 2, the three
		// entries fill two pages.
		face.getFileText(ctx, false, Arrays.asList("m_fkyj.png,反馈意见", "m_sysm.png,使用说明",
				"http://h/notice.png,通知公告,g1,http://h/notice,1"), 2);
		assertEquals(2, face.moresetting.size());
		// A built-in tile is named by its file name without .png.
		assertEquals("m_fkyj", face.moresetting.get(0).get(0).getFaceName());
		ChatEmoji app = face.moresetting.get(1).get(0);
		assertEquals("通知公告 g1 http://h/notice 1", app.getCharacter() + " " + app.GetAppId() + " " + app.GetLoadUrl() + " " + app.GetCode());
		// The rest of the last page is padded with an empty tile whose character is null.
		assertEquals(null, face.moresetting.get(1).get(1).getCharacter());
	}
}
