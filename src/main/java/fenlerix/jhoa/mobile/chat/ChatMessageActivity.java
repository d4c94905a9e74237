/*
 * Chat window with one colleague. On open it records the partner's guid in HubBeanUtil.nowGuid,
 * marks that conversation read, loads its history and scrolls to the last message. Sending invokes
 * "SendMessage" on the hub, adds the message to the list and stores it through SQLiteChatInfo. The
 * static instance and public list fields are how other code can reach the open window; nowGuid is
 * cleared again in onDestroy.
 */
package fenlerix.jhoa.mobile.chat;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fenlerix.jhoa.adapter.ChatMessageAdapter;
import fenlerix.jhoa.bean.RecvMessage;
import fenlerix.jhoa.mobile.R;
import fenlerix.jhoa.utils.HubBeanUtil;
import fenlerix.jhoa.utils.SQLiteChatInfo;
import fenlerix.jhoa.utils.SpUtils;

/**
 * 与一位同事的聊天窗口（extras：GUID 对方 guid，RECVNAME 对方姓名）
 */
public class ChatMessageActivity extends Activity implements View.OnClickListener {

	/**
	 * Latest instance, set in onCreate; onDestroy does not clear it.
	 */
	public static ChatMessageActivity chatMessageActivity;
	public List<RecvMessage> listdata;
	public ChatMessageAdapter chatadpater;
	public ListView listMssage;

	private String recvGuid;
	private String recvName;
	private EditText et_sendmessage;
	private ViewPager vp_contains;
	private SQLiteChatInfo sql;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatmessage);
		chatMessageActivity = this;
		recvGuid = getIntent().getStringExtra("GUID");
		recvName = getIntent().getStringExtra("RECVNAME");
		HubBeanUtil.nowGuid = recvGuid;
		((TextView) findViewById(R.id.chatPeople)).setText(recvName);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.btn_face).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		vp_contains = (ViewPager) findViewById(R.id.vp_contains);
		sql = new SQLiteChatInfo(this);
		// Marked read before loading, so the loaded history already counts as read.
		sql.UpdateReadMsg(recvGuid);
		listdata = sql.GetRecvMsg(recvGuid);
		chatadpater = new ChatMessageAdapter(this, listdata);
		listMssage = (ListView) findViewById(R.id.listview);
		listMssage.setAdapter(chatadpater);
		// Scrolls to the last row; with no messages this is -1.
		listMssage.setSelection(listMssage.getCount() - 1);
		InitFace();
	}

	/**
	 * 表情页：点表情在输入框加入表情，点删除键删掉最后一个表情或字
	 */
	private void InitFace() {
		final FaceConversionUtil face = FaceConversionUtil.getInstace();
		// Rebuilds emojiLists on the shared singleton in pages of 20 faces plus a delete key,
		// which fills 3 rows of 7 columns.
		face.getFileText(this, true, face.emojiFile, 20);
		List<View> pageViews = new ArrayList<View>();
		for (final List<ChatEmoji> page : face.emojiLists) {
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (ChatEmoji emoji : page) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("face", emoji.getId());
				data.add(item);
			}
			GridView gv = new GridView(this);
			gv.setNumColumns(7);
			gv.setAdapter(new SimpleAdapter(this, data, R.layout.item_face, new String[] { "face" }, new int[] { R.id.item_iv_face }));
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Padding cells have id 0 and no character, so tapping them matches neither
					// branch and does nothing.
					ChatEmoji emoji = page.get(position);
					String text = et_sendmessage.getText().toString();
					if (emoji.getId() == R.drawable.face_del_icon) {
						if (text.length() > 0) {
							// A trailing "]" means a face code; with "hi[x]" the cut starts at
							// index 2 and leaves "hi". Without one, or with no "[" before it, only
							// the last character is removed.
							int start = text.endsWith("]") ? text.lastIndexOf("[") : -1;
							et_sendmessage.getText().delete(start < 0 ? text.length() - 1 : start, text.length());
						}
					} else if (!TextUtils.isEmpty(emoji.getCharacter())) {
						// Appends the code as a span, so the field shows the image while its text
						// keeps the "[name]" code that is sent.
						et_sendmessage.append(face.getExpressionString(ChatMessageActivity.this, emoji.getCharacter()));
					}
				}
			});
			pageViews.add(gv);
		}
		vp_contains.setAdapter(new ViewPagerAdapter(pageViews));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.btn_face:
			vp_contains.setVisibility(vp_contains.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.btn_send:
			String content = et_sendmessage.getText().toString();
			// Only empty text is skipped; text of spaces is still sent.
			if (content.length() > 0) {
				// Sent before the local update; the message is shown and stored whatever the hub
				// returns.
				HubBeanUtil.GetHubProxy().invoke("SendMessage", recvGuid, content);
				String myName = SpUtils.getString(this, "displayName", "");
				String time = HubBeanUtil.GetSystemTime();
				RecvMessage msg = new RecvMessage();
				msg.SetConent(content);
				msg.SetMsgTime(time);
				msg.SetUserName(myName);
				msg.SetIsRootUset(false);
				listdata.add(msg);
				chatadpater.UpData(listdata);
				chatadpater.notifyDataSetChanged();
				listMssage.setSelection(listMssage.getCount() - 1);
				et_sendmessage.setText("");
				// Saved to the history table and to the conversation list, so both show the new
				// message.
				sql.InsertRecvMsg(recvGuid, myName, recvGuid, "", "0", content, "0", time);
				sql.InsertRecvList(recvGuid, recvName, content, "0");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared here so the hub code no longer sees this conversation as the one open on screen.
		HubBeanUtil.nowGuid = "";
		super.onDestroy();
	}
}
