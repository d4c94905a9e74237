/*
 * Creates the local cache database with a users table and a groups table, both with plain text
 * columns. The upgrade hook does nothing.
 */
package fenlerix.jhoa.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @功能描述：本地缓存数据库（用户、群组）
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	private static final String DB_NAME = "jhoa.db";
	/**
	 * Raising this version triggers onUpgrade, which leaves the existing tables as they are.
	 */
	private static final int VERSION = 1;

	public DatabaseHelper(Context context)
	{
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("create table users(user_group TEXT, user_name TEXT, user_id TEXT)");
		db.execSQL("create table groups(group_name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
