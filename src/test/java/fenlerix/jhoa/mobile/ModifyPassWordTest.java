/*
 * Tests both password-change screens and the manual link against the StandIn server.
 * ModifyNewPassWord loads a web page; the test posts the form itself and hands the redirect target
 * to the WebView's client. ModifyPassWord checks its three fields and then calls the server. setUp
 * logs in, and tearDown restores the account's password because two tests change it.
 */
package fenlerix.jhoa.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import fenlerix.jhoa.StandIn;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.SpUtils;
import standin.AccountService;

/** 修改密码：网页（ModifyNewPassWord）与设置中心的原生界面（ModifyPassWord，经 UpdateUserPassword）；设置中心的使用说明 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPassWordTest
{
	private AccountService accounts;

	@Before
	public void setUp() throws Exception
	{
		LoggedIn.as("lisi");
		accounts = StandIn.server().area(AccountService.class);
	}

	@After
	public void tearDown()
	{
		// Puts back the password each test expects at its start, holding the accounts object's
		// lock while doing so.
		synchronized (accounts)
		{
			accounts.user("lisi").password = "Abc12345";
		}
	}

	@Test
	public void webPageChangesThePassword() throws Exception
	{
		ModifyNewPassWord act = Robolectric.setupActivity(ModifyNewPassWord.class);
		WebView webview = (WebView) act.findViewById(R.id.webview);
		String page = shadowOf(webview).getLastLoadedUrl();
		// The page address carries the account name as a query parameter.
		assertEquals(StandIn.server().getBase() + "/adperson/ModifyPassword.aspx?account=lisi", page);

		// 用户在网页里填写并提交表单（WebView 发出的请求）
		HttpURLConnection conn = (HttpURLConnection) new URL(page).openConnection();
		// Redirects are not followed, so the 302 and its Location header can be read and passed to
		// the WebView client.
		conn.setInstanceFollowRedirects(false);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = conn.getOutputStream())
		{
			out.write("account=lisi&oldPassword=Abc12345&newPassword=Xyz98765&confirmPassword=Xyz98765"
					.getBytes(StandardCharsets.UTF_8));
		}
		// The server answers a successful change with a 302 redirect.
		assertEquals(302, conn.getResponseCode());
		// Location may be relative, so it is resolved against the page address.
		String next = new URL(new URL(page), conn.getHeaderField("Location")).toString();
		// The client must recognise the redirect target, show the success toast and finish the
		// activity.
		shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, next);

		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(act.isFinishing());
		assertTrue(accounts.checkPassword("lisi", "Xyz98765"));
	}

	@Test
	public void accountIsEncodedInThePageAddress() throws Exception
	{
		// "#" must be percent-encoded in the address; otherwise it would start the fragment and
		// the parameter would read only "li".
		SpUtils.setString(RuntimeEnvironment.getApplication(), "userName", "li#si");
		ModifyNewPassWord act = Robolectric.setupActivity(ModifyNewPassWord.class);
		String page = shadowOf((WebView) act.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("li#si", Uri.parse(page).getQueryParameter("account"));
	}

	@Test
	public void setMenuShowsTheManual() throws Exception
	{
		SetMenu menu = Robolectric.setupActivity(SetMenu.class);
		menu.findViewById(R.id.LinExplain).performClick();
		ExplainInfo act = Robolectric.buildActivity(ExplainInfo.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		String url = shadowOf((WebView) act.findViewById(R.id.webview)).getLastLoadedUrl();
		// The manual address comes from Constants, and the server must serve a page containing the
		// manual's title.
		assertEquals(Constants.WEB_SERVICE_URLEXPLAIN, url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, conn.getResponseCode());
		assertTrue(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("金宏办公使用说明"));
	}

	private static String submit(ModifyPassWord act, String current, String newPwd, String affirm)
	{
		((EditText) act.findViewById(R.id.currentPassword)).setText(current);
		((EditText) act.findViewById(R.id.newPassword)).setText(newPwd);
		((EditText) act.findViewById(R.id.affirmPassword)).setText(affirm);
		act.findViewById(R.id.Imgsubmit).performClick();
		// Returns the toast the submit just showed; each submit in this test shows one.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void setMenuNativeScreenChecksInputAndChangesThePassword() throws Exception
	{
		SetMenu menu = Robolectric.setupActivity(SetMenu.class);
		menu.findViewById(R.id.LinModify).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		ModifyPassWord act = Robolectric.buildActivity(ModifyPassWord.class, intent).setup().get();
		// An empty new password is refused before any request is sent.
		assertEquals("请输入密码", submit(act, "Abc12345", "", ""));
		// A confirmation that differs by one character is refused.
		assertEquals("密码输入不一致", submit(act, "Abc12345", "Xyz98765", "Xyz98766"));
		// A wrong current password passes the local checks but is rejected by the server.
		assertEquals("修改失败", submit(act, "wrong", "Xyz98765", "Xyz98765"));
		assertEquals("修改成功", submit(act, "Abc12345", "Xyz98765", "Xyz98765"));
		assertTrue(act.isFinishing());
		assertTrue(accounts.checkPassword("lisi", "Xyz98765"));
	}
}
