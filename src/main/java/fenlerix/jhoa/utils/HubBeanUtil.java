/*
 * Holds one SignalR hub connection for the logged-in user, plus chat state shared by screens.
 * GetHubConnection compares the stored adGuid with the guid the connection was built for. If they
 * differ, or no connection exists, it stops the old connection, then builds, proxies and starts a
 * new one. GetHubProxy goes through it, so the proxy matches the current user.
 */
package fenlerix.jhoa.utils;

import android.app.NotificationManager;
import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

/**
 * @功能描述：在线交流的集线器连接（当前登录用户）与聊天状态
 */
public class HubBeanUtil
{
	/** 正在聊天的对方 guid */
	public static String nowGuid = "";
	/** 在线交流页面是否打开 */
	public static boolean isChatmsg = false;
	/** 聊天消息通知 */
	public static NotificationManager mNotificationManager;

	private static HubConnection hubConnection;
	private static HubProxy hubProxy;
	private static String hubUserGuid;

	/**
	 * 当前登录用户的集线器连接，首次（或换了用户）时建立并启动
	 */
	public static synchronized HubConnection GetHubConnection()
	{
		Context context = MyApp.getInstance();
		String userGuid = SpUtils.getString(context, "adGuid", "");
		// For example, after logging out and in as another user, the guid differs and the old
		// connection is stopped before a new one is built.
		if (hubConnection == null || !userGuid.equals(hubUserGuid))
		{
			if (hubConnection != null)
			{
				hubConnection.stop();
			}
			// If encoding fails, the query stays empty and the connection is still created.
			String query = "";
			try
			{
				query = "userName=" + URLEncoder.encode(SpUtils.getString(context, "displayName", ""), "UTF-8")
						+ "&userGuid=" + URLEncoder.encode(userGuid, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			hubConnection = new HubConnection("http://" + Constants.HOST_PUSH + "/SignalRNew", query, true, new Logger()
			{
				@Override
				public void log(String message, LogLevel level)
				{
					MyLogger.wLog().d(message);
				}
			});
			hubProxy = hubConnection.createHubProxy("TestHub");
			hubUserGuid = userGuid;
			hubConnection.start();
		}
		return hubConnection;
	}

	public static HubProxy GetHubProxy()
	{
		GetHubConnection();
		return hubProxy;
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String GetSystemTime()
	{
		// A new formatter is created for each call, using the default locale and time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 清除聊天消息通知
	 */
	public static void DisNotificationManager()
	{
		if (mNotificationManager != null)
		{
			mNotificationManager.cancelAll();
		}
	}

	/**
	 * 去掉空格、回车、换行、制表符
	 */
	public static String replaceBlank(String str)
	{
		String dest = "";
		if (str != null)
		{
			// Because \s* can match an empty string, replaceAll removes every whitespace run; \s
			// already covers tab, carriage return and newline.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}
}
