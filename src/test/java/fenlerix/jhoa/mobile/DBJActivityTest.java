/*
 * Tests DBJActivity, the document list, for each Intent it is started with: sign "0" and "1"
 * lists, sign "2" with a sendGuid, and sign "3" with a fromType title. login stores an account in
 * SpUtils the way the app does after sign-in. open builds the screen and waits until either a list
 * adapter or a toast appears. The helpers find rows by title, type into the search box and wait
 * for the filtered list, and call the long-press listener directly. setUp resets the service URLs,
 * the timing-log flag and the toasts, because Constants fields are static and persist across
 * tests.
 */
package fenlerix.jhoa.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import fenlerix.jhoa.StandIn;
import fenlerix.jhoa.adapter.DBJAdapter;
import fenlerix.jhoa.bean.DBJ;
import fenlerix.jhoa.factory.DBJFactory;
import fenlerix.jhoa.mobile.detail.DBJDetailActivity;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.SpUtils;
import fenlerix.jhoa.widget.WPullToRefreshAndLoadMoreListView;
import standin.AccountService;
import standin.StandInServer;

/** 待办、已办、急要件、按发件人：列表、分页、搜索、打开、长按操作、回复件、登录耗时日志 */
@RunWith(RobolectricTestRunner.class)
public class DBJActivityTest
{
	private StandInServer server;

	@Before
	public void setUp() throws Exception
	{
		server = StandIn.server();
		// Reset every time because one test points this static field at a failing address.
		Constants.WEB_SERVICE_URL = "http://" + Constants.HOST_MOBILE + "/WebService/mobileInfoService.asmx";
		// 与登录后相同（UserFactory 在类加载时取登录服务地址）
		Constants.WEB_LOGINSERVICE_URL = "http://" + Constants.HOST_MOBILE + "/adperson/WebService/ADWebService.asmx";
		// 0 keeps list loads from writing the login timing log; only the timing test sets it to 1.
		Constants.WriteTimeLog = 0;
		ShadowToast.reset();
	}

	/** 与登录后相同：SpUtils 中存当前用户 */
	public static AccountService.Account login(StandInServer server, String name)
	{
		// Stores the same four values the app keeps after sign-in, so DBJActivity queries as this
		// account.
		AccountService.Account a = server.area(AccountService.class).user(name);
		SpUtils.setString(RuntimeEnvironment.getApplication(), "adGuid", a.adGuid);
		SpUtils.setString(RuntimeEnvironment.getApplication(), "exchangeId", a.exchangeID);
		SpUtils.setString(RuntimeEnvironment.getApplication(), "displayName", a.displayName);
		SpUtils.setString(RuntimeEnvironment.getApplication(), "sysflag", a.sysflag);
		return a;
	}

	/** 打开列表，等第一次加载的结果（行或提示） */
	private static DBJActivity open(Intent intent) throws InterruptedException
	{
		// Reset first, so a toast left over from an earlier screen cannot end the wait.
		ShadowToast.reset();
		DBJActivity a = Robolectric.buildActivity(DBJActivity.class, intent).setup().get();
		// Either outcome ends the wait, since an empty or failed load only shows a toast and sets
		// no adapter.
		StandIn.until(() -> adapter(a) != null || ShadowToast.getTextOfLatestToast() != null);
		return a;
	}

	private static DBJActivity open(String sign) throws InterruptedException
	{
		return open(new Intent().putExtra("sign", sign));
	}

	private static WPullToRefreshAndLoadMoreListView list(DBJActivity a)
	{
		return a.findViewById(R.id.dbj_list);
	}

	private static DBJAdapter adapter(DBJActivity a)
	{
		HeaderViewListAdapter h = (HeaderViewListAdapter) list(a).getAdapter();
		// Unwraps the header adapter; the result is null until the first load sets one.
		return h == null ? null : (DBJAdapter) h.getWrappedAdapter();
	}

	/** 列表中标题为 title 的行号（不含下拉刷新头），没有为 -1 */
	static int row(DBJActivity a, String title)
	{
		// Indexes are adapter positions. List positions are one higher because of the
		// pull-to-refresh header, which is why the clicks below add 1.
		for (int i = 0; i < adapter(a).getCount(); i++)
		{
			if (adapter(a).getItem(i).getTitle().equals(title))
			{
				return i;
			}
		}
		return -1;
	}

	/** 在搜索框输入标题，等列表换成搜索结果，返回这一条的行号 */
	private static int search(DBJActivity a, String title) throws InterruptedException
	{
		((EditText) a.findViewById(R.id.et_search)).setText(title);
		// Waits until every row contains the text and the exact title is present, so the old
		// unfiltered list is never mistaken for the search result.
		StandIn.until(() -> {
			for (int i = 0; i < adapter(a).getCount(); i++)
			{
				if (!adapter(a).getItem(i).getTitle().contains(title))
				{
					return false;
				}
			}
			return row(a, title) >= 0;
		});
		return row(a, title);
	}

	private static View rowView(DBJActivity a, int i)
	{
		// A fresh row view from getView, with no convertView, lets colours and icons be checked
		// without laying out the list.
		return adapter(a).getView(i, null, list(a));
	}

	private static void toast(String text) throws InterruptedException
	{
		// showedToast matches any toast since the last reset. Resetting afterwards makes the next
		// wait need a new toast.
		StandIn.until(() -> ShadowToast.showedToast(text));
		ShadowToast.reset();
	}

	private static void longPress(DBJActivity a, String title, int item)
	{
		// 长按已处理：不再当作点击打开详情
		assertTrue(list(a).getOnItemLongClickListener().onItemLongClick(list(a), null, row(a, title) + 1, 0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void todoListIsNewestFirstWithUnreadMarkedAndLoadsMoreByPagesOf20() throws Exception
	{
		login(server, "wangwu");
		DBJActivity a = open("0");
		// The first page holds 20 rows.
		assertEquals(20, adapter(a).getCount());
		// 未读的通知便笺：标题红色；已读的黑色
		View notice = rowView(a, row(a, "关于报送年终总结的通知"));
		assertEquals(Color.RED, ((TextView) notice.findViewById(R.id.dbj_content)).getCurrentTextColor());
		assertEquals("张三", ((TextView) notice.findViewById(R.id.dbj_title)).getText().toString());
		assertEquals("2026-11-20", ((TextView) notice.findViewById(R.id.dbj_timeout)).getText().toString());
		for (int i = 1; i < 20; i++)
		{
			// Send dates must strictly decrease. They are compared as strings, which orders them
			// correctly only while all of them share one fixed format.
			assertTrue(adapter(a).getItem(i - 1).getSendDate().compareTo(adapter(a).getItem(i).getSendDate()) > 0);
		}

		// 上拉加载：从最后一条的发送时间往前取，不重不漏
		list(a).onLoadMore();
		StandIn.until(() -> adapter(a).getCount() > 20);
		Set<String> guids = new HashSet<String>();
		for (int i = 0; i < adapter(a).getCount(); i++)
		{
			guids.add(adapter(a).getItem(i).getGuid());
		}
		// A set of guids as large as the row count shows that no document repeats across pages.
		assertEquals(adapter(a).getCount(), guids.size());
		assertEquals("公文传阅第1期", adapter(a).getItem(adapter(a).getCount() - 1).getTitle());
	}

	@Test
	public void searchByTitleThenCancelAndPullToRefreshReload() throws Exception
	{
		login(server, "wangwu");
		DBJActivity a = open("0");
		EditText search = a.findViewById(R.id.et_search);
		search.setText("传阅第2");
		// Typing alone triggers the search, and four titles match.
		StandIn.until(() -> adapter(a).getCount() == 4);
		for (int i = 0; i < 4; i++)
		{
			assertTrue(adapter(a).getItem(i).getTitle().startsWith("公文传阅第2"));
		}
		a.findViewById(R.id.cancel_search).performClick();
		StandIn.until(() -> adapter(a).getCount() == 20);
		String first = adapter(a).getItem(0).getGuid();

		// Pull to refresh must reload the same first page: still 20 rows, with the same first
		// guid.
		list(a).onRefresh();
		StandIn.until(() -> !list(a).hasTaskRunning());
		assertEquals(20, adapter(a).getCount());
		assertEquals(first, adapter(a).getItem(0).getGuid());
	}

	@Test
	public void signsListDoneUrgentAndBySender() throws Exception
	{
		AccountService.Account wangwu = server.area(AccountService.class).user("wangwu");
		login(server, "zhangsan");

		DBJActivity done = open("1");
		search(done, "三季度安全生产检查通报");
		((EditText) done.findViewById(R.id.et_search)).setText("防汛值班安排");
		// A title not in this list ends with the no-data toast.
		StandIn.until(() -> ShadowToast.showedToast("暂无数据"));

		// With sign "3", the fromType text becomes the title, the search bar is hidden and the
		// back button is shown. Every row must have istop "1" and a visible red flag icon.
		DBJActivity urgent = open(new Intent().putExtra("sign", "3").putExtra("fromType", "急要件"));
		assertEquals("急要件", ((TextView) urgent.findViewById(R.id.title_tip)).getText().toString());
		assertEquals(View.GONE, urgent.findViewById(R.id.ll_search).getVisibility());
		assertEquals(View.VISIBLE, urgent.findViewById(R.id.LinTopBack).getVisibility());
		assertTrue(row(urgent, "防汛值班安排") >= 0);
		for (int i = 0; i < adapter(urgent).getCount(); i++)
		{
			assertEquals("1", adapter(urgent).getItem(i).getIstop());
			assertEquals(View.VISIBLE, rowView(urgent, i).findViewById(R.id.imgHongQI).getVisibility());
		}

		// With sign "2" and a sendGuid, every row comes from that sender.
		DBJActivity bySender = open(new Intent().putExtra("sign", "2").putExtra("sendGuid", wangwu.adGuid));
		assertTrue(row(bySender, "防汛值班安排") >= 0);
		for (int i = 0; i < adapter(bySender).getCount(); i++)
		{
			assertEquals("王五", adapter(bySender).getItem(i).getSendPerson());
		}
		// 急要件和按发件人的列表没有长按菜单
		ShadowAlertDialog.reset();
		list(bySender).getOnItemLongClickListener().onItemLongClick(list(bySender), null, 1, 0);
		// Because the dialogs were reset above, null here shows that the long press opened no
		// dialog.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void openingAnUnreadDocumentMarksItReadAndOpensTheDetail() throws Exception
	{
		login(server, "zhangsan");
		DBJActivity a = open("0");
		String title = "关于2027年度预算编制工作的通知";
		int i = search(a, title);
		DBJ dbj = adapter(a).getItem(i);
		assertEquals("1", dbj.getIsNew());
		// The row at adapter index i is list position i + 1.
		list(a).performItemClick(rowView(a, i), i + 1, 0);

		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(DBJDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(dbj.getGuid(), ((DBJ) detail.getSerializableExtra("dbj")).getGuid());
		// The detail Intent carries the DBJ, the unread marker "1" and the list's sign.
		assertEquals("1", detail.getStringExtra("dbj_weidu"));
		assertEquals("0", detail.getStringExtra("sign"));

		// 服务器上已读：刷新后标题不再标红
		StandIn.until(() -> "0".equals(DBJFactory.parseDBJ(DBJFactory.GetSearchToDealList(title, "20", "",
				SpUtils.getString(a, "adGuid", ""), "0", "", "1"), a).get(0).getIsNew()));
		((EditText) a.findViewById(R.id.et_search)).setText("");
		((EditText) a.findViewById(R.id.et_search)).setText(title);
		StandIn.until(() -> row(a, title) >= 0 && "0".equals(adapter(a).getItem(row(a, title)).getIsNew()));
		assertEquals(Color.BLACK, ((TextView) rowView(a, row(a, title)).findViewById(R.id.dbj_content)).getCurrentTextColor());

		// 不支持移动办公的文件只提示
		int out = search(a, "人事任免文件");
		list(a).performItemClick(rowView(a, out), out + 1, 0);
		toast("该信息暂不支持移动办公");
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void longPressTogglesUrgentFinishesAndDeletes() throws Exception
	{
		login(server, "zhangsan");
		DBJActivity a = open("0");
		search(a, "车辆使用管理规定");
		// Menu item 0 toggles urgent: the first press sets it, and the second press sets istop
		// back to "0".
		longPress(a, "车辆使用管理规定", 0);
		toast("急要件成功");
		assertEquals(View.VISIBLE, rowView(a, row(a, "车辆使用管理规定")).findViewById(R.id.imgHongQI).getVisibility());
		longPress(a, "车辆使用管理规定", 0);
		toast("取消要件成功");
		assertEquals("0", adapter(a).getItem(row(a, "车辆使用管理规定")).getIstop());

		search(a, "档案整理工作通知");
		// Item 1 finishes the document and item 2 deletes it; both remove it from this list.
		longPress(a, "档案整理工作通知", 1);
		toast("办结成功");
		assertEquals(-1, row(a, "档案整理工作通知"));
		search(a, "会议室预订规则");
		longPress(a, "会议室预订规则", 2);
		toast("删除成功");
		assertEquals(-1, row(a, "会议室预订规则"));

		// 服务器上：办结的在已办里，删除的哪里都没有；已办只能删除
		DBJActivity done = open("1");
		search(done, "档案整理工作通知");
		((EditText) done.findViewById(R.id.et_search)).setText("会议室预订规则");
		StandIn.until(() -> ShadowToast.showedToast("暂无数据"));
		search(done, "档案整理工作通知");
		list(done).getOnItemLongClickListener().onItemLongClick(list(done), null, row(done, "档案整理工作通知") + 1, 0);
		// On this list the long-press menu offers a single item.
		assertEquals(1, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
	}

	@Test
	public void confirmOnAReplyOpensItsReplies() throws Exception
	{
		login(server, "zhangsan");
		DBJActivity a = open("0");
		assertEquals(View.GONE, rowView(a, search(a, "防汛值班安排")).findViewById(R.id.okButton).getVisibility());
		View reply = rowView(a, search(a, "RE:季度工作安排"));
		assertEquals(View.VISIBLE, reply.findViewById(R.id.okButton).getVisibility());
		reply.findViewById(R.id.okButton).performClick();
		// peekNextStartedActivity waits without consuming the Intent, so getNextStartedActivity
		// can still return it.
		StandIn.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent relation = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectRelationActivity.class.getName(), relation.getComponent().getClassName());
		// 回复挂在原便笺“季度工作安排”下
		assertEquals("6c2f8d3b-9e45-4a1f-b7da-2e3f4a5b6c72", relation.getStringExtra("strGuid"));
	}

	@Test
	public void firstListLoadAfterLoginWritesTheTimingLogOnce() throws Exception
	{
		AccountService accounts = server.area(AccountService.class);
		// Counts the existing log entries, so the test checks only what this load adds.
		int logs = accounts.timeLogs().size();
		login(server, "zhangsan");
		// A flag of 1 plus a start time matches a fresh sign-in. The first load writes one entry
		// with the display name and start time, then sets the flag back to 0.
		Constants.WriteTimeLog = 1;
		Constants.startTime = "2026-12-01 09:00:00";
		DBJActivity a = open("0");
		StandIn.until(() -> Constants.WriteTimeLog == 0);
		assertEquals(logs + 1, accounts.timeLogs().size());
		assertEquals("张三", accounts.timeLogs().get(logs).get("userName"));
		assertEquals("2026-12-01 09:00:00", accounts.timeLogs().get(logs).get("startTime"));

		// A refresh after that must not add another entry.
		list(a).onRefresh();
		StandIn.until(() -> !list(a).hasTaskRunning());
		assertEquals(logs + 1, accounts.timeLogs().size());
	}

	@Test
	public void emptyListSaysNoDataAndAnErrorSaysDataError() throws Exception
	{
		// An account with no documents gets the no-data toast, while a failing URL gives the
		// data-error toast.
		login(server, "zhouba");
		open("0");
		toast("暂无数据");

		login(server, "zhangsan");
		// Left changed here, because setUp restores it before the next test.
		Constants.WEB_SERVICE_URL = "http://127.0.0.1:1/WebService/mobileInfoService.asmx";
		open("0");
		toast("数据异常");
	}
}
