/*
 * Converts between dp and pixels using the display density, rounding by adding 0.5 before
 * truncating. Also reads the telephony device id.
 */
package fenlerix.jhoa.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * @功能描述：尺寸换算与设备号
 */
public class DensityUtil
{
	public static int dip2px(Context context, float dpValue)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		// For example, 10dp at density 1.5 gives 15 + 0.5 = 15.5, which truncates to 15.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static String getIMEI(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
