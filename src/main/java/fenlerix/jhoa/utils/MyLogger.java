/*
 * Single shared logger that writes debug and warning messages under one fixed tag through
 * Android's Log.
 */
package fenlerix.jhoa.utils;

import android.util.Log;

/**
 * @功能描述：日志
 */
public class MyLogger
{
	private static final String TAG = "jhoa";
	private static MyLogger logger = new MyLogger();

	public static MyLogger wLog()
	{
		return logger;
	}

	public void d(String msg)
	{
		Log.d(TAG, msg);
	}

	public void w(String msg)
	{
		Log.w(TAG, msg);
	}
}
