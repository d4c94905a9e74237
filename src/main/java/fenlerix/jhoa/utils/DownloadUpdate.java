/*
 * Background thread that downloads an install package into a jhoaMobile folder on external storage
 * and reports whole-percent progress to the handler as message 15. It then opens the system
 * package installer on the file. Any exception sends message 14 instead and stops.
 */
package fenlerix.jhoa.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

/**
 * @功能描述：下载新版本安装包，进度发给界面的 Handler（15 进度，14 下载失败），下载完成后打开安装
 */
public class DownloadUpdate extends Thread
{
	private String apkName;
	private String url;
	private String length;
	private Context context;
	private Handler handler;

	public DownloadUpdate(String apkName, String url, String length, Context context, Handler handler)
	{
		this.apkName = apkName;
		this.url = url;
		this.length = length;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run()
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			InputStream in = conn.getInputStream();
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/jhoaMobile");
			dir.mkdirs();
			File file = new File(dir, apkName);
			FileOutputStream out = new FileOutputStream(file);
			try
			{
				// The expected size comes from the caller as text, not from the response. Text
				// that does not parse, or a total of 0, throws and ends as message 14.
				long total = Long.parseLong(length);
				long count = 0;
				int progress = -1;
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, len);
					count += len;
					// For example, 4096000 of 8192000 bytes gives 50. A value is sent only when it
					// changes and stays below 100, so 100 is sent exactly once, after the loop.
					int value = (int) (count * 100 / total);
					if (value != progress && value < 100)
					{
						progress = value;
						SendProgress(progress);
					}
				}
			}
			finally
			{
				// Runs even when reading fails, so the streams and connection are closed before
				// the exception reaches the outer catch.
				out.close();
				in.close();
				conn.disconnect();
			}
			SendProgress(100);
			// 安装
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// Required for starting an activity from a context that may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			handler.sendEmptyMessage(14);
		}
	}

	private void SendProgress(int progressValue)
	{
		Message msg = new Message();
		msg.what = 15;
		Bundle data = new Bundle();
		data.putInt("progressValue", progressValue);
		data.putString("apkName", apkName);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
