/*
 * Reads the saved theme style id, stored as a string, and falls back to the default app theme.
 */
package fenlerix.jhoa.utils;

import android.content.Context;

import fenlerix.jhoa.mobile.R;

/**
 * @功能描述：个性设置（主题）
 */
public class PreferenceHelper
{
	/** 主题的 SpUtils 键，值为主题样式的资源 id */
	public static final String THEME = "theme";

	public static int getTheme(Context context)
	{
		// A stored value that is not an integer throws NumberFormatException.
		return Integer.parseInt(SpUtils.getString(context, THEME,
				String.valueOf(R.style.AppTheme_Default)));
	}
}
