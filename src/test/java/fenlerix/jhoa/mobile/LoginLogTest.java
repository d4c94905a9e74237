/*
 * Tests the login log, feedback and statement screens against the StandIn server, logged in
 * through LoggedIn in setUp. The accounts field reads back feedback the server recorded, so the
 * feedback test can check what was sent as well as the toast.
 */
package fenlerix.jhoa.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fenlerix.jhoa.StandIn;
import fenlerix.jhoa.factory.LogFactory;
import standin.AccountService;

/** 登录日志、反馈意见、郑重声明 */
@RunWith(RobolectricTestRunner.class)
public class LoginLogTest
{
	/**
	 * Server-side account area; used to read back stored feedback.
	 */
	private AccountService accounts;

	@Before
	public void setUp() throws Exception
	{
		LoggedIn.as("zhangsan");
		accounts = StandIn.server().area(AccountService.class);
	}

	@Test
	public void loginLogListsThisUsersLogins() throws Exception
	{
		// One-element array so the callback lambda can store the reply; it stays null until the
		// callback runs.
		final String[] done = new String[1];
		// Writes a login entry first so the log list has a row with a known IP address.
		LogFactory.WriteMobileLoginSuccessLog("<root><accountName>zhangsan</accountName><mobileBrand/><mobileType/>"
				+ "<mobileVersion>Android 15</mobileVersion><mobileIEMI/><mobileNum/><ipAddress>10.8.0.6</ipAddress></root>",
				r -> done[0] = r);
		StandIn.until(() -> done[0] != null);

		LoginLog act = Robolectric.setupActivity(LoginLog.class);
		ListView list = (ListView) act.findViewById(R.id.Log_list);
		// Other entries may exist as well; row 0 is expected to be the one just written.
		assertTrue(list.getAdapter().getCount() >= 1);
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("10.8.0.6", ((TextView) row.findViewById(R.id.clientIp)).getText().toString());
		// The login time must read as year-month-day and hours:minutes:seconds, all zero-padded.
		assertTrue(((TextView) row.findViewById(R.id.logontime)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void feedbackIsSentAndEmptyTextRefused() throws Exception
	{
		Feekback act = Robolectric.setupActivity(Feekback.class);
		// An empty text is refused with a toast before anything is sent.
		act.findViewById(R.id.LinSend).performClick();
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) act.findViewById(R.id.feedback_content)).setText("希望增加夜间模式");
		act.findViewById(R.id.LinSend).performClick();
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(act.isFinishing());
		// Takes the most recent feedback stored on the server; at least one must exist here.
		Map<String, String> last = accounts.feedbacks().get(accounts.feedbacks().size() - 1);
		// The record's userName holds the display name, not the account name.
		assertEquals("张三", last.get("userName"));
		assertEquals("希望增加夜间模式", last.get("content"));
	}

	@Test
	public void statementPageShowsItsText() throws Exception
	{
		ShengMing act = Robolectric.setupActivity(ShengMing.class);
		android.view.ViewGroup root = (android.view.ViewGroup) act.findViewById(android.R.id.content);
		// The text is reached by position: the second child of the layout root inside the content
		// view.
		TextView text = (TextView) ((android.view.ViewGroup) root.getChildAt(0)).getChildAt(1);
		assertTrue(text.getText().toString().contains("金宏办公"));
		// The back bar closes the screen.
		act.findViewById(R.id.LinTopBack).performClick();
		assertTrue(act.isFinishing());
	}
}
