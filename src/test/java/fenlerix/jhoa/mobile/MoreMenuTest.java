/*
 * Robolectric tests for the settings screen (MoreMenu). They cover the screen each row opens,
 * downloading the manual, clearing the document cache, and the new-message notification switch,
 * whose value lives on the server per account and device id. setUp fixes the account and the
 * device id that the server setting is keyed on. tearDown resets the theme preference so the
 * colour picked in one test does not reach the next.
 */
package fenlerix.jhoa.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import fenlerix.jhoa.StandIn;
import fenlerix.jhoa.utils.PreferenceHelper;
import fenlerix.jhoa.utils.SpUtils;
import standin.AccountService;

/** 设置（MoreMenu）：各行打开其界面，清除文档缓存，接收新消息通知开关，个性设置换主题 */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest
{
	/**
	 * The device id given to the shadow TelephonyManager. accounts.isReceiving is asked with the
	 * same value, so both sides refer to the same device.
	 */
	private static final String IMEI = "860000000000017";
	private AccountService accounts;

	@Before
	public void setUp() throws Exception
	{
		LoggedIn.as("zhangsan");
		accounts = StandIn.server().area(AccountService.class);
		Context c = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		// The manual and the document cache live on external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown()
	{
		// Restores the default theme whatever a test chose.
		SpUtils.setString(RuntimeEnvironment.getApplication(), PreferenceHelper.THEME, String.valueOf(R.style.AppTheme_Default));
	}

	/** 打开设置，等消息通知状态取回（加载框关闭） */
	private static MoreMenu open() throws Exception
	{
		MoreMenu act = Robolectric.setupActivity(MoreMenu.class);
		// The loading box stays open until the switch state comes back from the server. A closed
		// box means the checkbox now shows the server's value.
		StandIn.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		return act;
	}

	private static CheckBox checkbox(MoreMenu act)
	{
		return (CheckBox) act.findViewById(R.id.checkboxmsg);
	}

	private static Class<?> opens(MoreMenu act, int row) throws Exception
	{
		act.findViewById(row).performClick();
		Intent intent = shadowOf(act).getNextStartedActivity();
		// Resolved to a Class so it can be compared with the expected activity classes.
		return Class.forName(intent.getComponent().getClassName());
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception
	{
		MoreMenu act = open();
		assertEquals(PersonInfo.class, opens(act, R.id.LinPersonInfo));
		assertEquals(PersonaSetting.class, opens(act, R.id.Personalizedsettings));
		assertEquals(DbjEmailSorp.class, opens(act, R.id.dbj_emailSort));
		assertEquals(ModifyNewPassWord.class, opens(act, R.id.LinModify));
		assertEquals(VersonInfo.class, opens(act, R.id.LinVersionInfo));
		assertEquals(LoginLog.class, opens(act, R.id.LinLog));
		assertEquals(Feekback.class, opens(act, R.id.LinFeedback));
		assertEquals(ShengMing.class, opens(act, R.id.LinShengMing));
		// 功能说明：下载说明文档并打开
		act.findViewById(R.id.LinExplain).performClick();
		// No viewer is registered here, so the app reports that nothing can open the file, but the
		// download must already exist.
		StandIn.until(() -> "未安装打开此文件的应用程序".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "jhoaMobile/temp/explain.html").exists());
		// The top back row finishes the settings screen.
		act.findViewById(R.id.LinTopBack).performClick();
		assertTrue(act.isFinishing());
	}

	@Test
	public void clearDocumentCacheEmptiesTheTempFolder() throws Exception
	{
		// A nested folder and file under temp, plus a file in the app cache dir, so both kinds of
		// clearing can be seen.
		File temp = new File(Environment.getExternalStorageDirectory(), "jhoaMobile/temp/a1");
		temp.mkdirs();
		new File(temp, "附件.doc").createNewFile();
		new File(RuntimeEnvironment.getApplication().getCacheDir(), "web.tmp").createNewFile();
		MoreMenu act = open();
		act.findViewById(R.id.LinClearDoc).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the deletion and its toast ("deleted") run on the main looper.
		ShadowLooper.idleMainLooper();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The whole temp folder is removed, not just its contents.
		assertFalse(temp.getParentFile().exists());
		assertEquals(0, act.getCacheDir().list().length);
	}

	@Test
	public void messageSwitchShowsAndStoresTheServerSetting() throws Exception
	{
		MoreMenu act = open();
		assertTrue(checkbox(act).isChecked());
		checkbox(act).performClick();
		StandIn.until(() -> "接收新消息通知操作成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(accounts.isReceiving("zhangsan", IMEI));
		// A newly opened screen reads the setting back from the server, so unchecked here shows
		// the change was stored on the server.
		assertFalse(checkbox(open()).isChecked());
	}

	@Test
	public void switchTouchedBeforeTheStatusArrivesShowsTheServerSetting() throws Exception
	{
		MoreMenu act;
		// While this thread holds the AccountService monitor, the checkbox is clicked before the
		// status reply can be produced, as far as the service synchronizes on itself.
		synchronized (accounts)
		{
			// 替身服务器答复开关状态之前就点了开关
			act = Robolectric.setupActivity(MoreMenu.class);
			checkbox(act).performClick();
		}
		StandIn.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Compared with whatever the server holds, since the early click may or may not have
		// reached it.
		assertEquals(accounts.isReceiving("zhangsan", IMEI), checkbox(act).isChecked());
	}

	@Test
	public void refusedSwitchIsSetBack() throws Exception
	{
		// An unknown user name, so the server refuses the change.
		SpUtils.setString(RuntimeEnvironment.getApplication(), "userName", "nobody");
		MoreMenu act = open();
		assertTrue(checkbox(act).isChecked());
		checkbox(act).performClick();
		StandIn.until(() -> "接收新消息通知操作失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure toast the checkbox is set back to its earlier checked state.
		assertTrue(checkbox(act).isChecked());
	}

	@Test
	public void chosenColourReloadsTheSettingsInItsTheme() throws Exception
	{
		// The controller is kept so the screen can be paused and resumed after the colour is
		// picked.
		ActivityController<MoreMenu> c = Robolectric.buildActivity(MoreMenu.class).setup();
		MoreMenu act = c.get();
		act.findViewById(R.id.Personalizedsettings).performClick();
		PersonaSetting setting = Robolectric.buildActivity(PersonaSetting.class, shadowOf(act).getNextStartedActivity()).setup().get();
		View green = setting.findViewById(R.id.color_green);
		green.performClick();

		// Resuming after the theme change finishes the screen and starts a new MoreMenu.
		c.pause().resume();
		assertTrue(act.isFinishing());
		Intent reload = shadowOf(act).getNextStartedActivity();
		assertEquals(MoreMenu.class.getName(), reload.getComponent().getClassName());
		MoreMenu reloaded = Robolectric.buildActivity(MoreMenu.class, reload).setup().get();
		// The top bar is taken as the first child of the content root's first child. Its colour
		// must equal the green swatch's colour.
		View bar = ((ViewGroup) ((ViewGroup) reloaded.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(((ColorDrawable) green.getBackground()).getColor(), ((ColorDrawable) bar.getBackground()).getColor());
	}
}
