/*
 * Tests that PushService, started after login, keeps a hub connection to the StandIn server and
 * turns incoming notes and chat messages into notifications. setUp takes the server, the
 * application and a PushService controller from LoginActivityTest.device, and clears the static
 * HubBeanUtil.isChatmsg. tearDown stops the second device's connection and the service's static
 * PushService.con. Waits on asynchronous hub traffic go through StandIn.until polling. The helpers
 * read server and shadow state: user looks up an account, connected asks whether any hub
 * connection opened with a given query value, and notification fetches the posted notification
 * with id 1.
 */
package fenlerix.jhoa.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.EditText;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import fenlerix.jhoa.StandIn;
import fenlerix.jhoa.bean.RecvMessage;
import fenlerix.jhoa.mobile.chat.ChatMessageActivity;
import fenlerix.jhoa.mobile.chat.ChatTest;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.HubBeanUtil;
import fenlerix.jhoa.utils.SQLiteChatInfo;
import standin.AccountService;
import standin.ChatHub;
import standin.StandInServer;

/** 推送与收到的聊天：登录后启动的 PushService */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ChatTest.ShadowSdkSandboxActivityAuthority.class, BottomMenuTest.RealTabHost.class,
		BottomMenuTest.RealTabSpec.class, BottomMenuTest.RealTabActivity.class })
public class PushServiceTest
{
	private StandInServer server;
	private Application app;
	private ServiceController<PushService> push;
	// Second device signed in as lisi. Only the chat test creates it, so tearDown stops it only
	// when it is non-null.
	private HubConnection other;

	@Before
	public void setUp() throws Exception
	{
		server = StandIn.server();
		app = RuntimeEnvironment.getApplication();
		push = LoginActivityTest.device();
		// The flag is static, so it is cleared here to keep a value set by an earlier test from
		// carrying over.
		HubBeanUtil.isChatmsg = false;
	}

	@After
	public void tearDown()
	{
		if (other != null)
		{
			other.stop();
		}
		if (PushService.con != null)
		{
			// 本测试的服务停下，不再自动重连
			PushService.con.stateChanged((o, n) -> {});
			PushService.con.stop();
			// con is static, so it is nulled to leave no connection behind for the next test's
			// service.
			PushService.con = null;
		}
	}

	private AccountService.Account user(String name)
	{
		return server.area(AccountService.class).user(name);
	}

	private boolean connected(String key, String value)
	{
		// Matches against the query parameters each hub connection opened with, for example IEMI
		// for the device connection or userGuid for a chat connection. A connection without that
		// key yields null, which never equals value.
		return server.area(ChatHub.class).connections().stream().anyMatch(c -> value.equals(c.query.get(key)));
	}

	private Notification notification()
	{
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
	}

	@Test
	public void aNoteToTheLoggedInUserBecomesANotificationThatOpensTheTabs() throws Exception
	{
		LoginActivityTest.loggedIn(LoginActivityTest.login("lisi", "Abc12345"));
		// Login asked for the service through startService. The recorded intent is handed to the
		// controller so onStartCommand runs with what the app sent.
		push.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
		// Waits until the service's connection is registered on the hub under this device's IEMI,
		// so the note is not pushed before anyone listens.
		StandIn.until(() -> connected("IEMI", LoginActivityTest.IEMI));
		// Any open screen will do. It is used to show that a screen is finished only once the
		// notification's BottomMenu is launched.
		ShengMing open = Robolectric.setupActivity(ShengMing.class);

		BottomMenuTest.noteToLisi("下午三点开会");
		StandIn.until(() -> notification() != null);
		Notification n = notification();
		assertEquals("张三发来便笺：下午三点开会", shadowOf(n).getContentText().toString());
		assertEquals(BottomMenu.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// 打开的界面留着，点通知进入首页时才关闭
		assertFalse(open.isFinishing());
		// Building BottomMenu from the saved intent plays the tap on the notification.
		Robolectric.buildActivity(BottomMenu.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
		assertTrue(open.isFinishing());
		BottomMenuTest.settle();
		// Once BottomMenu settles, no pushes remain queued on the server for this device's IEMI.
		assertTrue(server.area(AccountService.class).pendingPushes(LoginActivityTest.IEMI).isEmpty());
	}

	@Test
	public void chatReachesTheOpenConversationOrTheListAndTheReplyGoesBack() throws Exception
	{
		// 李四在另一台手机上
		AccountService.Account lisi = user("lisi"), zhangsan = user("zhangsan");
		// Second connection to the same hub endpoint, identified by lisi's URL-encoded display
		// name and guid, acting as his other phone. Replies addressed to him arrive through
		// addReceivedText.
		other = new HubConnection("http://" + Constants.HOST_PUSH + "/SignalRNew",
				"userName=" + java.net.URLEncoder.encode(lisi.displayName, "UTF-8") + "&userGuid=" + lisi.adGuid, true, (m, l) -> {});
		HubProxy a = other.createHubProxy("TestHub");
		List<String> toLisi = new CopyOnWriteArrayList<String>();
		a.on("addReceivedText", toLisi::add, String.class);
		other.start().get();

		// 张三在本机登录
		LoginActivityTest.loggedIn(LoginActivityTest.login("zhangsan", "Abc12345"));
		// Logging in as zhangsan is enough for a chat connection carrying his userGuid to appear
		// on the hub.
		StandIn.until(() -> connected("userGuid", zhangsan.adGuid));
		Intent open = new Intent(app, ChatMessageActivity.class).putExtra("GUID", lisi.adGuid).putExtra("RECVNAME", "李四");
		ActivityController<ChatMessageActivity> cc = Robolectric.buildActivity(ChatMessageActivity.class, open).setup();
		ChatMessageActivity c = cc.get();
		// Rows already shown, so the wait below looks for exactly one more.
		int shown = c.listdata.size();
		a.invoke("SendMessage", zhangsan.adGuid, "你好");
		StandIn.until(() -> {
			// Idles the main looper on each poll so that anything posted to it can run and update
			// listdata.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return c.listdata.size() == shown + 1;
		});
		assertEquals("你好", c.listdata.get(shown).GetConent());

		((EditText) c.findViewById(R.id.et_sendmessage)).setText("收到");
		c.findViewById(R.id.btn_send).performClick();
		StandIn.until(() -> toLisi.size() == 1);
		// The reply reaches lisi as a JSON string whose message field holds the typed text.
		assertEquals("收到", new JSONObject(toLisi.get(0)).getString("message"));

		// 会话没打开：会话列表里标为未读，并有通知
		cc.pause().stop().destroy();
		a.invoke("SendMessage", zhangsan.adGuid, "在吗");
		StandIn.until(() -> notification() != null);
		assertEquals("收到来自:李四的消息", shadowOf(notification()).getContentTitle().toString());
		assertEquals(lisi.adGuid, shadowOf(notification().contentIntent).getSavedIntent().getStringExtra("GUID"));
		// Status 1 marks the row unread; in ChatTest the same status shows the new-message mark.
		StandIn.until(() -> new SQLiteChatInfo(app).GetChatMsg().stream()
				.anyMatch(r -> "李四".equals(r.GetUserName()) && "在吗".equals(r.GetConent()) && "1".equals(r.GetStatus())));
	}
}
