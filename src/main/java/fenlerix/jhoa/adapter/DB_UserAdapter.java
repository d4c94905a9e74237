/*
 * Caches users in the local SQLite table "users", with each row holding a group, a display name
 * and an id. One shared instance owns a single database handle. open() must run before list,
 * insert or initUser, because the handle stays null until then; deleteByGroup is the only method
 * that opens the handle itself. initUser reads the rows for all users or for one group and builds
 * a fresh User list, which getUserList then returns.
 */
package fenlerix.jhoa.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import fenlerix.jhoa.bean.User;
import fenlerix.jhoa.utils.DatabaseHelper;

/**
 * 用户本地缓存适配器
 */
public class DB_UserAdapter {
    DatabaseHelper helper;
    SQLiteDatabase db;
    Context context;

    /**
     * The shared instance keeps the context it was first created with; contexts passed on later
     * calls are ignored.
     */
    private static DB_UserAdapter mDatabaseAdaper = null;

    private User user;
    private List<User> userList = null;

    /**
     * Returns null until one of the initUser methods has run.
     */
    public List<User> getUserList() {
        return userList;
    }
    private DB_UserAdapter(Context context) {
        this.context = context;
    }

    public static DB_UserAdapter getInstance(Context context) {
        // The null check is not synchronized, so only calls from a single thread are sure to get
        // one instance.
        if (mDatabaseAdaper == null) {
            mDatabaseAdaper = new DB_UserAdapter(context);
        }
        return mDatabaseAdaper;
    }

    public void open() {
        // Each call builds a new helper and handle; it does not close the previous one.
        helper = new DatabaseHelper(context);
        db = helper.getWritableDatabase();
    }

    //初始化用户列表
    public void initUser(String groupname)
    {
        // A new list is made on each load, so a list fetched earlier through getUserList is not
        // changed by later loads.
        userList = new ArrayList<User>();
        Cursor mCursor=null;
        try{
            mCursor = list(groupname);

            if (mCursor != null && mCursor.moveToFirst()) {
                // Column positions are looked up once, before the loop, and reused for every row.
                int groupColumn = mCursor.getColumnIndex("user_group");
                int nameColumn = mCursor.getColumnIndex("user_name");
                int idColumn = mCursor.getColumnIndex("user_id");
                do {
                    user = new User();
                    String gname = mCursor.getString(groupColumn);
                    String username = mCursor.getString(nameColumn);
                    String userid = mCursor.getString(idColumn);
                    user.setGroupName(gname);
                    user.setDisplayName(username);
                    user.setAdGuid(userid);
                    userList.add(user);
                } while(mCursor.moveToNext());
            }
        }
        catch(Exception e)
        {
            // On any failure the list is reset to empty, so rows read before the error are
            // discarded and not partly kept.
            userList = new ArrayList<User>();
            e.printStackTrace();
        } finally {
            if(mCursor!=null)
            {
                // The cursor is closed even when reading fails; the database handle stays open.
                mCursor.close();
            }
        }
    }

    //初始化用户列表
    public void initUser()
    {
        userList = new ArrayList<User>();
        Cursor mCursor=null;
        try{
            mCursor = list();

            if (mCursor != null && mCursor.moveToFirst()) {
                int groupColumn = mCursor.getColumnIndex("user_group");
                int nameColumn = mCursor.getColumnIndex("user_name");
                int idColumn = mCursor.getColumnIndex("user_id");
                do {
                    user = new User();
                    String gname = mCursor.getString(groupColumn);
                    String username = mCursor.getString(nameColumn);
                    String userid = mCursor.getString(idColumn);
                    user.setGroupName(gname);
                    user.setDisplayName(username);
                    user.setAdGuid(userid);
                    userList.add(user);
                } while(mCursor.moveToNext());
            }
        }
        catch(Exception e)
        {
            userList = new ArrayList<User>();
            e.printStackTrace();
        } finally {
            if(mCursor!=null)
            {
                mCursor.close();
            }
        }
    }

    //查找全部
    public Cursor list() {
        // Returns an open cursor over every row; the caller must close it.
        return db.rawQuery("select * from users;"
                ,null
        );
    }

    //按组查找
    public Cursor list(String groupName) {
        // The group name is passed as a bound argument and not joined into the SQL text.
        return db.rawQuery("select * from users where user_group=?",
                new String[] { groupName });
    }


    //用户组、真名和用户ID
    public long insert(String groupname, String username,String userid) {
        ContentValues values = new ContentValues();
        values.put("user_group", groupname);
        values.put("user_name", username);
        values.put("user_id", userid);
        // SQLiteDatabase.insert returns the new row id, or -1 when the row could not be written.
        return db.insert("users",null, values);
    }

    public int deleteByGroup(String gname) {
        if (db == null || !db.isOpen()) open();
        // String.valueOf turns a null name into the text "null", so a null argument matches only
        // rows stored with that literal group.
        String[] args = { String.valueOf(gname) };
        // Returns the number of rows deleted, which is 0 when no row is in the group.
        return db.delete("users", "user_group=?", args);
    }


    public void close() {
        // After closing, callers must call open() again before querying; only deleteByGroup
        // reopens the handle by itself.
        db.close();
    }
}
