/*
 * Background version check. It fetches the android version text, parses it into the static
 * versionInfo, and compares the first entry with the version written in this code, then sends
 * handler message 10, 11 or 12.
 */
package fenlerix.jhoa.utils;

import android.content.Context;
import android.os.Handler;

import fenlerix.jhoa.bean.ClientVersionInfo;
import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.factory.UpdateVersion;

/**
 * @功能描述：检测服务器上的版本，结果发给界面的 Handler：
 *        10 检测失败，11 已是最新版本，12 有新版本
 */
public class UpdateThread extends Thread
{
	/** 服务器上的版本信息 */
	public static DataSet<ClientVersionInfo> versionInfo;

	private Handler handler;
	/** -1 启动时检测，1 正式版，2 测试版，0 还原正式版 */
	private int type;

	public UpdateThread(Handler handler, Context context, int type)
	{
		this.handler = handler;
		this.type = type;
	}

	@Override
	public void run()
	{
		String strVersionInfor = UpdateVersion.getVersion("android");
		// A null, empty or "anyType" reply counts as a failed check; the comparison is
		// case-sensitive.
		if (strVersionInfor == null || strVersionInfor.equals("") || strVersionInfor.equals("anyType"))
		{
			handler.sendEmptyMessage(10);
			return;
		}
		versionInfo = UpdateVersion.parseVersion(strVersionInfor);
		if (versionInfo.size() == 0)
		{
			handler.sendEmptyMessage(10);
			return;
		}
		// Type 0 sends message 12 without comparing versions.
		if (type == 0 || IsNewVersion(versionInfo.get(0), type))
		{
			// Type 2 checks leave the global new-version flag unchanged.
			if (type != 2)
			{
				Constants.IsVerSion = true;
			}
			handler.sendEmptyMessage(12);
		}
		else
		{
			handler.sendEmptyMessage(11);
		}
	}

	/**
	 * 服务器版本与本机版本不同即为新版本（测试版比测试版本号，其余比正式版本号）
	 */
	private static boolean IsNewVersion(ClientVersionInfo info, int type)
	{
		if (type == 2)
		{
			return !"1.3.3.2".equals(info.getDebugversion());
		}
		// Any difference counts, so an older version on the server is also reported as new.
		return !"1.3.4".equals(info.getVersion());
	}
}
