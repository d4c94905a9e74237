package fenlerix.jhoa.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.security.Permission;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sangfor.vpn.auth.SangforNbAuth;

import fenlerix.jhoa.StandIn;
import fenlerix.jhoa.mobile.chat.ChatTest;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.SpUtils;
import fenlerix.jhoa.utils.UpdateThread;
import standin.AccountService;
import standin.LoginService;
import standin.StandInServer;

/** 登录：激活、VPN、身份校验、拒绝与锁定、弱密码、版本检查、取消与离线登录 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ChatTest.ShadowSdkSandboxActivityAuthority.class, BottomMenuTest.RealTabHost.class,
		BottomMenuTest.RealTabSpec.class, BottomMenuTest.RealTabActivity.class })
public class LoginActivityTest
{
	/** 本机的设备号 */
	static final String IEMI = "860000000000001";

	private StandInServer server;
	private Application app;

	/** 像手机那样：任务栈顶是本应用，能读设备号，有存储卡，PushService 可绑定 */
	static ServiceController<PushService> device() throws Exception
	{
		// Makes the app look like it runs on a phone, for code that checks tasks, the device id,
		// storage and the push service binding.
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, LoginActivity.class);
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(task));
		// The permission must be granted before the device id can be read.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(IEMI);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The bound binder comes from this controller's service; the controller is returned so
		// callers can drive it further.
		ServiceController<PushService> push = Robolectric.buildService(PushService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushService.class),
				push.get().onBind(null));
		// These static flags outlive a test, so each test starts logged out and with no version
		// flag.
		Constants.isLogin = false;
		Constants.IsVerSion = false;
		// Old toasts would otherwise satisfy toast() at once.
		ShadowToast.reset();
		return push;
	}

	static LoginActivity open()
	{
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** 输入用户名、密码，点登录 */
	static LoginActivity login(String name, String pwd) throws Exception
	{
		LoginActivity a = open();
		((EditText) a.findViewById(R.id.userName)).setText(name);
		((EditText) a.findViewById(R.id.userPwd)).setText(pwd);
		a.findViewById(R.id.login).performClick();
		return a;
	}

	/** 登录成功后打开的界面 */
	static Intent loggedIn(LoginActivity a) throws Exception
	{
		// A successful login finishes the activity; the next started intent is the screen it
		// opened.
		StandIn.until(a::isFinishing);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void toast(String text) throws Exception
	{
		// The reset makes the next expected toast match only a newly shown one.
		StandIn.until(() -> ShadowToast.showedToast(text));
		ShadowToast.reset();
	}

	@Before
	public void setUp() throws Exception
	{
		server = StandIn.server();
		app = RuntimeEnvironment.getApplication();
		// Failures and locks persist on the server between tests, so the accounts this class logs
		// into are reset.
		for (String n : new String[] { "zhangsan", "lisi", "wangwu" })
		{
			AccountService.Account a = server.area(AccountService.class).user(n);
			a.state = "ok";
			a.failures = 0;
		}
		device();
	}

	@Test
	public void seededUsersLogInThroughTheVpnAndTheTabsShowTheirToDo() throws Exception
	{
		for (String[] u : new String[][] { { "zhangsan", "张三" }, { "lisi", "李四" } })
		{
			// Each successful login adds exactly one online entry.
			int sessions = Collections.frequency(server.area(LoginService.class).online(), u[0]);
			LoginActivity a = login(u[0], "Abc12345");
			Intent next = loggedIn(a);
			assertEquals(BottomMenu.class.getName(), next.getComponent().getClassName());
			assertEquals(u[1], SpUtils.getString(app, "displayName", ""));
			assertEquals("Abc12345", SpUtils.getString(app, "PS", ""));
			assertTrue(Constants.isLogin);
			assertEquals(sessions + 1, Collections.frequency(server.area(LoginService.class).online(), u[0]));
			// 登录成功日志由子线程写入
			StandIn.until(() -> u[0].equals(server.area(AccountService.class).accountOfDevice(IEMI)));
			assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

			BottomMenu m = Robolectric.buildActivity(BottomMenu.class, next).setup().get();
			assertEquals("待办", ((TextView) m.findViewById(R.id.radio_button0)).getText().toString());
			assertTrue(BottomMenuTest.tab(m) instanceof DBJActivity);
			StandIn.until(() -> BottomMenuTest.first(m) != null);
			BottomMenuTest.settle();
		}
	}

	@Test
	public void emptyFieldsWrongPasswordsLockedAndUnopenedAccountsAreRefused() throws Exception
	{
		login("", "x");
		toast("请输入用户名");
		login("lisi", "");
		toast("请输入密码");

		AccountService.Account lisi = server.area(AccountService.class).user("lisi");
		// With maxTries 5, the loop expects 4, 3, 2, 1 tries left and failures 1 to 4. The fifth
		// wrong try then locks the account.
		int max = Integer.parseInt(server.section("users").getAttribute("maxTries"));
		try
		{
			for (int left = max - 1; left > 0; left--)
			{
				login("lisi", "Wrong1234");
				toast("登录失败，您还有" + left + "次登录机会，失败" + left + "次后账户将被锁定");
				assertEquals(max - left, lisi.failures);
				assertEquals("用户名或密码错误", SangforNbAuth.getInstance_2().vpnGeterr());
			}
			login("lisi", "Wrong1234");
			toast("账户超过登录次数被锁定");
			login("lisi", "Abc12345");
			toast("账户已经临时锁定");
		}
		finally
		{
			// Restored even if an assertion fails, since the lock would refuse later logins.
			lisi.state = "ok";
			lisi.failures = 0;
		}

		// An unknown name gets the same message as an account without mobile access.
		String[][] refused = { { "zhaoliu", "账户已经被管理员锁定" }, { "zhouba", "账户已经被自己锁定" },
				{ "sunqi", "移动办公尚未开通" }, { "nobody", "移动办公尚未开通" } };
		for (String[] r : refused)
		{
			login(r[0], "Abc12345");
			toast(r[1]);
		}
	}

	@Test
	public void weakPasswordOpensTheWebPasswordPage() throws Exception
	{
		// "123456" is treated as weak, so login opens the password page instead of the menu.
		Intent next = loggedIn(login("wangwu", "123456"));
		assertEquals(ModifyNewPassWord.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void newerVersionBlocksLoginAndDownloadsOtherwiseTheMenuSaysUpToDate() throws Exception
	{
		// The finally restores the versions the other tests expect.
		server.area(AccountService.class).setVersions("1.3.5", "1.3.3.2");
		try
		{
			LoginActivity a = open();
			// The login button stays disabled while the new-version dialog is up.
			StandIn.until(() -> !a.findViewById(R.id.login).isEnabled());
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(d.isShowing());
			assertEquals("新版本提醒", ((TextView) d.findViewById(R.id.dialogtitle)).getText().toString());
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			StandIn.until(() -> shadowOf(a).peekNextStartedActivity() != null);
			Intent install = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			// The downloaded file must be exactly the length the version info announced.
			assertEquals(Long.parseLong(UpdateThread.versionInfo.get(0).getLength()), new File(install.getData().getPath()).length());
			assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(LoginActivity.downNotiID) != null);
			// 底部菜单标出新版本
			LoggedIn.as("lisi");
			BottomMenu m = Robolectric.buildActivity(BottomMenu.class).setup().get();
			assertEquals(android.view.View.VISIBLE, m.findViewById(R.id.newImg).getVisibility());
			BottomMenuTest.settle();
		}
		finally
		{
			server.area(AccountService.class).setVersions("1.3.4", "1.3.3.2");
		}

		// Cleared so that open() below checks the version again.
		Constants.IsVerSion = false;
		LoginActivity a = open();
		assertTrue(a.findViewById(R.id.login).isEnabled());
		// Menu item 1 runs the update check.
		shadowOf(a).clickMenuItem(1);
		toast("已经是最新版本，无需下载");
	}

	@Test
	public void startedOfflineTheUpdateMenuStillOffersTheNewerVersion() throws Exception
	{
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// The network is saved and restored so later opens see it again. The menu check must work
		// even though the startup check failed offline.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginActivity a = open();
		toast("网络异常");
		shadowOf(cm).setActiveNetworkInfo(net);
		server.area(AccountService.class).setVersions("1.3.5", "1.3.3.2");
		try
		{
			shadowOf(a).clickMenuItem(1);
			StandIn.until(() -> !a.findViewById(R.id.login).isEnabled());
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		}
		finally
		{
			server.area(AccountService.class).setVersions("1.3.4", "1.3.3.2");
		}
	}

	@Test
	public void cancelLogsOutOfTheVpnClearsTheCacheAndEndsTheAppOfflineOpensTheNotepad() throws Exception
	{
		loggedIn(login("zhangsan", "Abc12345"));
		// Counted after the first login, so cancelling must remove exactly that session.
		int sessions = Collections.frequency(server.area(LoginService.class).online(), "zhangsan");
		LoginActivity a = open();
		assertEquals("zhangsan", ((EditText) a.findViewById(R.id.userName)).getText().toString());

		a.findViewById(R.id.butOfflinelogin).performClick();
		assertEquals(NotepadActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// One file in the app's temp folder on external storage and one in the cache; cancelling
		// must delete both.
		File temp = new File(Environment.getExternalStorageDirectory(), "jhoaMobile/temp/a.doc");
		temp.getParentFile().mkdirs();
		assertTrue(temp.createNewFile());
		File cached = new File(app.getCacheDir(), "b.tmp");
		assertTrue(cached.createNewFile());

		a.findViewById(R.id.loginExit).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要取消登录吗？", ((TextView) d.findViewById(R.id.dialogtip)).getText().toString());
		int[] exit = { -1 };
		// System.exit would end the test JVM. This manager records the status and throws instead,
		// and allows every other permission.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission perm) {}

			@Override
			public void checkExit(int status)
			{
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		// The SecurityException thrown at exit is expected and ends the click early.
		try
		{
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
		catch (SecurityException e)
		{
		}
		finally
		{
			// Restored in finally so later tests run without the exit trap.
			System.setSecurityManager(before);
		}
		assertEquals(0, exit[0]);
		assertTrue(a.isFinishing());
		// Cancelling logs the VPN session out, leaving one fewer online entry.
		assertEquals(sessions - 1, Collections.frequency(server.area(LoginService.class).online(), "zhangsan"));
		assertFalse(temp.exists());
		assertFalse(cached.exists());
	}
}
