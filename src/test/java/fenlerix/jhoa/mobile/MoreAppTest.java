/*
 * Robolectric tests for the More screen (MoreApp). They check which tiles appear for which
 * account, the screen each tile starts, how the pages and dots are laid out in landscape,
 * downloading the manual, and logging out. Exit paths are checked by catching System.exit through
 * exit(). backTwice is reused from NotesTest, so it works on any Activity and not only on MoreApp.
 * Each test first sets the account with LoggedIn.as, because open() builds the grid for whoever is
 * logged in at that moment.
 */
package fenlerix.jhoa.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fenlerix.jhoa.StandIn;
import fenlerix.jhoa.mobile.chat.ChatEmoji;
import fenlerix.jhoa.mobile.chat.FaceConversionUtil;
import fenlerix.jhoa.utils.HubBeanUtil;
import fenlerix.jhoa.webview.LoadInternetWebView;
import standin.AccountService;
import standin.ChatHub;

/** 更多：本地图标、服务器轻应用、设置与退出，分页与圆点，各图标打开的界面 */
@RunWith(RobolectricTestRunner.class)
public class MoreAppTest
{
	@Before
	public void setUp() throws Exception
	{
		// The default account; tests that need another user call LoggedIn.as again before open().
		LoggedIn.as("zhangsan");
		// Downloads write under external storage, which must report as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * A Runnable that may throw a checked exception, so test steps can call helpers that throw.
	 */
	interface Steps
	{
		void run() throws Exception;
	}

	/** 拦下 System.exit，执行 steps；返回退出码（未退出为 -1）与退出时 state 的值（1 真 0 假） */
	static int[] exit(BooleanSupplier state, Steps steps) throws Exception
	{
		// status[0] holds the exit code and status[1] holds the state flag; -1 in either means
		// System.exit was never reached. For example, {0, 0} means exit(0) ran while state was
		// false.
		final int[] status = { -1, -1 };
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager()
		{
			// Allows every other permission, so installing the manager does not stop the test
			// itself or the later restore of the old manager.
			@Override
			public void checkPermission(Permission perm)
			{
			}

			@Override
			public void checkExit(int s)
			{
				status[0] = s;
				// Sampled at the moment of the exit call, not after the steps finish, so the
				// caller learns what held just before the process would have ended.
				status[1] = state.getAsBoolean() ? 1 : 0;
				// Throwing stops System.exit, so the JVM keeps running the test. On the calling
				// thread the exception reaches the catch below; on another thread it ends only
				// that thread.
				throw new SecurityException("exit");
			}
		});
		try
		{
			steps.run();
			// Needed when exit is called later or from a background thread, where the exception
			// never reaches this frame.
			StandIn.until(() -> status[0] != -1); // 主线程或子线程上的 System.exit
		}
		catch (SecurityException e)
		{
			// System.exit(0) 被拦下
		}
		finally
		{
			// Runs even if a step fails, so later tests run without the interceptor.
			System.setSecurityManager(old);
		}
		return status;
	}

	/** 等本机集线器连上，在集线器处理下线通知之前按两次返回，等到退出；返回退出码与退出时该用户是否仍在线（1 在线） */
	static int[] backTwice(Activity act, String guid) throws Exception
	{
		ChatHub hub = StandIn.server().area(ChatHub.class);
		// The user counts as online while any hub connection carries their guid in its userGuid
		// query parameter.
		BooleanSupplier online = () -> hub.connections().stream().anyMatch(c -> guid.equals(c.query.get("userGuid")));
		StandIn.until(() -> {
			try
			{
				// Calling the hub proxy succeeds only once the client is connected; any failure
				// means not yet and the wait goes on.
				HubBeanUtil.GetHubProxy().invoke(String.class, "GetAllOnlineUsers").get();
				return online.getAsBoolean();
			}
			catch (Exception e)
			{
				return false;
			}
		});
		return exit(online, () -> {
			KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			// While both presses run, this thread holds the hub's monitor, so any hub code that
			// synchronizes on the same object cannot handle the user going offline until the
			// presses end.
			synchronized (hub)
			{
				act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
				// The first back press only warns ("press again to exit"); the second one exits.
				assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
				act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			}
		});
	}

	private static MoreApp open()
	{
		MoreApp act = Robolectric.setupActivity(MoreApp.class);
		try
		{
			// The pager fills in after the activity is set up, so the wait continues until at
			// least one grid is attached.
			StandIn.until(() -> !grids(act).isEmpty());
		}
		catch (InterruptedException e)
		{
			// Wrapped so that open() can be used without a throws clause.
			throw new RuntimeException(e);
		}
		return act;
	}

	private static List<GridView> grids(MoreApp act)
	{
		ViewPager pager = (ViewPager) act.findViewById(R.id.viewpager_setting);
		List<GridView> l = new ArrayList<GridView>();
		// Only the pager's attached GridView children are collected; other children are skipped.
		for (int i = 0; i < pager.getChildCount(); i++)
		{
			if (pager.getChildAt(i) instanceof GridView)
			{
				l.add((GridView) pager.getChildAt(i));
			}
		}
		return l;
	}

	/** 第 page 页（从 0 起）的网格 */
	private static GridView page(MoreApp act, int page)
	{
		// The page is found by matching, by identity, its adapter's first item against the first
		// entry of that page's list, not by its position among the pager's children. If no
		// attached grid matches, the AssertionError below is thrown.
		ChatEmoji first = FaceConversionUtil.getInstace().moresetting.get(page).get(0);
		for (GridView g : grids(act))
		{
			if (g.getAdapter().getItem(0) == first)
			{
				return g;
			}
		}
		throw new AssertionError("no page " + page);
	}

	private static List<String> labels(GridView grid)
	{
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
		{
			String name = ((ChatEmoji) grid.getAdapter().getItem(i)).getCharacter();
			// Filler cells with no character appear as "", so blank slots still show up in the
			// lists that are compared.
			l.add(name == null ? "" : name);
		}
		return l;
	}

	private static Intent tap(MoreApp act, String label)
	{
		// Always searches page 0.
		GridView grid = page(act, 0);
		int i = labels(grid).indexOf(label);
		// A new tile view is built from the adapter to check that the label it renders matches the
		// label looked up.
		View tile = grid.getAdapter().getView(i, null, grid);
		assertEquals(label, ((TextView) tile.findViewById(R.id.ItemText)).getText().toString());
		grid.performItemClick(tile, i, i);
		// Takes the intent off the shadow's queue, so the next call sees the next start.
		return shadowOf(act).getNextStartedActivity();
	}

	private static String opened(MoreApp act, String label)
	{
		return tap(act, label).getComponent().getClassName();
	}

	@Test
	public void tilesOpenTheirScreensAndLightApps() throws Exception
	{
		MoreApp act = open();
		List<String> tiles = labels(page(act, 0));
		// Portrait: 11 named tiles followed by 5 blank fillers.
		assertEquals(16, tiles.size());
		assertEquals("[急要件, 反馈意见, 使用说明, 登录日志, 记事本, 在线交流, 金宏网盘, 通知公告, 考勤打卡, 设置, 退出, , , , , ]",
				tiles.toString());

		Intent urgent = tap(act, "急要件");
		assertEquals(DBJActivity.class.getName(), urgent.getComponent().getClassName());
		// The urgent tile passes sign "3" to the to-do screen.
		assertEquals("3", urgent.getStringExtra("sign"));
		assertEquals(Feekback.class.getName(), opened(act, "反馈意见"));
		assertEquals(LoginLog.class.getName(), opened(act, "登录日志"));
		assertEquals(NotepadActivity.class.getName(), opened(act, "记事本"));
		assertEquals(ChatActivity.class.getName(), opened(act, "在线交流"));
		assertEquals(SkyDriveActivity.class.getName(), opened(act, "金宏网盘"));
		assertEquals(MoreMenu.class.getName(), opened(act, "设置"));

		Intent notice = tap(act, "通知公告");
		assertEquals(LoadInternetWebView.class.getName(), notice.getComponent().getClassName());
		assertEquals(StandIn.server().getBase() + "/lightapp/notice", notice.getStringExtra("LOADURL"));
		LoadInternetWebView web = Robolectric.buildActivity(LoadInternetWebView.class, notice).setup().get();
		// The web screen shows the tile's label as its title.
		assertEquals("通知公告", ((TextView) web.findViewById(R.id.webTitle)).getText().toString());

		// 需要认证的轻应用：带服务器发给本人的 syscode 打开
		tap(act, "考勤打卡");
		// This tile starts nothing until the server has issued a code, so the intent that tap
		// returns is ignored and the test waits for the delayed start instead.
		StandIn.until(() -> shadowOf(act).peekNextStartedActivity() != null);
		String url = shadowOf(act).getNextStartedActivity().getStringExtra("LOADURL");
		assertTrue(url.startsWith(StandIn.server().getBase() + "/lightapp/kaoqin?syscode="));
		// The code is the text after the first '='. The account service maps it back to the
		// logged-in account.
		Map<String, String> code = StandIn.server().area(AccountService.class).oauthCode(url.substring(url.indexOf('=') + 1));
		assertEquals("zhangsan", code.get("account"));
		// A real HTTP request to the light app proves the code is accepted: status 200 and a
		// greeting for Zhang San.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, conn.getResponseCode());
		assertTrue(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("张三，您好"));
	}

	@Test
	public void manualIsDownloadedAndOpened() throws Exception
	{
		MoreApp act = open();
		// A MIME mapping for html plus a viewer whose filter takes file: text/html let the app's
		// ACTION_VIEW intent resolve after the download.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("html", "text/html");
		ShadowPackageManager pm = shadowOf(act.getPackageManager());
		ComponentName viewer = new ComponentName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity");
		pm.addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("file");
		filter.addDataType("text/html");
		pm.addIntentFilterForActivity(viewer, filter);

		tap(act, "使用说明");
		StandIn.until(() -> ShadowToast.getTextOfLatestToast() != null);
		// The toast begins with "download complete".
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载完成"));
		Intent view = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		File manual = new File(view.getData().getPath());
		// The manual is saved as jhoaMobile/temp/explain.html on external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "jhoaMobile/temp/explain.html"), manual);
		assertTrue(new String(java.nio.file.Files.readAllBytes(manual.toPath()), StandardCharsets.UTF_8).contains("金宏办公使用说明"));
	}

	@Test
	public void exitAsksThenLogsOutAndClears() throws Exception
	{
		// The temp folder is created first so the test can show that logging out deletes it.
		File temp = new File(Environment.getExternalStorageDirectory(), "jhoaMobile/temp");
		temp.mkdirs();
		MoreApp act = open();
		tap(act, "退出");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Cancelling runs the queued main-thread work and must leave the screen open.
		ShadowLooper.idleMainLooper();
		assertFalse(act.isFinishing());

		tap(act, "退出");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出登录吗？", ((TextView) dialog.findViewById(R.id.dialogtip)).getText().toString());
		// Copied into a variable that never changes, because the lambda cannot capture dialog,
		// which is assigned twice.
		AlertDialog ok = dialog;
		int[] status = exit(() -> false, () -> {
			ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		});
		// Exit code 0, the activity finishing and the temp folder gone are all checked after
		// confirming.
		assertEquals(0, status[0]);
		assertTrue(act.isFinishing());
		assertFalse(temp.exists());
	}

	@Test
	public void urgentTileOnlyForSysflag0() throws Exception
	{
		LoggedIn.as("lisi");
		MoreApp act = open();
		// For lisi the urgent tile is left out, so feedback moves into the first slot.
		assertFalse(labels(page(act, 0)).contains("急要件"));
		assertEquals("反馈意见", labels(page(act, 0)).get(0));
	}

	@Test
	public void landscapeHasPagesOfTenInFiveColumnsWithDots() throws Exception
	{
		// Landscape qualifiers change the page size that the grid is built with.
		RuntimeEnvironment.setQualifiers("+land");
		MoreApp act = open();
		assertEquals(2, FaceConversionUtil.getInstace().moresetting.size());
		assertEquals(10, page(act, 0).getAdapter().getCount());
		assertEquals(5, page(act, 0).getNumColumns());
		// 11 named tiles at 10 per page put Exit alone on page 1, followed by 9 blanks.
		assertEquals("[退出, , , , , , , , , ]", labels(page(act, 1)).toString());
		LinearLayout dots = (LinearLayout) act.findViewById(R.id.iv_image);
		// Four dots for two pages: the two in the middle are visible and the two at the ends are
		// gone.
		assertEquals(4, dots.getChildCount());
		assertEquals(View.GONE, dots.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, dots.getChildAt(1).getVisibility());
		assertEquals(View.VISIBLE, dots.getChildAt(2).getVisibility());
		assertEquals(View.GONE, dots.getChildAt(3).getVisibility());
		// 网格重排（转屏）后圆点不重复
		act.SetGridSum();
		ShadowLooper.idleMainLooper();
		assertEquals(4, dots.getChildCount());
	}

	@Test
	public void backTwiceTellsTheHubTheUserWentOfflineBeforeTheAppEnds() throws Exception
	{
		// 别的集线器测试没用过的账户：本机集线器连接新建
		String guid = LoggedIn.as("zhouba").adGuid;
		MoreApp act = open();
		int[] status = backTwice(act, guid);
		assertEquals(0, status[0]);
		// status[1] == 0: the hub no longer listed the user as online when System.exit was caught.
		assertEquals(0, status[1]);
		assertTrue(act.isFinishing());
	}
}
