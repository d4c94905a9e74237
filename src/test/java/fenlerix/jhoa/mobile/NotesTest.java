/*
 * Robolectric tests for notes against the StandIn server: composing with recipients picked by
 * group or search, attachments, drafts and the sent box, detail actions, receipts and related
 * replies. Activities are driven by hand, and results are passed between them with result().
 * Server state is seeded and checked by calling the factories directly. State is shared through
 * SpUtils (the current user, switched by login) and MyApp's selected users. login must run before
 * an activity starts, and the last login sets whose view that activity sees.
 */
package fenlerix.jhoa.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import fenlerix.jhoa.StandIn;
import fenlerix.jhoa.andfilemanage.tools.AndFileManageActivity;
import fenlerix.jhoa.bean.A_DBJ;
import fenlerix.jhoa.bean.DBJ;
import fenlerix.jhoa.bean.User;
import fenlerix.jhoa.factory.A_DBJ_Factory;
import fenlerix.jhoa.factory.DBJFactory;
import fenlerix.jhoa.factory.GroupFactory;
import fenlerix.jhoa.factory.InboxFactory;
import fenlerix.jhoa.factory.NoteFactoriesTest;
import fenlerix.jhoa.factory.PostInfoFactory;
import fenlerix.jhoa.mobile.detail.ViewFileActivity;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.MyApp;
import fenlerix.jhoa.utils.SpUtils;
import fenlerix.jhoa.widget.WPullToRefreshAndLoadMoreListView;
import standin.AccountService;
import standin.StandInServer;

/** 便笺：写、存草稿、草稿箱与发件箱、详情、回执、回复件，经替身服务器 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest
{
	private StandInServer server;
	private MyApp app;

	@Before
	public void setUp() throws Exception
	{
		server = StandIn.server();
		// Points the web service at the mobile host before any factory call.
		Constants.WEB_SERVICE_URL = "http://" + Constants.HOST_MOBILE + "/WebService/mobileInfoService.asmx";
		app = (MyApp) RuntimeEnvironment.getApplication();
	}

	/** 与登录后相同：SpUtils 中存当前用户 */
	private User login(String name)
	{
		// Only the returned User reflects this name. The preferences are overwritten by each call,
		// so login("lisi") then login("zhangsan") gives a lisi User while zhangsan stays current.
		AccountService.Account a = server.area(AccountService.class).user(name);
		SpUtils.setString(app, "adGuid", a.adGuid);
		SpUtils.setString(app, "exchangeId", a.exchangeID);
		SpUtils.setString(app, "displayName", a.displayName);
		User u = new User();
		u.setDisplayName(a.displayName);
		u.setAdGuid(a.adGuid);
		u.setSysflag(a.sysflag);
		u.setExchangeID(a.exchangeID);
		return u;
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent)
	{
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void click(Activity a, int id)
	{
		// Fails if the view has no click listener.
		assertTrue(a.findViewById(id).performClick());
	}

	private static void toast(String text) throws InterruptedException
	{
		// Resetting afterwards means the next wait for the same text needs a new toast. For
		// example, two saves in a row each have to show their own message.
		StandIn.until(() -> ShadowToast.showedToast(text));
		ShadowToast.reset();
	}

	/** 列表（不含下拉刷新头）第 i 行的一个文字 */
	private static String rowText(WPullToRefreshAndLoadMoreListView list, int i, int id)
	{
		ListAdapter a = list.getAdapter();
		// Adapter position 0 is the pull-to-refresh header, so data row i is at i + 1.
		View row = a.getView(i + 1, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int rows(WPullToRefreshAndLoadMoreListView list)
	{
		// -1 while no adapter is set, so the waits can tell "not loaded" apart from "loaded and
		// empty".
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount();
	}

	private static InboxActivity box(int status) throws InterruptedException
	{
		ShadowToast.reset();
		// status picks the box; in these tests 0 lists drafts and 2 lists sent notes.
		InboxActivity box = start(InboxActivity.class, new Intent().putExtra("status", status));
		WPullToRefreshAndLoadMoreListView list = box.findViewById(R.id.inboxitem_list);
		// The wait also ends on any toast, so an empty or failed load does not hang.
		StandIn.until(() -> list.getAdapter() != null || ShadowToast.getTextOfLatestToast() != null);
		return box;
	}

	/** 种子数据：张三发给李四、王五、赵六的通知（带附件），张三的“季度工作安排”及李四的回复 */
	static final String NOTICE = "5b1e7c2a-8d34-4f0e-a6c9-1d2e3f4a5b61";
	/**
	 * GUIDs of the seeded notes, used as given by the server's seed data.
	 */
	static final String PLAN = "6c2f8d3b-9e45-4a1f-b7da-2e3f4a5b6c72";
	static final String PLAN_REPLY = "7d309e4c-af56-4b20-88eb-3f4a5b6c7d83";

	private static ViewFileActivity open(String guid, int status) throws InterruptedException
	{
		ViewFileActivity detail = start(ViewFileActivity.class, new Intent().putExtra("guid", guid)
				.putExtra("status", status));
		TextView title = detail.findViewById(R.id.detail_title);
		// A non-empty title means the detail has been loaded.
		StandIn.until(() -> title.getText().length() > 0);
		return detail;
	}

	private static void confirm() throws InterruptedException
	{
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static void longPress(WPullToRefreshAndLoadMoreListView list, int i, int item)
	{
		// 长按已处理：不再当作点击打开详情
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, i + 1, 0));
		// The menu item index picks the action; in these tests 0 deletes and 1 sends.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** 写便笺（收件人已在 MyApp 中）*/
	private XYJActivity compose(User to, String title) throws InterruptedException
	{
		// The recipient is put in MyApp's selection, and the IsSelPerson extra makes the composer
		// use it.
		app.addUser(to);
		XYJActivity xyj = start(XYJActivity.class, new Intent().putExtra("IsSelPerson", true));
		((EditText) xyj.findViewById(R.id.et_title)).setText(title);
		((EditText) xyj.findViewById(R.id.et_content)).setText(title + "的内容");
		return xyj;
	}

	/** 把 from 设的结果交回启动它的 to */
	private static void result(Activity to, Activity from)
	{
		// Takes the pending start-for-result of to and delivers from's result code and intent to
		// it.
		Intent request = shadowOf(to).getNextStartedActivityForResult().intent;
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** 把 GroupFactory 的服务地址（类加载时记下）换成 url，返回原地址；无人监听的地址即网络不通 */
	private static String groupService(String url) throws Exception
	{
		// The static url field is replaced by reflection. Callers put the old value back in
		// finally so later tests reach the real service.
		java.lang.reflect.Field f = GroupFactory.class.getDeclaredField("url");
		f.setAccessible(true);
		String old = (String) f.get(null);
		f.set(null, url);
		return old;
	}

	private static void clickRow(android.widget.ListView list, int position)
	{
		// position counts the header, so 1 is the first data row.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	@Test
	public void composedNoteGoesToPeoplePickedByGroupAndSearchWithAnAttachment() throws Exception
	{
		User zhangsan = login("zhangsan");
		ActivityController<XYJActivity> controller = Robolectric.buildActivity(XYJActivity.class).setup();
		XYJActivity xyj = controller.get();
		click(xyj, R.id.lin_send);
		// Sending with no recipients only warns ("please choose recipients").
		toast("请选择收件人");

		// 按群组选：项目组的李四、王五
		click(xyj, R.id.ibtn_addreceiver);
		SelectPersonList select = start(SelectPersonList.class, shadowOf(xyj).getNextStartedActivity());
		click(select, R.id.LinXZQZ);
		// peek leaves the intent queued on select.
		SelPersonAct byGroup = start(SelPersonAct.class, shadowOf(select).peekNextStartedActivity());
		WPullToRefreshAndLoadMoreListView persons = byGroup.findViewById(R.id.listview_person);
		StandIn.until(() -> rows(persons) > 0);
		click(byGroup, R.id.btn_group);
		SelGroupAct groups = start(SelGroupAct.class, shadowOf(byGroup).peekNextStartedActivity());
		WPullToRefreshAndLoadMoreListView groupList = groups.findViewById(R.id.listview_group);
		StandIn.until(() -> rows(groupList) > 0);
		int i = 0;
		// Searches the group rows for the one named 項目组; clickRow below adds 1 for the header.
		while (!"项目组".equals(rowText(groupList, i, R.id.tv_gname)))
		{
			i++;
		}
		clickRow(groupList, i + 1);
		click(groups, R.id.btn_ok);
		result(byGroup, groups);
		// After the group is chosen, the person list reloads with its two members.
		StandIn.until(() -> rows(persons) == 2);
		click(byGroup, R.id.btn_selectByAll);
		click(byGroup, R.id.btn_ok);
		result(select, byGroup);
		assertEquals(2, ((android.widget.ListView) select.findViewById(R.id.listview_person)).getCount());

		// 查找：赵六，确定后回到写便笺
		click(select, R.id.LinXZKJ);
		SearchPersonAct search = start(SearchPersonAct.class, shadowOf(select).getNextStartedActivity());
		((EditText) search.findViewById(R.id.et_search)).setText("赵六");
		click(search, R.id.ibtn_search);
		WPullToRefreshAndLoadMoreListView found = search.findViewById(R.id.listview_person);
		StandIn.until(() -> rows(found) == 1);
		clickRow(found, 1);
		click(search, R.id.btn_ok);
		// Confirming a search returns to the composer by starting it.
		assertEquals(XYJActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		// Restart and resume make the composer reread the selection: two people from the group
		// plus 赵六.
		controller.pause().stop().restart().resume();
		assertEquals(3, ((android.widget.GridView) xyj.findViewById(R.id.gridview)).getAdapter().getCount());

		// 附件
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The picker starts in this folder, so the file written here is its first entry.
		File dir = new File(Environment.getExternalStorageDirectory(), "jhoamobile/upload");
		dir.mkdirs();
		Files.write(new File(dir, "会议纪要.txt").toPath(), "纪要正文".getBytes("UTF-8"));
		click(xyj, R.id.lin_attach);
		AndFileManageActivity picker = start(AndFileManageActivity.class, shadowOf(xyj).peekNextStartedActivityForResult().intent);
		picker.getListView().performItemClick(null, 0, 0);
		// Menu item 1 confirms the picked file.
		shadowOf(picker).clickMenuItem(1);
		result(xyj, picker);

		((EditText) xyj.findViewById(R.id.et_title)).setText("项目周会通知");
		click(xyj, R.id.lin_send);
		toast("发送成功");
		// The sent note's guid, found by searching zhangsan's sent list (box "2").
		String guid = InboxFactory.parseInbox(InboxFactory.GetSearchNotePaperList("项目周会通知", "20", "",
				zhangsan.getAdGuid(), "2", "", "1"), app).get(0).getGuid();
		// 每个收件人的待办里有这条便笺（类型 290）
		for (String name : new String[] { "lisi", "wangwu", "zhaoliu" })
		{
			// Each recipient logs in so the to-do query runs with their guid and exchange id.
			User to = login(name);
			DBJ doc = DBJFactory.parseDBJ(DBJFactory.GetSearchToDealList("项目周会通知", "20", "", to.getAdGuid(), "0",
					to.getExchangeID(), "1"), app).get(0);
			assertEquals(guid, doc.getFileguid());
			String[] detail = new String[1];
			A_DBJ_Factory.GetTodealMutiInfoByGUID(doc.getGuid(), to.getExchangeID(), "android", r -> detail[0] = r);
			StandIn.until(() -> detail[0] != null);
			A_DBJ a = A_DBJ_Factory.parse_A_DBJ(detail[0], app).get(0);
			// The to-do detail must be of type 290, carrying the attachment name.
			assertEquals("290", a.getType());
			assertEquals("会议纪要.txt", a.getAttachment().get(0).getAttFileNameString());
		}
	}

	@Test
	public void searchForANameNobodyHasClosesTheLoadingBoxWithAnEmptyList() throws Exception
	{
		login("zhangsan");
		XYJActivity xyj = start(XYJActivity.class, new Intent());
		click(xyj, R.id.ibtn_addreceiver);
		SelectPersonList select = start(SelectPersonList.class, shadowOf(xyj).getNextStartedActivity());
		click(select, R.id.LinXZKJ);
		SearchPersonAct search = start(SearchPersonAct.class, shadowOf(select).getNextStartedActivity());
		WPullToRefreshAndLoadMoreListView found = search.findViewById(R.id.listview_person);
		((EditText) search.findViewById(R.id.et_search)).setText("无此人");
		click(search, R.id.ibtn_search);
		// A search with no match must still close the loading box, leaving 0 rows and not -1.
		StandIn.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, rows(found));
		((EditText) search.findViewById(R.id.et_search)).setText("赵六");
		click(search, R.id.ibtn_search);
		StandIn.until(() -> rows(found) == 1);
		// Adapter item 1 is the first data row after the header.
		assertEquals("赵六", ((User) found.getAdapter().getItem(1)).getDisplayName());
		// With the service unreachable, the third search must report failure.
		String url = groupService("http://127.0.0.1:1/");
		try
		{
			click(search, R.id.ibtn_search);
			toast("获取收件人失败,请重试");
		}
		finally
		{
			groupService(url);
		}
	}

	@Test
	public void recipientsRetryAFailedPageAndRefreshedGroupsAreShown() throws Exception
	{
		User zhouba = login("zhouba");
		String group = "<root><item groupName=\"%s\" creator=\"周八\" creatorguid=\"" + zhouba.getAdGuid() + "\"/></root>";
		// 还没有群组：全选什么也不做
		SelPersonAct none = start(SelPersonAct.class, new Intent());
		// With no groups set up, the screen warns, and select-all must do nothing.
		toast("您还未配置收件人群组");
		click(none, R.id.btn_selectByAll);

		assertEquals("1", GroupFactory.AddPersonalGroup(String.format(group, "翻页组"), ""));
		String xml = "<root>";
		// 21 members, one more than the page size of 20, so a second page is needed.
		for (int i = 1; i <= 21; i++)
			xml += "<item adGuid=\"z" + i + "\" displayName=\"人员" + i + "\" creatorguid=\"" + zhouba.getAdGuid() + "\"/>";
		assertEquals("1", GroupFactory.AddPersonalGroupPerson(xml + "</root>", GroupFactory.parseGroup(
				GroupFactory.GetPersonalGroups(zhouba.getAdGuid(), "")).get(0).getGuid(), ""));
		SelPersonAct byGroup = start(SelPersonAct.class, new Intent());
		WPullToRefreshAndLoadMoreListView persons = byGroup.findViewById(R.id.listview_person);
		StandIn.until(() -> rows(persons) == 20);
		// The position after the 20 rows is the footer, which cannot be selected.
		assertFalse(persons.getAdapter().isEnabled(persons.getHeaderViewsCount() + 20)); // 空白脚
		String url = groupService("http://127.0.0.1:1/");
		try
		{
			// Loading more while unreachable fails. The retry after the restore must fetch the
			// same page, giving 21 rows.
			persons.onLoadMore();
			toast("获取收件人失败");
		}
		finally
		{
			groupService(url);
		}
		persons.onLoadMore();
		StandIn.until(() -> rows(persons) == 21);

		click(byGroup, R.id.btn_group);
		SelGroupAct groups = start(SelGroupAct.class, shadowOf(byGroup).peekNextStartedActivity());
		WPullToRefreshAndLoadMoreListView groupList = groups.findViewById(R.id.listview_group);
		// Only 翻页组 exists until the second group is added on the server.
		assertEquals(1, rows(groupList));
		assertEquals("1", GroupFactory.AddPersonalGroup(String.format(group, "新组"), ""));
		// A pull refresh must pick up the group added after the list loaded.
		groupList.onRefresh();
		StandIn.until(() -> rows(groupList) == 2);
	}

	@Test
	public void savedDraftIsEditedAndSentFromTheDrafts() throws Exception
	{
		// lisi's User is kept as the recipient while zhangsan is the logged-in sender.
		User lisi = login("lisi");
		login("zhangsan");
		XYJActivity xyj = compose(lisi, "草稿甲");
		click(xyj, R.id.lin_save);
		toast("已成功保存到草稿箱");

		InboxActivity drafts = box(0);
		WPullToRefreshAndLoadMoreListView list = drafts.findViewById(R.id.inboxitem_list);
		assertEquals("草稿甲", rowText(list, 0, R.id.inboxitem_content));
		// Position 1 is the first draft after the header.
		list.performItemClick(null, 1, 0);
		Intent open = shadowOf(drafts).getNextStartedActivity();
		ViewFileActivity detail = start(ViewFileActivity.class, open);
		TextView title = detail.findViewById(R.id.detail_title);
		StandIn.until(() -> "草稿甲".equals(title.getText().toString()));

		click(detail, R.id.linmodify);
		XYJActivity edit = start(XYJActivity.class, shadowOf(detail).getNextStartedActivity());
		// The composer opened from a draft shows the "edit note" header.
		assertEquals("修改便笺", ((TextView) edit.findViewById(R.id.txttip)).getText().toString());
		((EditText) edit.findViewById(R.id.et_title)).setText("草稿甲改");
		click(edit, R.id.lin_send);
		toast("发送成功");
		// The draft list may be left empty or start with another note, so either is accepted.
		StandIn.until(() -> rows(list) == 0 || !"草稿甲".equals(rowText(list, 0, R.id.inboxitem_content)));
		WPullToRefreshAndLoadMoreListView sent = box(2).findViewById(R.id.inboxitem_list);
		assertEquals("草稿甲改", rowText(sent, 0, R.id.inboxitem_content));

		// 草稿箱长按发送
		click(compose(lisi, "草稿乙"), R.id.lin_save);
		toast("已成功保存到草稿箱");
		WPullToRefreshAndLoadMoreListView drafts2 = box(0).findViewById(R.id.inboxitem_list);
		assertEquals("草稿乙", rowText(drafts2, 0, R.id.inboxitem_content));
		// Long press, then item 1, sends the draft straight from the list.
		longPress(drafts2, 0, 1);
		toast("发送成功");
		assertTrue(rows(drafts2) == 0 || !"草稿乙".equals(rowText(drafts2, 0, R.id.inboxitem_content)));
		// The newest sent note of the current user must be the draft just sent.
		assertEquals("草稿乙", InboxFactory.parseInbox(InboxFactory.GetNewestNotePaperList("20", "",
				SpUtils.getString(app, "adGuid", ""), "2", "", "1"), app).get(0).getTitle());
	}

	@Test
	public void draftsPageBy20RefreshSearchAndDelete() throws Exception
	{
		User wangwu = login("wangwu");
		// 21 notes written straight to the server with names 分页01 to 分页21, newest last.
		for (int i = 1; i <= 21; i++)
		{
			PostInfoFactory.AddNotePaper(NoteFactoriesTest.mail("", wangwu, String.format("分页%02d", i)), "<root/>");
		}
		InboxActivity box = box(0);
		WPullToRefreshAndLoadMoreListView list = box.findViewById(R.id.inboxitem_list);
		assertEquals(20, rows(list));
		// Newest first, one page of 20: 分页21 on top, 分页01 held back for the next page.
		assertEquals("分页21", rowText(list, 0, R.id.inboxitem_content));
		assertEquals("王五", rowText(list, 0, R.id.inboxitem_title));
		list.onLoadMore();
		StandIn.until(() -> rows(list) == 21);
		assertEquals("分页01", rowText(list, 20, R.id.inboxitem_content));

		((EditText) box.findViewById(R.id.et_search)).setText("分页07");
		StandIn.until(() -> rows(list) == 1);
		assertEquals("分页07", rowText(list, 0, R.id.inboxitem_content));
		click(box, R.id.cancel_search);
		// Cancelling the search shows the first page of 20 again.
		StandIn.until(() -> rows(list) == 20);

		PostInfoFactory.AddNotePaper(NoteFactoriesTest.mail("", wangwu, "分页22"), "<root/>");
		list.onRefresh();
		StandIn.until(() -> "分页22".equals(rowText(list, 0, R.id.inboxitem_content)));
		// Deletes the newly refreshed 分页22, which leaves 分页21 on top and the server search empty.
		longPress(list, 0, 0);
		toast("删除成功");
		assertEquals("分页21", rowText(list, 0, R.id.inboxitem_content));
		assertEquals("<root />", InboxFactory.GetSearchNotePaperList("分页22", "20", "", wangwu.getAdGuid(), "0", "", "1"));
	}

	@Test
	public void detailRepliesToTheSenderAndCopiesTheRecipients() throws Exception
	{
		User lisi = login("lisi");
		login("zhangsan");
		// Status 1 opens the reply as received, with lisi as sender.
		ViewFileActivity reply = open(PLAN_REPLY, 1);
		assertEquals("李四", ((TextView) reply.findViewById(R.id.detail_receivePerson)).getText().toString());
		click(reply, R.id.linreply);
		Intent intent = shadowOf(reply).getNextStartedActivity();
		// Replying adds one more "RE:" to the title "RE:季度工作安排", and the sender is preselected.
		assertEquals("RE:RE:季度工作安排", intent.getStringExtra("titletContent"));
		assertEquals("李四", app.getSelectedUsers().get(0).getDisplayName());
		XYJActivity xyj = start(XYJActivity.class, intent);
		click(xyj, R.id.lin_send);
		toast("发送成功");
		// 回复挂在原文件下，李四收到
		assertEquals("RE:RE:季度工作安排", InboxFactory.parseInbox(InboxFactory.GetRelationReNotePaperByGuid(PLAN,
				lisi.getAdGuid()), app).get(0).getTitle());

		ViewFileActivity notice = open(NOTICE, 2);
		click(notice, R.id.linCopy);
		assertTrue(shadowOf(notice).getNextStartedActivity().getBooleanExtra("IsSelPerson", false));
		// Copying a sent note preselects all 3 of its recipients, in order.
		assertEquals(3, app.getSelectedUsers().size());
		assertEquals("赵六", app.getSelectedUsers().get(2).getDisplayName());
	}

	@Test
	public void detailResendsAndDeletesASentNote() throws Exception
	{
		User lisi = login("lisi");
		User zhangsan = login("zhangsan");
		click(compose(lisi, "重发测试"), R.id.lin_send);
		toast("发送成功");
		String guid = InboxFactory.parseInbox(InboxFactory.GetSearchNotePaperList("重发测试", "20", "",
				zhangsan.getAdGuid(), "2", "", "1"), app).get(0).getGuid();
		box(2);
		ViewFileActivity detail = open(guid, 2);
		// A sent note offers "resend", and its receipt row is visible.
		assertEquals("重发", ((TextView) detail.findViewById(R.id.txtsend)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.linCHZ).getVisibility());
		click(detail, R.id.linsend);
		confirm();
		toast("发送成功");
		click(open(guid, 2), R.id.lindelete);
		confirm();
		toast("删除成功");
		// After the delete the sent search returns an empty root.
		assertEquals("<root />", InboxFactory.GetSearchNotePaperList("重发测试", "20", "", zhangsan.getAdGuid(),
				"2", "", "1"));

		// 已删的便笺再打开：暂无数据，点修改、回复、回执、删除都不动
		ViewFileActivity gone = start(ViewFileActivity.class, new Intent().putExtra("guid", guid).putExtra("status", 2));
		// The deleted note loads with "no data". Every action click must still be accepted but
		// start nothing.
		toast("暂无数据");
		for (int id : new int[] { R.id.linmodify, R.id.linreply, R.id.linCHZ, R.id.lindelete })
		{
			click(gone, id);
		}
		assertEquals(null, shadowOf(gone).getNextStartedActivity());
	}

	@Test
	public void anAttachmentThatCannotBeReadFailsTheSaveAndTheSend() throws Exception
	{
		User lisi = login("lisi");
		User zhangsan = login("zhangsan");
		XYJActivity xyj = compose(lisi, "附件读不到");
		click(xyj, R.id.lin_save);
		toast("已成功保存到草稿箱");
		// Saving twice before adding an attachment works both times.
		click(xyj, R.id.lin_save);
		toast("已成功保存到草稿箱");

		// 选了附件，保存、发送前文件已被删掉
		File file = new File(app.getCacheDir(), "已删.txt");
		Files.write(file.toPath(), "x".getBytes("UTF-8"));
		click(xyj, R.id.lin_attach);
		Bundle paths = new Bundle();
		paths.putStringArrayList("PATHARRAY", new ArrayList<String>(Arrays.asList(file.getPath())));
		// The picker's result is faked with the path bundle; the file is deleted afterwards so it
		// cannot be read.
		shadowOf(xyj).receiveResult(shadowOf(xyj).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("PATHBUNDLE", paths));
		file.delete();
		((EditText) xyj.findViewById(R.id.et_title)).setText("附件读不到改");
		click(xyj, R.id.lin_save);
		// Both save and send must fail when the attachment cannot be read.
		toast("保存失败");
		click(xyj, R.id.lin_send);
		toast("发送失败");
		// 草稿仍是上次存的，没有发出
		assertEquals("附件读不到", InboxFactory.parseInbox(InboxFactory.GetSearchNotePaperList("附件读不到", "20", "",
				zhangsan.getAdGuid(), "0", "", "1"), app).get(0).getTitle());
		assertEquals("<root />", InboxFactory.GetSearchNotePaperList("附件读不到", "20", "", zhangsan.getAdGuid(),
				"2", "", "1"));
	}

	@Test
	public void attachmentDownloadOpensTheSavedFile() throws Exception
	{
		login("zhangsan");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// A viewer that accepts any type, so the downloaded attachment's view intent resolves.
		filter.addDataType("*/*");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);

		ViewFileActivity detail = open(NOTICE, 2);
		LinearLayout files = detail.findViewById(R.id.Linfile);
		StandIn.until(() -> files.getChildCount() == 1);
		TextView link = (TextView) ((LinearLayout) files.getChildAt(0)).getChildAt(0);
		// The link text begins with the index and file name, followed by more text.
		assertTrue(link.getText().toString().startsWith("1、年终总结模板.txt("));
		link.performClick();
		StandIn.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载完成"));
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		String text = new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8");
		assertTrue(text.startsWith("一、全年工作回顾"));
	}

	@Test
	public void receiptsShowEachRecipientAsTheServerHasIt() throws Exception
	{
		login("zhangsan");
		ViewFileActivity detail = open(NOTICE, 2);
		StandIn.until(() -> detail.findViewById(R.id.linCHZ).getVisibility() == View.VISIBLE);
		click(detail, R.id.linCHZ);
		FileRollBackActivity receipts = start(FileRollBackActivity.class, shadowOf(detail).getNextStartedActivity());
		WPullToRefreshAndLoadMoreListView list = receipts.findViewById(R.id.filerollback_list);
		// One receipt row per recipient of NOTICE: read, delivered, not delivered.
		StandIn.until(() -> rows(list) == 3);
		assertEquals("李四", rowText(list, 0, R.id.filerollback_title));
		assertEquals("[已阅读]", rowText(list, 0, R.id.filerollback_status));
		assertEquals("[已送达]", rowText(list, 1, R.id.filerollback_status));
		assertEquals("赵六", rowText(list, 2, R.id.filerollback_title));
		assertEquals("[未送达]", rowText(list, 2, R.id.filerollback_status));

		// 赵六打开便笺后为已阅读
		login("zhaoliu");
		// Opening NOTICE as zhaoliu marks it read; zhangsan then refreshes his receipts.
		open(NOTICE, 1);
		login("zhangsan");
		list.onRefresh();
		StandIn.until(() -> "[已阅读]".equals(rowText(list, 2, R.id.filerollback_status)));
	}

	@Test
	public void relatedRepliesAreListedAndOpened() throws Exception
	{
		login("zhangsan");
		SelectRelationActivity relation = start(SelectRelationActivity.class, new Intent().putExtra("strGuid", PLAN));
		WPullToRefreshAndLoadMoreListView list = relation.findViewById(R.id.selectrelation_list);
		StandIn.until(() -> rows(list) > 0);
		assertEquals("RE:季度工作安排", rowText(list, 0, R.id.inboxitem_content));
		assertEquals("李四", rowText(list, 0, R.id.inboxitem_title));
		list.performItemClick(null, 1, 0);
		Intent intent = shadowOf(relation).getNextStartedActivity();
		assertEquals(PLAN_REPLY, intent.getStringExtra("guid"));
		// The row opens the reply with its guid and status 1, as received.
		assertEquals(1, intent.getIntExtra("status", 0));
	}

	@Test
	public void aRelatedReplyIsDeletedByLongPress() throws Exception
	{
		// The <returnguid> element added to the mail files the new note as a reply under PLAN.
		String guid = PostInfoFactory.AddNotePaper(NoteFactoriesTest.mail("", login("zhangsan"), "回复待删")
				.replace("</Mail>", "<returnguid>" + PLAN + "</returnguid></Mail>"), "<root/>");
		assertEquals("1", PostInfoFactory.SendNotePaper(app, guid, "<root/>"));
		User lisi = login("lisi");
		SelectRelationActivity relation = start(SelectRelationActivity.class, new Intent().putExtra("strGuid", PLAN));
		WPullToRefreshAndLoadMoreListView list = relation.findViewById(R.id.selectrelation_list);
		StandIn.until(() -> rows(list) > 0);
		int i = 0;
		// Finds the row of the new reply, whatever its position among the related replies.
		while (!"回复待删".equals(rowText(list, i, R.id.inboxitem_content)))
		{
			i++;
		}
		longPress(list, i, 0);
		toast("删除成功");
		// The server's related list for lisi no longer contains the deleted reply.
		assertTrue(!InboxFactory.GetRelationReNotePaperByGuid(PLAN, lisi.getAdGuid()).contains(guid));
	}

	@Test
	public void backTwiceEndsTheAppAfterTheHubHasTheUserOffline() throws Exception
	{
		// 别的集线器测试没用过的账户
		String guid = LoggedIn.as("sunqi").adGuid;
		InboxActivity box = box(0);
		// backTwice works on the inbox; status[1] == 0 means the user was already offline when the
		// exit was caught.
		int[] status = MoreAppTest.backTwice(box, guid);
		assertEquals(0, status[0]);
		assertEquals(0, status[1]);
		assertTrue(box.isFinishing());
	}
}
