package fenlerix.jhoa;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import fenlerix.jhoa.utils.Constants;
import standin.StandInServer;

/**
 * 测试用：在测试 JVM 中启动一次替身服务器，把 Constants 的服务器地址指向它；
 * 并提供等待子线程结果的 until。须在应用代码读取 Constants 之前调用 server()。
 */
public class StandIn
{
	private static StandInServer server;

	public static synchronized StandInServer server() throws Exception
	{
		if (server == null)
		{
			// Port 0 lets the system pick a free port. Every host setting below points at this one
			// server.
			server = StandInServer.start(0);
			String host = "127.0.0.1:" + server.getPort();
			System.setProperty("jhoa.host.mobile", host);
			System.setProperty("jhoa.host.ad", host);
			System.setProperty("jhoa.host.push", host);
			// 与登录后相同的两个服务地址（UserFactory 等在类加载时记下它们）
			Constants.WEB_LOGINSERVICE_URL = "http://" + host + "/adperson/WebService/ADWebService.asmx";
			Constants.WEB_SERVICE_URL = server.getBase() + "/WebService/mobileInfoService.asmx";
		}
		return server;
	}

	/** 反复处理主线程消息，直到条件成立（最多 15 秒） */
	public static void until(BooleanSupplier done) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 15000;
		while (true)
		{
			// Results posted to the main thread arrive only when its looper is idled here.
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean())
			{
				return;
			}
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out");
			}
			// A short sleep keeps the poll from spinning while worker threads finish.
			Thread.sleep(20);
		}
	}
}
