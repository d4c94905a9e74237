/*
 * Checks the account-side service calls against the server that StandIn.server() starts in setUp:
 * client version, device activation, user check, failed-login counting, the login-success log,
 * login history and feedback. The asynchronous UpdateVersion and LogFactory calls go through
 * await, which passes a callback that stores the reply and then polls until the reply is set. The
 * activation and loginError helpers wrap the two UpdateVersion calls this way. setUp must run
 * first, because it builds the static Constants.WEB_LOGINSERVICE_URL from an activation reply.
 */
package fenlerix.jhoa.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fenlerix.jhoa.StandIn;
import fenlerix.jhoa.bean.ClientVersionInfo;
import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.Log;
import fenlerix.jhoa.bean.User;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.webservice.WebService;
import fenlerix.jhoa.webservice.WebServiceUtils;

/** 版本、激活、登录校验与日志接口：经 WebServiceUtils、SoapWebService 与 ksoap2 替身访问替身服务器 */
@RunWith(RobolectricTestRunner.class)
public class AccountFactoriesTest
{
	@Before
	public void setUp() throws Exception
	{
		// The server must be running before the activation call on the next line.
		StandIn.server();
		// 与 LoginActivity 相同：由激活结果得到登录服务地址
		String reply = activation("zhangsan");
		Constants.WEB_LOGINSERVICE_URL = "http://" + reply.split("\\^")[1].split(",")[1]
				+ "/adperson/WebService/ADWebService.asmx";
	}

	/** 异步接口：等回调给出结果 */
	private static String await(Consumer<WebService.Callback> call) throws InterruptedException
	{
		// The one-element array lets the lambda store the reply. Null means no reply yet, and that
		// is the condition the poll waits on.
		final String[] result = new String[1];
		call.accept(r -> result[0] = r);
		StandIn.until(() -> result[0] != null);
		return result[0];
	}

	private static String activation(String account) throws InterruptedException
	{
		return await(cb -> UpdateVersion.GetDeviceActivationByAccountNew("YOUR_SERVICE_KEY", account, cb));
	}

	private static String loginError(String account) throws InterruptedException
	{
		return await(cb -> UpdateVersion.WriteLoginErrorLog("YOUR_SERVICE_KEY", account, cb));
	}

	@Test
	public void versionIsParsedFromTheServer()
	{
		// Parses the raw reply for the "android" platform and checks only the first entry.
		DataSet<ClientVersionInfo> versions = UpdateVersion.parseVersion(UpdateVersion.getVersion("android"));
		assertEquals("1.3.4", versions.get(0).getVersion());
		assertTrue(versions.get(0).getUrl().endsWith(".apk"));
	}

	@Test
	public void activationAnswersByAccountState() throws Exception
	{
		// Each account state gives its own reply shape: the caret form with an address, "1,2",
		// "1,0", or an empty string for an unknown account.
		assertTrue(activation("lisi").startsWith("1^127.0.0.1,"));
		assertEquals("1,2", activation("zhaoliu"));
		assertEquals("1,0", activation("sunqi"));
		assertEquals("", activation("nobody"));
	}

	@Test
	public void checkUserGivesTheProfileOrRefuses()
	{
		User user = UserFactory.parseUser(UserFactory.checkUserWithData("zhangsan", "Abc12345")).get(0);
		assertEquals("张三", user.getDisplayName());
		assertTrue(user.getWebseriveurl().endsWith("/WebService/"));
		assertEquals("0", UserFactory.checkUserWithData("zhangsan", "wrong"));
	}

	@Test
	public void failedLoginsAreCountedUntilTheAccountLocks() throws Exception
	{
		String first = loginError("wangwu");
		// The first reply is "1,n", where n is the number of attempts left, and each further
		// failure must lower n by one. With n = 3, the loop expects "1,2" and then "1,1", after
		// which the account answers "2" and then "3". If n is 1 or less, the loop body never runs.
		int left = Integer.parseInt(first.split(",")[1]);
		for (int i = left; i > 1; i--)
		{
			assertEquals("1," + (i - 1), loginError("wangwu"));
		}
		assertEquals("2", loginError("wangwu"));
		assertEquals("3", loginError("wangwu"));
	}

	@Test
	public void successLogShowsInTheLoginHistory() throws Exception
	{
		await(cb -> LogFactory.WriteMobileLoginSuccessLog("<root><accountName>lisi</accountName>"
				+ "<mobileIEMI>86001</mobileIEMI><ipAddress>10.1.2.3</ipAddress></root>", cb));
		// The entry just written must come first in the history and carry the ipAddress from the
		// XML.
		DataSet<Log> logs = LogFactory.parseLog(LogFactory.GetUserLoginInfo("lisi"));
		assertEquals("10.1.2.3", logs.get(0).getClientip());
		assertEquals("1", LogFactory.SubmitFeedback("李四", "guid", "意见"));
	}

	@Test
	public void serverErrorYieldsAnyType() throws Exception
	{
		// An unknown method makes invoke return the text "anyType" instead of throwing.
		assertEquals("anyType", WebServiceUtils.invoke("http://tempuri.org/", "NoSuchMethod",
				"http://" + Constants.HOST_MOBILE + "/WebService/mobileInfoService.asmx", new HashMap<>()));
	}
}
