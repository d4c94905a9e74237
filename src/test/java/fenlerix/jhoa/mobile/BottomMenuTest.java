/*
 * Drives BottomMenu, the tab screen. It checks which tab each radio button brings up, the refresh
 * button reloading the dbj tab, the create button, and the contacts button handing over to
 * GroupPersonList and back. tab reads the Activity inside the current tab through the
 * LocalActivityManager, and first reads the top title of that tab's list. settle waits for the
 * tab's loading dialog to close, so a late reply cannot spill into the next test. noteToLisi sends
 * a note from another account through the factories, giving the refresh check a known newest item.
 */
package fenlerix.jhoa.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import fenlerix.jhoa.StandIn;
import fenlerix.jhoa.bean.DBJ;
import fenlerix.jhoa.bean.User;
import fenlerix.jhoa.factory.InboxFactory;
import fenlerix.jhoa.factory.NoteFactoriesTest;
import fenlerix.jhoa.factory.PostInfoFactory;
import fenlerix.jhoa.mobile.chat.ChatTest;
import fenlerix.jhoa.utils.Constants;
import standin.AccountService;

/** 底部菜单：各页签、联系人、刷新、新建、新版本标记 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ChatTest.ShadowSdkSandboxActivityAuthority.class, BottomMenuTest.RealTabHost.class,
		BottomMenuTest.RealTabSpec.class, BottomMenuTest.RealTabActivity.class })
public class BottomMenuTest
{
	/** Robolectric 的 TabHost、TabSpec、TabActivity 影子不启动 Intent 页签：用框架本身的实现 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {}

	// This shadow declares no methods, so calls on TabSpec run the framework code.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {}

	// Extends ShadowActivity so that shadowOf on BottomMenu still offers started-Intent checks
	// such as getNextStartedActivity.
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {}

	/** 当前页签里的 Activity */
	static Activity tab(BottomMenu m)
	{
		return m.getLocalActivityManager().getCurrentActivity();
	}

	/** 待办页签列表的首行标题（未加载为 null） */
	static String first(BottomMenu m)
	{
		ListView l = (ListView) tab(m).findViewById(R.id.dbj_list);
		// The list wraps its adapter in a HeaderViewListAdapter, so the DBJ rows come from the
		// wrapped adapter. No adapter yet means the tab has not loaded.
		ListAdapter w = l.getAdapter() == null ? null : ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
		// An empty list also returns null, so any wait on first keeps polling until rows arrive.
		return w == null || w.getCount() == 0 ? null : ((DBJ) w.getItem(0)).getTitle();
	}

	/** 等当前页签加载完（等待框关掉），免得它的回答落到下一个测试里 */
	static void settle() throws Exception
	{
		StandIn.until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** 张三给李四发一条便笺（像张三的手机那样经接口） */
	static void noteToLisi(String title) throws Exception
	{
		AccountService.Account a = StandIn.server().area(AccountService.class).user("zhangsan");
		User u = new User();
		u.setDisplayName(a.displayName);
		u.setAdGuid(a.adGuid);
		// Only the display name and adGuid are set, because mail reads just those. The send uses
		// the sender's exchangeID and must answer "1".
		String guid = PostInfoFactory.AddNotePaper(NoteFactoriesTest.mail("", u, title), "<root/>");
		assertEquals("1", InboxFactory.SendNotePaper(guid, a.exchangeID, "<root/>"));
	}

	@Before
	public void setUp() throws Exception
	{
		LoggedIn.as("lisi");
		// With this flag false, the newImg marker is expected to be hidden.
		Constants.IsVerSion = false;
	}

	@Test
	public void radioButtonsShowTheirTabsRefreshReloadsAndNewCreates() throws Exception
	{
		BottomMenu m = Robolectric.buildActivity(BottomMenu.class).setup().get();
		assertEquals(View.GONE, m.findViewById(R.id.newImg).getVisibility());
		assertEquals("tab_tag_dbj", m.getTabHost().getCurrentTabTag());
		// The default tab, tab_tag_dbj, is started with sign "0".
		assertEquals("0", tab(m).getIntent().getStringExtra("sign"));
		StandIn.until(() -> first(m) != null);

		// 刷新：新到的便笺出现在待办最上面
		noteToLisi("刷新后可见");
		m.findViewById(R.id.topShuaXin).performClick();
		StandIn.until(() -> "刷新后可见".equals(first(m)));
		settle();

		// Radio buttons and tab tags pair by index. Buttons 2 and 6 are not part of this walk, and
		// button 6 opens contacts in the next test.
		int[] radios = { R.id.radio_button1, R.id.radio_button3, R.id.radio_button4, R.id.radio_button5 };
		String[] tags = { "tab_tag_ybj", "tab_tag_fjx", "tab_tag_cgx", "tab_tag_more" };
		for (int i = 0; i < radios.length; i++)
		{
			m.findViewById(radios[i]).performClick();
			assertEquals(tags[i], m.getTabHost().getCurrentTabTag());
			settle();
		}
		assertTrue(tab(m) instanceof MoreApp);
		m.findViewById(R.id.radio_button3).performClick();
		// Going back to button 3's tab shows an Activity launched with status 2.
		assertEquals(2, tab(m).getIntent().getIntExtra("status", -1));
		settle();

		m.findViewById(R.id.topcreateFile).performClick();
		assertEquals(XYJActivity.class.getName(), shadowOf((Activity) m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void contactsReplaceTheTabsAndBackBringsThemBackOnToDo() throws Exception
	{
		BottomMenu m = Robolectric.buildActivity(BottomMenu.class).setup().get();
		settle();
		m.findViewById(R.id.radio_button6).performClick();
		// The contacts button finishes the tab screen and starts GroupPersonList, which is built
		// here from that started Intent.
		assertTrue(m.isFinishing());
		GroupPersonList contacts = Robolectric.buildActivity(GroupPersonList.class,
				shadowOf((Activity) m).getNextStartedActivity()).setup().get();
		// Both down and up are sent, as a real press of Back would deliver them.
		contacts.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		contacts.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(contacts.isFinishing());
		Intent back = shadowOf((Activity) contacts).getNextStartedActivity();
		assertEquals(BottomMenu.class.getName(), back.getComponent().getClassName());
		BottomMenu tabs = Robolectric.buildActivity(BottomMenu.class, back).setup().get();
		// The tab screen rebuilt from the returned Intent opens on tab_tag_dbj again.
		assertEquals("tab_tag_dbj", tabs.getTabHost().getCurrentTabTag());
		settle();
	}
}
