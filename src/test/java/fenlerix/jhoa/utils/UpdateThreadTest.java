/*
 * Robolectric tests that run UpdateThread with a type argument and return the what of the first
 * message it posts to a main-looper handler. AccountService.setVersions sets the server's release
 * and test versions, and tearDown restores them to 1.3.4 and 1.3.3.2. With equal versions every
 * type gives 11 except 0, which gives 12; a new release changes only type -1, a new test build
 * only type 2. Only the type -1 check sets the static Constants.IsVerSion, so setUp and tearDown
 * clear it.
 */
package fenlerix.jhoa.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import fenlerix.jhoa.StandIn;
import standin.AccountService;

/** 版本比较：服务器版本与本机（正式版 1.3.4，测试版 1.3.3.2）不同即有新版本 */
@RunWith(RobolectricTestRunner.class)
public class UpdateThreadTest
{
	private AccountService accounts;
	/**
	 * Filled on the main looper by the handler; check() clears it before each run and reads only
	 * its first entry.
	 */
	private final List<Integer> whats = new ArrayList<Integer>();
	private final Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			whats.add(msg.what);
		}
	};

	@Before
	public void setUp() throws Exception
	{
		accounts = StandIn.server().area(AccountService.class);
		Constants.IsVerSion = false;
	}

	@After
	public void tearDown()
	{
		accounts.setVersions("1.3.4", "1.3.3.2");
		Constants.IsVerSion = false;
	}

	private int check(int type) throws Exception
	{
		whats.clear();
		new UpdateThread(handler, RuntimeEnvironment.getApplication(), type).start();
		// The thread runs asynchronously, so this waits until its first message has been handled.
		StandIn.until(() -> !whats.isEmpty());
		return whats.get(0);
	}

	@Test
	public void sameVersionsAreUpToDateExceptRestore() throws Exception
	{
		assertEquals(11, check(-1));
		assertEquals(11, check(1));
		assertEquals(11, check(2));
		assertEquals(12, check(0));
		// versionInfo is static and keeps the server's release version from the last check.
		assertEquals("1.3.4", UpdateThread.versionInfo.get(0).getVersion());
	}

	@Test
	public void otherReleaseIsNewAndMarked() throws Exception
	{
		accounts.setVersions("1.3.5", "1.3.3.2");
		assertEquals(11, check(2));
		assertFalse(Constants.IsVerSion);
		// The changed release gives 12 only for type -1, which also sets IsVerSion; type 2 still
		// reports 11.
		assertEquals(12, check(-1));
		assertTrue(Constants.IsVerSion);
	}

	@Test
	public void otherTestBuildIsNewOnlyForTheTestChannel() throws Exception
	{
		accounts.setVersions("1.3.4", "1.3.3.3");
		// A changed test build gives 12 for type 2 only, and does not set IsVerSion.
		assertEquals(11, check(1));
		assertEquals(12, check(2));
		assertFalse(Constants.IsVerSion);
	}
}
