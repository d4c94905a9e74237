/*
 * Keeps the group names for the local "groups" table in one shared instance. Creating it opens the
 * database and loads all names into an in-memory list. Batch inserts run in a single transaction.
 * The list is reloaded only by open() and deleteTable(), so single or batch inserts are not
 * reflected in getGroupList until one of those runs.
 */
package fenlerix.jhoa.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.GroupBean;
import fenlerix.jhoa.utils.DatabaseHelper;

/**
 * 组本地缓存Adapter
 */
public class DB_groupAdapter {
    DatabaseHelper helper;
    SQLiteDatabase db;
    Context context;

    private static DB_groupAdapter mDatabaseAdaper = null;

    private GroupBean group;
    private List<GroupBean> groupList = null;

    private DB_groupAdapter(Context context) {
        this.context = context;
        // The constructor opens the database at once, so the list is filled before getInstance
        // returns.
        open();
    }

    public static DB_groupAdapter getInstance(Context context) {
        if (mDatabaseAdaper == null) {
            mDatabaseAdaper = new DB_groupAdapter(context);
        }
        return mDatabaseAdaper;
    }

    public List<GroupBean> getGroupList() {
        return groupList;
    }

    public void open() {
        helper = new DatabaseHelper(context);
        db = helper.getWritableDatabase();
        // Reloading here means every reopen also rebuilds the cached group list.
        initGroupList();
    }

    public Cursor list() {
        return db.query("groups", new String[] { "group_name" }, null,
                null, null, null, null);
    }

    public long insert(String name) {
        ContentValues values = new ContentValues();
        values.put("group_name", name); //组名称
        return db.insert("groups", null, values);
    }

    /**
     * If any insert returns -1, the transaction is not marked successful, and endTransaction rolls
     * back the whole batch, including rows that did go in.
     */
    public boolean insert(DataSet<GroupBean> groups){
        boolean success = true;

        db.beginTransaction(); //手动设置开始事务
        for(GroupBean groupbean : groups.getList()){
            if(insert(groupbean.getName())==-1){
                success = false;
            }
        }

        if(success){
            db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
        }

        db.endTransaction(); //处理完成
        return success;
    }

    private void initGroupList()
    {
        // Same pattern as the user cache: a fresh list each load, emptied again if reading throws.
        groupList = new ArrayList<GroupBean>();
        Cursor mCursor = null;
        try{
            mCursor = list();
            if (mCursor != null && mCursor.moveToFirst()) {
                int nameColumn = mCursor.getColumnIndex("group_name");
                do {
                    group = new GroupBean();
                    String name = mCursor.getString(nameColumn);
                    group.setName(name);
                    groupList.add(group);
                } while(mCursor.moveToNext());
            }
        }
        catch(Exception e)
        {
            groupList = new ArrayList<GroupBean>();
            e.printStackTrace();
        } finally {
            if(mCursor!=null)
            {
                mCursor.close();
            }
        }
    }

    public boolean deleteTable() {
        // The handle is reopened only when it has been closed; a null handle is not checked here.
        if (!db.isOpen()) open();
        db.delete("groups",null,null);
        // Clears the cached list to match the emptied table.
        initGroupList();

        // Returns true whether or not any rows existed.
        return true;
    }

    public void close() {
        db.close();
    }


}
