/*
 * Adapts a list of received chat messages for a ListView and shows them in reverse order, so the
 * last list entry appears at position 0. Each row shows the sender name and the content, and shows
 * the marker image only when the message status is "1".
 */
package fenlerix.jhoa.mobile.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import fenlerix.jhoa.bean.RecvMessage;
import fenlerix.jhoa.mobile.R;

public class FriendMsg extends BaseAdapter {

 private List<RecvMessage> mdata = null;
 private Context mcontext = null;

 public FriendMsg(List<RecvMessage> data, Context context)
 {
  this.mdata = data;
  this.mcontext = context;
 }

 /**
  * Replaces the list reference rather than copying its contents, then asks the attached views to
  * redraw.
  */
 public void UpData(List<RecvMessage> data)
 {
  this.mdata = data;
  FriendMsg.this.notifyDataSetChanged();
 } 

 @Override
 public int getCount() {
  return mdata.size();
 }

 @Override
 public Object getItem(int postion) {
  // Maps a position to the reversed index. With 5 messages, position 0 returns index 4 and
  // position 4 returns index 0.
  return mdata.get(mdata.size() - (postion + 1));
 }

 @Override
 public long getItemId(int postion) {
  return postion;
 }


 // Items are shown newest first, so the list is read from the end
 @Override
 public View getView(int postion, View convertView, ViewGroup parent) {
  // A new row is inflated on every call; convertView is not reused.
  View view = LayoutInflater.from(mcontext).inflate(R.layout.chatmsgadapter, null);
  TextView sendUserName = (TextView)view.findViewById(R.id.sendusername);
  TextView newContent = (TextView)view.findViewById(R.id.contentMsg);
  ImageView imageNew = (ImageView)view.findViewById(R.id.imageNew);
  sendUserName.setText(mdata.get(mdata.size() - (postion + 1)).GetUserName());
  newContent.setText(mdata.get(mdata.size() - (postion + 1)).GetConent());
  if(mdata.get(mdata.size() - (postion + 1)).GetStatus().equals("1"))
  {
   imageNew.setVisibility(View.VISIBLE);
  }
  else
  {
   imageNew.setVisibility(View.GONE);
  }
  return view;

 }
}
