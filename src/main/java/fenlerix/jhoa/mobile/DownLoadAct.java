/*
 * Base activity that downloads a URL into a directory and then either opens the file, sends it to
 * a print/share target, or just keeps it. All three public entry points go through save, which
 * returns the file or null. A non-null file is passed on as an intent through start, which reports
 * 2 when no app can handle it.
 */
package fenlerix.jhoa.mobile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import fenlerix.jhoa.factory.BaseActivity;

/**
 * @功能描述：带文件下载、打开与打印的界面基类，方法在子线程中调用
 */
public class DownLoadAct extends BaseActivity
{
	/**
	 * 创建目录
	 */
	public boolean createPath(String dirPath)
	{
		File dir = new File(dirPath);
		// True when the directory is already there or could be created, including any missing
		// parents.
		return dir.exists() || dir.mkdirs();
	}

	/**
	 * 下载并打开文件
	 * @return 1 成功，0 下载失败，2 没有能打开该文件的程序
	 */
	public int download(String url, String dirPath)
	{
		File file = save(url, dirPath, null);
		if (file == null)
		{
			return 0;
		}
		// The MIME type comes from the saved file's extension, so the name picked by save decides
		// which viewer is offered.
		return start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), mimeType(file)));
	}

	/**
	 * 下载文件并交给打印程序
	 * @return 1 成功，0 下载失败，2 没有打印程序
	 */
	public int Print(String url, String dirPath)
	{
		File file = save(url, dirPath, null);
		if (file == null)
		{
			return 0;
		}
		Intent intent = new Intent(Intent.ACTION_SEND).setType(mimeType(file));
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		return start(intent);
	}

	/**
	 * 下载网盘文件
	 * @return 1 成功，0 失败
	 */
	public int downloadDiskFile(String url, String dirPath, String fileName)
	{
		// Unlike download and Print, the caller's fileName is used as given rather than taken from
		// the response.
		return save(url, dirPath, fileName) == null ? 0 : 1;
	}

	private int start(Intent intent)
	{
		// Checks for a handler before starting, so a missing app gives 2 instead of an exception
		// from startActivity.
		if (intent.resolveActivity(getPackageManager()) == null)
		{
			return 2;
		}
		// NEW_TASK lets the viewer start in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		return 1;
	}

	private static String mimeType(File file)
	{
		String name = file.getName();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				name.substring(name.lastIndexOf('.') + 1).toLowerCase());
		return type == null ? "*/*" : type;
	}

	/**
	 * 保存到目录，文件名取自参数、Content-Disposition 或地址
	 */
	private static File save(String url, String dirPath, String fileName)
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			// Anything other than 200 (including redirects) is a failed download.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return null;
			}
			if (fileName == null)
			{
				String disposition = conn.getHeaderField("Content-Disposition");
				if (disposition != null && disposition.contains("filename="))
				{
					// Takes everything after "filename=" and strips quotes; a header of
					// attachment; filename="a%20b.doc" gives a%20b.doc, which is decoded below to
					// "a b.doc".
					fileName = disposition.substring(disposition.indexOf("filename=") + 9)
							.replace("\"", "");
				}
				else
				{
					String path = new URL(url).getPath();
					// Without the header the last path segment of the URL is used, e.g.
					// /files/x.pdf gives x.pdf.
					fileName = path.substring(path.lastIndexOf('/') + 1);
				}
				fileName = URLDecoder.decode(fileName, "UTF-8");
			}
			new File(dirPath).mkdirs();
			// Only the last segment of the name is kept, so a name such as "dir/x.doc" is written
			// as "x.doc" directly inside dirPath.
			File file = new File(dirPath, new File(fileName).getName());
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try
			{
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, len);
				}
			}
			finally
			{
				// Streams and connection are closed even if copying fails; the exception still
				// reaches the outer catch and gives null.
				out.close();
				in.close();
				conn.disconnect();
			}
			return file;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
