/*
 * Logs a test in as a named account of the StandIn server, as a successful login would: both
 * service URLs are pointed at that server and the account's fields are written into SpUtils. Call
 * it before building any activity that reads them.
 */
package fenlerix.jhoa.mobile;

import org.robolectric.RuntimeEnvironment;

import fenlerix.jhoa.StandIn;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.SpUtils;
import standin.AccountService;
import standin.StandInServer;

/** 测试用：像 LoginActivity 登录成功后那样，把账户资料写入 SpUtils，服务地址指向替身服务器 */
public class LoggedIn
{
	public static AccountService.Account as(String name) throws Exception
	{
		StandInServer s = StandIn.server();
		// The account is used without a null check, so a name the server doesn't know ends in a
		// NullPointerException.
		AccountService.Account a = s.area(AccountService.class).user(name);
		Constants.WEB_LOGINSERVICE_URL = s.getBase() + "/adperson/WebService/ADWebService.asmx";
		Constants.WEB_SERVICE_URL = s.getBase() + "/WebService/mobileInfoService.asmx";
		android.content.Context c = RuntimeEnvironment.getApplication();
		SpUtils.setString(c, "userName", a.name);
		SpUtils.setString(c, "displayName", a.displayName);
		SpUtils.setString(c, "depart", a.depart);
		SpUtils.setString(c, "adGuid", a.adGuid);
		SpUtils.setString(c, "exchangeId", a.exchangeID);
		SpUtils.setString(c, "sysflag", a.sysflag);
		SpUtils.setString(c, "PS", a.password);
		return a;
	}
}
