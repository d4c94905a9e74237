/*
 * Tests VersonInfo against the versions AccountService serves. setUp logs in as lisi and marks
 * external storage mounted so a download has somewhere to be written. tearDown restores the server
 * to 1.3.4 and 1.3.3.2. The label checks show that setVersions takes the newest version first and
 * the bottom version second. The first test follows an update through the confirm dialog to the
 * install intent and the download notification. The second checks the toast shown when the server
 * no longer offers anything newer.
 */
package fenlerix.jhoa.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import fenlerix.jhoa.StandIn;
import standin.AccountService;

/** 版本信息：显示当前与服务器版本；更新下载安装包并在通知栏显示进度；没有新版本时提示 */
@RunWith(RobolectricTestRunner.class)
public class VersonInfoTest
{
	private AccountService accounts;

	@Before
	public void setUp() throws Exception
	{
		LoggedIn.as("lisi");
		accounts = StandIn.server().area(AccountService.class);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown()
	{
		accounts.setVersions("1.3.4", "1.3.3.2");
	}

	@Test
	public void updateDownloadsTheNewApkWithProgress() throws Exception
	{
		accounts.setVersions("1.3.5", "1.3.3.2");
		VersonInfo act = Robolectric.setupActivity(VersonInfo.class);
		// The update button turning visible signals that the version check has returned; the
		// labels are read only after that.
		StandIn.until(() -> act.findViewById(R.id.butGx).getVisibility() == View.VISIBLE);
		// 1.3.4 is the app's own version. It matches the value tearDown restores, under which the
		// second test expects no update.
		assertEquals("1.3.4", ((TextView) act.findViewById(R.id.currentVersion)).getText().toString());
		assertEquals("1.3.5", ((TextView) act.findViewById(R.id.newVersion)).getText().toString());
		assertEquals("1.3.3.2", ((TextView) act.findViewById(R.id.bottomVersion)).getText().toString());
		View butGx = act.findViewById(R.id.butGx);
		assertEquals(View.VISIBLE, butGx.getVisibility());

		butGx.performClick();
		StandIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// The install activity starts only after the download, so this polls with peek. peek
		// leaves the intent queued for getNextStartedActivity to take.
		StandIn.until(() -> shadowOf(act.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(act.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("金宏办公.apk", apk.getName());
		// The served body names the requested version, showing that the 1.3.5 package was the one
		// written to the file.
		assertTrue(new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("jhoa stand-in apk 1.3.5"));
		NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification can exist before its text is set, so both are awaited.
		StandIn.until(() -> shadowOf(nm).getNotification(VersonInfo.downNotiID) != null
				&& act.downloadNotification.extras.getCharSequence("android.text") != null);
		assertNotNull(shadowOf(nm).getNotification(VersonInfo.downNotiID));
		assertEquals("下载完成", act.downloadNotification.extras.getCharSequence("android.text").toString());
	}

	@Test
	public void noNewerVersionSaysSo() throws Exception
	{
		accounts.setVersions("1.3.5", "1.3.3.2");
		VersonInfo act = Robolectric.setupActivity(VersonInfo.class);
		StandIn.until(() -> act.findViewById(R.id.butGx).getVisibility() == View.VISIBLE);
		// 打开界面后服务器又回到本机版本
		accounts.setVersions("1.3.4", "1.3.3.2");
		act.findViewById(R.id.butGx).performClick();
		StandIn.until(() -> "已经是最新版本，无需下载".equals(ShadowToast.getTextOfLatestToast()));
	}
}
