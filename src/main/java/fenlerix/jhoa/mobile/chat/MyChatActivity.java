/*
 * Shows the stored conversation list, read through SQLiteChatInfo, with FriendMsg displaying it
 * newest first. The list, adapter and database helper are public, and the running instance is
 * published in the static chatActivity field. Other code can therefore post message 1 to handler
 * or call UpdataSql to reload from the database. Tapping a row opens ChatMessageActivity for that
 * conversation. Long-pressing a row asks for confirmation, then removes the entry from both the
 * list and the database.
 */
package fenlerix.jhoa.mobile.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import fenlerix.jhoa.bean.RecvMessage;
import fenlerix.jhoa.mobile.R;
import fenlerix.jhoa.utils.SQLiteChatInfo;

public class MyChatActivity extends Activity{

 private ListView listview_chatMsg;
 public SQLiteChatInfo sql;
 public List<RecvMessage> listRevMsg;
 public FriendMsg adapter;
 
 /**
  * Set in InitView and cleared in onDestroy only if it still refers to this instance, so
  * destroying an older instance does not clear a newer one.
  */
 public static MyChatActivity chatActivity;

 public Handler handler = new Handler() {

  public void handleMessage(Message msg) {
   switch (msg.what) {

   case 1:
    listRevMsg = sql.GetChatMsg();
    adapter.UpData(listRevMsg);
    adapter.notifyDataSetChanged();
    // Position 0 is the newest entry because FriendMsg reverses the order.
    listview_chatMsg.setSelection(0);
    break;
   }
   super.handleMessage(msg);

  }

 };
 
 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_mychat);
  InitView();
 }

 @Override
 protected void onDestroy() {
  if (chatActivity == this) {
   chatActivity = null;
  }
  super.onDestroy();
 }

 private void InitView() {
  listRevMsg = new ArrayList<RecvMessage>();
  sql = new SQLiteChatInfo(this);
  listRevMsg = sql.GetChatMsg();
  adapter = new FriendMsg(listRevMsg, this);
  chatActivity = this;
  listview_chatMsg = (ListView)findViewById(R.id.chatmsglist);
  listview_chatMsg.setAdapter(adapter);
  listview_chatMsg.setOnItemClickListener(onitemClick);
  listview_chatMsg.setOnItemLongClickListener(onItemLongListener);
 }

 /**
  * When the current list is empty, a fresh adapter is created and attached; otherwise the existing
  * adapter is given the reloaded list.
  */
 public void UpdataSql() {
    if(listRevMsg.size()<=0)
    {
     listRevMsg = sql.GetChatMsg();
     adapter = new FriendMsg(listRevMsg,this);
     listview_chatMsg.setAdapter(adapter);
   }else
   {
    listRevMsg = sql.GetChatMsg();
    adapter.UpData(listRevMsg);
    adapter.notifyDataSetChanged();
   }
 }
 
 /**
  * 单击进入聊天窗口
  */
 private AdapterView.OnItemClickListener onitemClick = new AdapterView.OnItemClickListener(){

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int postion,
    long id) {
   Intent intent = new Intent(MyChatActivity.this, ChatMessageActivity.class);
   // The position is reversed to match FriendMsg. With 3 entries, position 0 reads index 2.
   intent.putExtra("GUID", listRevMsg.get(listRevMsg.size() - (postion + 1)).GetRecvUserGuid());
   intent.putExtra("RECVNAME", listRevMsg.get(listRevMsg.size() - (postion + 1)).GetUserName());
   startActivity(intent);
  }
  
 };
 
 private AdapterView.OnItemLongClickListener onItemLongListener = new AdapterView.OnItemLongClickListener(){

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view,
    final int postion, long id) {
   LayoutInflater inflater = getLayoutInflater();
   View layout = inflater.inflate(R.layout.activity_dialog, (ViewGroup)findViewById(R.id.dialog));
   ((TextView)layout.findViewById(R.id.dialogtitle)).setText("删除聊天信息");
   ((TextView)layout.findViewById(R.id.dialogtip)).setText("你确定删除");
   AlertDialog alertDialog = new AlertDialog.Builder(MyChatActivity.this).setPositiveButton("确定", new DialogInterface.OnClickListener() {

    @Override
    public void onClick(DialogInterface dialog, int which) {
     // The GUID is read before the removal, because removing the entry shifts this index onto a
     // different entry.
     String guid = listRevMsg.get(listRevMsg.size() - (postion + 1)).GetRecvUserGuid();
     listRevMsg.remove(listRevMsg.size() - (postion + 1));
     adapter.UpData(listRevMsg);
     adapter.notifyDataSetChanged();
     sql.DelReadMsg(guid);
    }
   }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
     dialog.dismiss();
    }
   }).create();
   alertDialog.setView(layout, -1, -1, -1, -1);
   alertDialog.show();
   // Returning true consumes the long press.
   return true;
  }
 };
}
