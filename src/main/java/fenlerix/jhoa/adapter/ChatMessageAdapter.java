/*
 * Binds a list of RecvMessage chat entries to a ListView. Rows from the root user use the left
 * layout, and all other rows use the right layout. getViewTypeCount and getItemViewType report
 * this split so that the list only recycles a row view into a row of the same side. getView reuses
 * the ViewHolder stored in the view's tag. It then shows either a network image or text with
 * expressions converted by FaceConversionUtil.
 */
package fenlerix.jhoa.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

import fenlerix.jhoa.bean.RecvMessage;
import fenlerix.jhoa.mobile.R;
import fenlerix.jhoa.mobile.chat.FaceConversionUtil;

public class ChatMessageAdapter extends BaseAdapter {
	/**
	 * COM rows are those where GetIsRootUset is true (left layout), and TO rows are the rest
	 * (right layout). The values 0 and 1 must stay below getViewTypeCount.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	private Context mcontext;

	/**
	 * Holds the caller's list reference, so changes the caller makes to that list show up on the
	 * next getView.
	 */
	private List<RecvMessage> listdata;
	private LayoutInflater mInflater;

	public ChatMessageAdapter(Context context,
			List<RecvMessage> list) {

		listdata = list;
		mcontext = context;
		mInflater = LayoutInflater.from(mcontext);
	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int postion) {
		return listdata.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		// The id is just the position, so it does not follow a message if the list is reordered.
		return postion;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the number of IMsgViewType constants, because the ListView keeps one recycle
		// pool per type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		RecvMessage entity =  listdata.get(position);
		return entity.GetIsRootUset()?IMsgViewType.IMVT_COM_MSG:IMsgViewType.IMVT_TO_MSG;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		boolean isComMsg = listdata.get(postion).GetIsRootUset();

		// A recycled convertView already has the right layout, because getItemViewType keeps the
		// two sides in separate pools.
		if (convertView == null) {
			if(listdata.get(postion).GetIsRootUset())
			{
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
			}
			else
			{
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
			}
			viewHolder = new ViewHolder();
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			viewHolder.imageContent = (ImageView) convertView.findViewById(R.id.tv_imagecontent);
			viewHolder.isComMsg = isComMsg;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The time label shows only on positions 0, 3, 6 and so on. The GONE branch is needed
		// because a recycled view may still show a time from an earlier row.
		if (postion % 3 == 0) {
			viewHolder.tvSendTime.setVisibility(View.VISIBLE);
			viewHolder.tvSendTime.setText(listdata.get(postion).GetMsgTime());
		} else {
			viewHolder.tvSendTime.setVisibility(View.GONE);
		}
		viewHolder.tvUserName.setText(listdata.get(postion).GetUserName());
		String contentMsg = listdata.get(postion).GetConent();
		if(contentMsg.contains("http://") && (contentMsg.contains(".jpeg") || contentMsg.contains(".jpg") || contentMsg.contains(".png"))) {
			viewHolder.tvContent.setVisibility(View.GONE);
			// A new BitmapUtils is created every time an image row is bound.
			BitmapUtils bitmapUtils = new BitmapUtils(mcontext);
			// 加载一张网络图片
			bitmapUtils.display(viewHolder.imageContent, contentMsg);
			viewHolder.imageContent.setVisibility(View.VISIBLE);
		} else {
			try {
				// Hides any image left over from a recycled image row.
				viewHolder.imageContent.setVisibility(View.GONE);
				SpannableString spannableString = FaceConversionUtil.getInstace()
						.getExpressionString(mcontext, contentMsg);
				viewHolder.tvContent.setText(spannableString);
				viewHolder.tvContent.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				// If conversion throws, the row is still returned with whatever the text view held
				// before.
				e.printStackTrace();
			}
		}

		return convertView;
	}
    //更新数据
	public void UpData(List<RecvMessage> list)
	{
		// Only swaps the reference; rows redraw from the new list the next time the ListView asks
		// for them.
		listdata = list;
	}
	
	/**
	 * Holds the looked-up child views, so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {

		public TextView tvSendTime;
		public TextView tvUserName;
		public TextView tvContent;
		public ImageView imageContent;
		public boolean isComMsg = true;
	}

}
