/*
 * Reads and writes string values in one private preferences file. Writes use commit, which saves
 * synchronously before returning.
 */
package fenlerix.jhoa.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @功能描述：SharedPreferences 存取
 */
public class SpUtils
{
	private static final String NAME = "jhoa";

	public static String getString(Context context, String key, String defValue)
	{
		return sp(context).getString(key, defValue);
	}

	public static void setString(Context context, String key, String value)
	{
		sp(context).edit().putString(key, value).commit();
	}

	private static SharedPreferences sp(Context context)
	{
		// Each call looks up the same preferences file by name.
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
