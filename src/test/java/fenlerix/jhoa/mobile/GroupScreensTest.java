/*
 * Robolectric tests for the group screens (MyGroup, AddMyGroup, PersonGroupList, GroupPersonList,
 * GroupList, CommonGroupList) and for GroupFactory calls against the StandIn server. setUp points
 * Constants.WEB_SERVICE_URL at that server and logs in by writing an account's ids into SpUtils; a
 * test may call login again to switch to another user. names reads String rows back from a list,
 * while members and personalGroupGuid query GroupFactory directly, so tests check server state as
 * well as what the screens show. Several tests create groups or add members on the server and then
 * assert on the result.
 */
package fenlerix.jhoa.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenlerix.jhoa.StandIn;
import fenlerix.jhoa.adapter.MyGroupAdapter;
import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.GroupBean;
import fenlerix.jhoa.bean.User;
import fenlerix.jhoa.factory.GroupFactory;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.SpUtils;
import fenlerix.jhoa.widget.LoadMoreView;
import fenlerix.jhoa.widget.WPullToRefreshAndLoadMoreListView;
import standin.AccountService;

/** 个人群组、公共群组与联系人界面，经 GroupFactory 访问替身服务器（王五的组由这些测试改动） */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest
{
	/**
	 * Account logged in by setUp; its adGuid and displayName go into the XML as the creator of new
	 * groups and members.
	 */
	private AccountService.Account me;

	@Before
	public void setUp() throws Exception
	{
		// 与 LoginActivity 相同：webseriveurl + "mobileInfoService.asmx"
		Constants.WEB_SERVICE_URL = StandIn.server().getBase() + "/WebService/mobileInfoService.asmx";
		me = login("wangwu");
	}

	private static AccountService.Account login(String name) throws Exception
	{
		// For a name the server doesn't know, user returns null and "nobody" is stored as adGuid
		// with empty ids; the no-data test uses this to get an error reply.
		AccountService.Account a = StandIn.server().area(AccountService.class).user(name);
		SpUtils.setString(RuntimeEnvironment.getApplication(), "adGuid", a == null ? "nobody" : a.adGuid);
		SpUtils.setString(RuntimeEnvironment.getApplication(), "exchangeId", a == null ? "" : a.exchangeID);
		SpUtils.setString(RuntimeEnvironment.getApplication(), "displayName", a == null ? "" : a.displayName);
		return a;
	}

	/** 列表中的文字行（跳过下拉刷新与加载更多） */
	private static List<String> names(ListView list)
	{
		List<String> l = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// A null adapter gives an empty list; rows whose item is not a String, such as the refresh
		// and load-more rows, are skipped.
		for (int i = 0; a != null && i < a.getCount(); i++)
		{
			if (a.getItem(i) instanceof String)
				l.add((String) a.getItem(i));
		}
		return l;
	}

	private static List<String> members(String groupGuid)
	{
		List<String> l = new ArrayList<String>();
		// Type "2" asks for a group by its guid; public groups use "1" with the group name, as the
		// public-group test shows.
		for (User u : GroupFactory.parseGPerson(GroupFactory.GetUsersInGroup(groupGuid, "", "2")).getList())
			l.add(u.getDisplayName());
		return l;
	}

	private String personalGroupGuid(String name)
	{
		// Returns the guid of the first personal group of the setUp account with that name, or
		// null if none has it.
		for (GroupBean g : GroupFactory.parseGroup(GroupFactory.GetPersonalGroups(me.adGuid, "")).getList())
		{
			if (g.getName().equals(name))
				return g.getGuid();
		}
		return null;
	}

	private String groupXml(String name)
	{
		// The name is placed in the attribute as given, so it should hold no characters that need
		// XML escaping.
		return "<root><item groupName=\"" + name + "\" creator=\"" + me.displayName + "\"  creatorguid=\"" + me.adGuid
				+ "\"/></root>";
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent)
	{
		// setup() runs the activity through create, start and resume, so the returned screen has
		// already begun loading.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static Intent intent(Class<?> c)
	{
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	private MyGroup myGroupFor(String adGuid, String displayName)
	{
		// DBJDetailActivity 的 userXml
		String userXml = "<root><item adGuid=\"" + adGuid + "\" displayName=\"" + displayName + "\"  creator=\""
				+ me.displayName + "\"  creatorguid=\"" + me.adGuid + "\"/></root>";
		// MyGroup takes the person to add from the "userXml" extra.
		return start(MyGroup.class, intent(MyGroup.class).putExtra("userXml", userXml));
	}

	private static MyGroupAdapter myGroupAdapter(ListView list) throws Exception
	{
		// The adapter is set only after the group list has arrived, hence the wait.
		StandIn.until(() -> list.getAdapter() != null);
		return (MyGroupAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void myGroupAddsThePersonToBothTickedGroups() throws Exception
	{
		MyGroup act = myGroupFor("f02d7b5c-6e31-48a9-a0c4-5b9e8d17e3a6", "孙七");
		ListView list = (ListView) act.findViewById(R.id.mygroup_list);
		MyGroupAdapter adapter = myGroupAdapter(list);
		// Ticks only the two groups with these names; all others stay unticked.
		for (int i = 0; i < adapter.getCount(); i++)
		{
			if (Arrays.asList("信息组", "读书会").contains(adapter.getItem(i).getName()))
				list.performItemClick(adapter.getView(i, null, list), i + 1, i); // 第 0 行是下拉刷新
		}
		act.findViewById(R.id.butOk).performClick();
		// Adding runs in the background and finishes the activity on success, so the test waits
		// for that before reading the toast.
		StandIn.until(() -> act.isFinishing());

		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(act.isFinishing());
		// Membership is checked on the server through GroupFactory, not on the screen.
		assertTrue(members("b2e7c419-5d86-4f3a-a1c8-7e90d4f26b13").contains("孙七"));
		assertTrue(members("c3f8d52a-6e97-4a4b-b2d9-8fa1e5037c24").contains("孙七"));
	}

	@Test
	public void myGroupShowsEachGroupOnceAfterLoadingMore() throws Exception
	{
		AccountService.Account zhaoliu = login("zhaoliu");
		// Creates twenty personal groups owned by the second account; "1" is the success reply.
		for (int i = 1; i <= 20; i++)
			assertEquals("1", GroupFactory.AddPersonalGroup("<root><item groupName=\"组" + i + "\" creator=\"赵六\" creatorguid=\""
					+ zhaoliu.adGuid + "\"/></root>", ""));
		// The screen lists the groups of the account now stored in SpUtils, which is the second
		// account after this test's login.
		WPullToRefreshAndLoadMoreListView list = myGroupFor("p1", "成员1").findViewById(R.id.mygroup_list);
		MyGroupAdapter adapter = myGroupAdapter(list);
		assertEquals(20, adapter.getCount());
		list.onLoadMore(); // 取回的仍是这 20 个
		// Waits for the load-more task to end; the count staying at 20 shows the groups fetched
		// again were not appended a second time.
		StandIn.until(() -> !list.hasTaskRunning());
		assertEquals(20, adapter.getCount());
	}

	@Test
	public void addMyGroupCreatesAGroupThatPersonGroupListShows() throws Exception
	{
		PersonGroupList groups = start(PersonGroupList.class, intent(PersonGroupList.class));
		ListView list = (ListView) groups.findViewById(R.id.persongroupitem_list);
		// Waits for an existing group so the list has loaded before the add screen opens.
		StandIn.until(() -> names(list).contains("信息组"));
		groups.findViewById(R.id.LinAdd).performClick();
		AddMyGroup add = start(AddMyGroup.class, shadowOf(groups).getNextStartedActivity());
		((EditText) add.findViewById(R.id.EtGroupName)).setText("新建的组");
		add.findViewById(R.id.LinAdd).performClick();

		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		// The list screen stays open under the add screen and must refresh by itself to show the
		// new group.
		StandIn.until(() -> names(list).contains("新建的组"));
	}

	@Test
	public void personGroupListOpensMembersAndDeletesAGroup() throws Exception
	{
		// Creates a group only for deleting, so the groups the other tests rely on stay in place.
		assertEquals("1", GroupFactory.AddPersonalGroup(groupXml("待删除组"), ""));
		PersonGroupList groups = start(PersonGroupList.class, intent(PersonGroupList.class));
		ListView list = (ListView) groups.findViewById(R.id.persongroupitem_list);
		StandIn.until(() -> names(list).contains("待删除组"));

		int i = names(list).indexOf("信息组");
		list.performItemClick(null, i, i);
		GroupPersonList people = start(GroupPersonList.class, shadowOf(groups).getNextStartedActivity());
		ListView peopleList = (ListView) people.findViewById(R.id.groupperson_list);
		StandIn.until(() -> names(peopleList).contains("张三"));
		assertEquals("信息组", ((TextView) people.findViewById(R.id.group_tip)).getText().toString());
		// 返回：成员界面关闭，回到个人群组，不另开界面
		people.onBackPressed();
		assertTrue(people.isFinishing());
		// Going back must only close the members screen and start nothing else.
		assertNull(shadowOf(people).getNextStartedActivity());

		int d = names(list).indexOf("待删除组");
		// Calls the long-click listener directly with a null view to reach the delete confirmation
		// dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, null, d, d);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work posted to the main looper so the delete reply's toast is shown before it is
		// asserted.
		ShadowLooper.idleMainLooper();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		StandIn.until(() -> names(list).contains("信息组") && !names(list).contains("待删除组"));
		// Confirms the group is also gone on the server.
		assertNull(personalGroupGuid("待删除组"));
	}

	/** 联系人界面的群组选择里的各组名 */
	private static List<CharSequence> chooser(GroupPersonList contacts)
	{
		// Opens the group chooser dialog; its item labels are the group names.
		contacts.findViewById(R.id.selectLinGroup).performClick();
		return Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
	}

	@Test
	public void contactsGroupButtonOpensTheGroupScreensAndADefaultJoinsTheChooser() throws Exception
	{
		ActivityController<GroupPersonList> contacts = Robolectric.buildActivity(GroupPersonList.class,
				intent(GroupPersonList.class)).setup();
		TextView tip = (TextView) contacts.get().findViewById(R.id.group_tip);
		StandIn.until(() -> "信息组".equals(tip.getText().toString()));
		// Before the public group is added it must be absent from the chooser.
		assertFalse(chooser(contacts.get()).contains("财务处"));
		contacts.get().findViewById(R.id.LintopGroup).performClick();
		GroupList act = start(GroupList.class, shadowOf(contacts.get()).getNextStartedActivity());
		// Pauses and stops the contacts screen as Android would when another screen covers it;
		// restart and resume later make it load its groups again.
		contacts.pause().stop();
		act.findViewById(R.id.LinPersonGroup).performClick();
		assertEquals(PersonGroupList.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		act.findViewById(R.id.LinCommonGroup).performClick();
		CommonGroupList common = start(CommonGroupList.class, shadowOf(act).getNextStartedActivity());
		ListView list = (ListView) common.findViewById(R.id.commongroupitem_list);
		StandIn.until(() -> list.getAdapter() != null);
		// Public groups are listed in the exact order the server returns them.
		assertEquals(Arrays.asList("全体职工", "人事处", "财务处"), names(list));

		list.performItemClick(null, 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// 回到联系人：默认常用组（公共组，类型 "1"）出现在群组选择里
		contacts.restart().resume();
		StandIn.until(() -> chooser(contacts.get()).contains("财务处"));
		GroupBean added = null;
		for (GroupBean g : GroupFactory.parseGroup(GroupFactory.GetUserGroups(me.adGuid, "")).getList())
		{
			if (g.getName().equals("财务处"))
				added = g;
		}
		// Type "1" marks the default group added from the public list as a public group.
		assertEquals("1", added.getType());
	}

	@Test
	public void groupPersonListShowsTheGroupsAndThePeopleOfTheChosenOne() throws Exception
	{
		// Switches the stored account for this test only; the setUp account is no longer the one
		// the screen uses.
		login("zhangsan");
		GroupPersonList act = start(GroupPersonList.class, intent(GroupPersonList.class));
		TextView tip = (TextView) act.findViewById(R.id.group_tip);
		ListView list = (ListView) act.findViewById(R.id.groupperson_list);
		// 第一个群组是默认常用组“全体职工”（公共组，按名称取成员）
		StandIn.until(() -> names(list).size() == 6);
		assertEquals("全体职工", tip.getText().toString());

		act.findViewById(R.id.selectLinGroup).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The item is chosen by label, so the index follows the dialog's own order.
		shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf("项目组"));
		StandIn.until(() -> names(list).containsAll(Arrays.asList("李四", "王五")) && !names(list).contains("孙七"));
		assertEquals("项目组", tip.getText().toString());
	}

	@Test
	public void groupPersonListPagesByTwenty() throws Exception
	{
		// Creates a personal group and then adds 25 members in a single request.
		assertEquals("1", GroupFactory.AddPersonalGroup(groupXml("二十五人组"), ""));
		String guid = personalGroupGuid("二十五人组");
		String xml = "<root>";
		for (int i = 1; i <= 25; i++)
			xml += "<item adGuid=\"p" + i + "\" displayName=\"成员" + i + "\" creator=\"王五\" creatorguid=\"" + me.adGuid + "\"/>";
		assertEquals("1", GroupFactory.AddPersonalGroupPerson(xml + "</root>", guid, ""));

		// The extras open the screen straight on this group; "2" addresses it by guid.
		GroupPersonList act = start(GroupPersonList.class, intent(GroupPersonList.class)
				.putExtra("gname", "二十五人组").putExtra("gguid", guid).putExtra("gtype", "2"));
		WPullToRefreshAndLoadMoreListView list = (WPullToRefreshAndLoadMoreListView) act.findViewById(R.id.groupperson_list);
		// The first page holds 20 members, and the load-more row has non-zero height, so more can
		// be loaded.
		StandIn.until(() -> names(list).size() == 20);
		assertTrue(list.getLoadMoreView().getContentView().getLayoutParams().height != 0);

		list.onLoadMore();
		StandIn.until(() -> names(list).size() == 25);
		assertEquals("成员25", names(list).get(24));
		// After the last page the load-more row collapses to height 0.
		assertEquals(0, list.getLoadMoreView().getContentView().getLayoutParams().height);
	}

	/** 加载更多视图可不带“点击加载更多”文字 */
	@Test
	public void loadMoreViewWithoutTheClickTextStillLoadsMore() throws Exception
	{
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Anonymous subclass swaps in a LoadMoreView whose onCreate builds its views without the
		// click-to-load text, by setting the fields directly.
		WPullToRefreshAndLoadMoreListView list = new WPullToRefreshAndLoadMoreListView(a)
		{
			@Override
			protected void onCreate()
			{
				super.onCreate();
				loadMoreView = new LoadMoreView(context)
				{
					@Override
					protected void onCreate()
					{
						container = new LinearLayout(context);
						contentView = new RelativeLayout(context);
						hintTextView = new TextView(context);
						progressBar = new ProgressBar(context);
					}
				};
			}
		};
		// An empty adapter with resource 0 gives the list no rows to inflate.
		list.setAdapter(new ArrayAdapter<String>(a, 0));
		list.setPullToLoadMoreEnable(true);
		list.onLoadMore();
		// onLoadMore sets the loading state at once; the wait below needs it to return to normal
		// when loading ends.
		assertEquals(LoadMoreView.STATE_LOADING_MORE, list.getLoadMoreView().getState());
		StandIn.until(() -> list.getLoadMoreView().getState() == LoadMoreView.STATE_NORMAL);
	}

	@Test
	public void publicGroupsAreAddressedByNameAndErrorsComeBackAsAnyType()
	{
		List<String> people = new ArrayList<String>();
		// Type "1" addresses a public group by its name; each member comes back with a path.
		for (User u : GroupFactory.parseGPerson(GroupFactory.GetUsersInGroup("人事处", "", "1")).getList())
			people.add(u.getDisplayName() + "/" + u.getPath());
		assertEquals(Arrays.asList("赵六/金宏集团/人事处", "周八/金宏集团/人事处"), people);

		// 公共组的名称不是个人组的 guid
		String reply = GroupFactory.GetUsersInGroupByPageNo("人事处", "", "2", "1");
		// Asking for a personal group ("2") by a public group's name yields the reply "anyType",
		// which parseGPerson turns into null.
		assertEquals("anyType", reply);
		assertNull(GroupFactory.parseGPerson(reply));
	}

	@Test
	public void myGroupSaysNoDataForAnEmptyReplyAndErrorForAnyType() throws Exception
	{
		login("sunqi"); // 没有个人群组：""
		myGroupFor("p1", "成员1");
		StandIn.until(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));

		login("nobody"); // 没有这个用户：anyType
		myGroupFor("p1", "成员1");
		StandIn.until(() -> "数据异常".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void missingChoiceOrNameIsRefused() throws Exception
	{
		MyGroup act = myGroupFor("p1", "成员1");
		// Waits for the groups to load so the refusal is about nothing being ticked.
		myGroupAdapter((ListView) act.findViewById(R.id.mygroup_list));
		act.findViewById(R.id.butOk).performClick();
		assertEquals("请选择组", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());

		// A fresh add screen with its name field left empty.
		AddMyGroup add = start(AddMyGroup.class, intent(AddMyGroup.class));
		add.findViewById(R.id.LinAdd).performClick();
		assertEquals("群组名称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}
}
