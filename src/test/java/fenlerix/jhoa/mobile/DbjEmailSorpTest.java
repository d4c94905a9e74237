/*
 * Robolectric tests for DbjEmailSorp, which hosts one to-do list page per sending unit through its
 * LocalActivityManager and switches between them with radio buttons. The helpers fetch the hosted
 * DBJActivity, unwrap its DBJAdapter from the HeaderViewListAdapter, and collect row senders once
 * StandIn.until sees rows. One test checks that each unit lists only its own senders and that an
 * empty unit answers with the "no data" toast. The other deletes a document from the detail screen
 * after the units were switched and waits for its row to leave the list.
 */
package fenlerix.jhoa.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.view.View;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fenlerix.jhoa.StandIn;
import fenlerix.jhoa.adapter.DBJAdapter;
import fenlerix.jhoa.mobile.chat.ChatTest;
import fenlerix.jhoa.mobile.detail.DBJDetailActivity;
import fenlerix.jhoa.mobile.detail.DBJDetailActivityTest;
import standin.AccountService;

/** 党办专分类：按发送单位（发件人）分页查看待办 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatTest.ShadowSdkSandboxActivityAuthority.class)
public class DbjEmailSorpTest
{
	/**
	 * Account logged in before every test; the deletion test sends it a note so its list has a
	 * known row.
	 */
	private AccountService.Account zhangsan;

	@Before
	public void setUp() throws Exception
	{
		// LoggedIn.as points the service URLs at the StandIn server and stores this account in
		// SpUtils, so every activity built afterwards loads this user's data.
		zhangsan = LoggedIn.as("zhangsan");
		// Clears toasts so that a wait on the latest toast text cannot match one left over from an
		// earlier test.
		ShadowToast.reset();
	}

	/** 当前分类页的待办列表 */
	private static DBJActivity page(DbjEmailSorp act)
	{
		// The cast assumes that the activity hosted for the selected unit is always a DBJActivity.
		return (DBJActivity) act.getLocalActivityManager().getCurrentActivity();
	}

	private static DBJAdapter shown(DbjEmailSorp act)
	{
		DBJActivity list = page(act);
		ListAdapter a = ((ListView) list.findViewById(R.id.dbj_list)).getAdapter();
		// Null while the list has no adapter yet; otherwise the list wraps the DBJAdapter in a
		// HeaderViewListAdapter for its header row, so it is unwrapped here.
		return a == null ? null : (DBJAdapter) ((HeaderViewListAdapter) a).getWrappedAdapter();
	}

	/** 当前分类列表里各行的发件人 */
	private static Set<String> senders(DbjEmailSorp act) throws Exception
	{
		// Waits for at least one row, so the result is never empty; a Set drops repeated senders,
		// so a one-element string form means every row has that single sender.
		StandIn.until(() -> shown(act) != null && shown(act).getCount() > 0);
		Set<String> s = new HashSet<String>();
		for (int i = 0; i < shown(act).getCount(); i++)
		{
			s.add(shown(act).getItem(i).getSendPerson());
		}
		return s;
	}

	@Test
	public void eachCategoryListsItsSendersToDos() throws Exception
	{
		DbjEmailSorp act = Robolectric.setupActivity(DbjEmailSorp.class);
		assertEquals("[李四]", senders(act).toString());
		assertEquals("财务处", ((TextView) page(act).findViewById(R.id.title_tip)).getText().toString());

		act.findViewById(R.id.radiobutton2).performClick();
		assertEquals("[王五]", senders(act).toString());

		act.findViewById(R.id.radiobutton3).performClick();
		// The third unit has no items; the page reports this with a toast instead of rows, so the
		// test waits on the toast and then accepts either no adapter or an empty one.
		StandIn.until(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown(act) == null || shown(act).getCount() == 0);
	}

	/** 当前分类列表里标题为 title 的行（未加载或没有为 -1） */
	private static int row(DbjEmailSorp act, String title)
	{
		// Gives -1 before the adapter exists, otherwise the position DBJActivityTest.row finds on
		// the current page.
		return shown(act) == null ? -1 : DBJActivityTest.row(page(act), title);
	}

	@Test
	public void aDocumentDeletedAfterSwitchingUnitsLeavesThatUnitsList() throws Exception
	{
		// Seeds a note addressed to the logged-in account whose sender belongs to the first unit,
		// so its title appears on that unit's page.
		DBJDetailActivityTest.noteFromLisi(zhangsan, "借用财务处会议室");
		DbjEmailSorp act = Robolectric.setupActivity(DbjEmailSorp.class);
		StandIn.until(() -> row(act, "借用财务处会议室") >= 0);
		// Switching to another unit and back rebuilds the case where the first unit's page is
		// shown a second time.
		act.findViewById(R.id.radiobutton2).performClick();
		assertEquals("[王五]", senders(act).toString());
		act.findViewById(R.id.radiobutton1).performClick();
		StandIn.until(() -> row(act, "借用财务处会议室") >= 0);

		ListView list = (ListView) page(act).findViewById(R.id.dbj_list);
		int i = row(act, "借用财务处会议室");
		// list.getAdapter() is the header-wrapped adapter, so DBJAdapter row i sits at position i
		// + 1 behind the one header row.
		list.performItemClick(list.getAdapter().getView(i + 1, null, list), i + 1, 0);
		// Builds the detail screen from the intent the list page started on the click.
		DBJDetailActivity d = Robolectric.buildActivity(DBJDetailActivity.class,
				shadowOf(page(act)).getNextStartedActivity()).setup().get();
		// The delete button becomes visible only after the document's details have loaded.
		StandIn.until(() -> d.findViewById(R.id.delete).getVisibility() == View.VISIBLE);
		d.findViewById(R.id.delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.until(() -> ShadowToast.showedToast("删除成功"));
		// The page must drop the row on its own after the deletion; the test does not switch units
		// to force a reload.
		StandIn.until(() -> row(act, "借用财务处会议室") < 0);
	}
}
