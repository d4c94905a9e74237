/*
 * Chat storage in two tables. recvmsg keeps every message in insertion order, and recvlist keeps
 * one row per conversation partner holding the latest text and a read flag. Reads and writes are
 * keyed on the partner's guid, so a conversation's messages and its list row share that value, and
 * a delete removes both.
 */
package fenlerix.jhoa.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import fenlerix.jhoa.bean.RecvMessage;

/**
 * @功能描述：聊天记录（recvmsg）与会话列表（recvlist），按会话对方的 guid 存取
 */
public class SQLiteChatInfo extends SQLiteOpenHelper
{
	public SQLiteChatInfo(Context context)
	{
		super(context, "jhoachat.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("create table recvmsg (id integer primary key autoincrement, userguid text, username text, toguid text, groupguid text, isroot text, message text, status text, msgtime text)");
		// The unique userguid lets the replace statement in InsertRecvList swap out a partner's
		// old row.
		db.execSQL("create table recvlist (id integer primary key autoincrement, userguid text unique, username text, message text, status text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/**
	 * 保存一条消息：userGuid 会话对方，userName 发送人，isRoot "1" 收到的 / "0" 自己发的
	 */
	public void InsertRecvMsg(String userGuid, String userName, String toGuid, String groupGuid, String isRoot, String message, String status, String msgTime)
	{
		getWritableDatabase().execSQL("insert into recvmsg (userguid, username, toguid, groupguid, isroot, message, status, msgtime) values (?,?,?,?,?,?,?,?)",
				new Object[] { userGuid, userName, toGuid, groupGuid, isRoot, message, status, msgTime });
	}

	/**
	 * 更新会话列表：每个对方一行，最后的消息排在最后；status "1" 未读
	 */
	public void InsertRecvList(String userGuid, String userName, String message, String status)
	{
		// Replace deletes the conflicting row and inserts a new one with a fresh autoincrement id,
		// which moves the partner to the end of the id order. For example, rows A(1) and B(2)
		// become B(2) and A(3) after a new message from A.
		getWritableDatabase().execSQL("replace into recvlist (userguid, username, message, status) values (?,?,?,?)",
				new Object[] { userGuid, userName, message, status });
	}

	/**
	 * 会话列表，从旧到新
	 */
	public List<RecvMessage> GetChatMsg()
	{
		List<RecvMessage> list = new ArrayList<RecvMessage>();
		// Ordering by id puts the least recently updated conversation first and the newest last.
		Cursor cursor = getReadableDatabase().rawQuery("select userguid, username, message, status from recvlist order by id", null);
		while (cursor.moveToNext())
		{
			RecvMessage msg = new RecvMessage();
			msg.SetRecvUserGuid(cursor.getString(0));
			msg.SetUserName(cursor.getString(1));
			msg.SetConent(cursor.getString(2));
			msg.SetStatus(cursor.getString(3));
			list.add(msg);
		}
		cursor.close();
		return list;
	}

	/**
	 * 与某人的聊天记录，从旧到新
	 */
	public List<RecvMessage> GetRecvMsg(String userGuid)
	{
		List<RecvMessage> list = new ArrayList<RecvMessage>();
		Cursor cursor = getReadableDatabase().rawQuery("select username, message, msgtime, isroot from recvmsg where userguid = ? order by id", new String[] { userGuid });
		while (cursor.moveToNext())
		{
			RecvMessage msg = new RecvMessage();
			msg.SetRecvUserGuid(userGuid);
			msg.SetUserName(cursor.getString(0));
			msg.SetConent(cursor.getString(1));
			msg.SetMsgTime(cursor.getString(2));
			// The flag is stored as text, and only "1" becomes true; "0" or null becomes false.
			msg.SetIsRootUset("1".equals(cursor.getString(3)));
			list.add(msg);
		}
		cursor.close();
		return list;
	}

	/**
	 * 会话已读
	 */
	public void UpdateReadMsg(String userGuid)
	{
		// Status is a text column, so '0' is written as a string literal.
		getWritableDatabase().execSQL("update recvlist set status = '0' where userguid = ?", new Object[] { userGuid });
	}

	/**
	 * 删除与某人的会话及聊天记录
	 */
	public void DelReadMsg(String userGuid)
	{
		// The two deletes run as separate statements, removing the list row first and then the
		// messages.
		getWritableDatabase().execSQL("delete from recvlist where userguid = ?", new Object[] { userGuid });
		getWritableDatabase().execSQL("delete from recvmsg where userguid = ?", new Object[] { userGuid });
	}
}
