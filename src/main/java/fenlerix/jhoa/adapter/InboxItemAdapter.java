/*
 * Shows inbox mail (邮件) rows from a DataSet. Each row holds the sender, the subject and the send
 * date cut to year-month-day. Unlike the to-do list, every row uses the same colours and has no
 * action button. Rows change only through append, clear and remove.
 */
package fenlerix.jhoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.InboxItem;
import fenlerix.jhoa.mobile.R;

public class InboxItemAdapter extends BaseAdapter {

	private Context context = null;
	/**
	* 邮件集合
	*/
	private DataSet<InboxItem> dataSet = new DataSet<InboxItem>();

	public InboxItemAdapter(Context context) {
		super();
		// A null context is rejected up front; getView relies on it for every inflation.
		if (context == null) throw new NullPointerException();
		this.context = context;
	}

	public InboxItemAdapter(Context context, DataSet<InboxItem> dataSet) {
		super();
		if (context == null) throw new NullPointerException();
		// The caller's DataSet is kept by reference, so changes made through this adapter are
		// visible to that caller.
		this.dataSet = dataSet;
		this.context = context;
	}

	/**
	* 数据的长度
	*/
	@Override
	public int getCount() {
		return dataSet.size();
	}
	/**
	* 获取一行
	*/
	@Override
	public InboxItem getItem(int position) {
		return dataSet.get(position);
	}


	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids shift after a remove.
		return position;
	}
	/**
	* 创建每一行的Item
	*/


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InboxItem inboxItem = dataSet.get(position);
		
		// Every call inflates a fresh row and does not use convertView.
		View view = LayoutInflater.from(context).inflate(R.layout.activity_inboxitem_item, null);
		TextView textSender = (TextView) view.findViewById(R.id.inboxitem_title);
		textSender.setText(inboxItem.getSendperson()); //发送人
		TextView textContent = (TextView) view.findViewById(R.id.inboxitem_content);
		textContent.setText(inboxItem.getTitle()); //邮件标题
		TextView textTime = (TextView) view.findViewById(R.id.inboxitem_timeout);
		String sendDate	= inboxItem.getSenddate();
		// Only values longer than 10 characters are reparsed with the year-month-day pattern,
		// which drops any time part. Null, empty or shorter strings are shown unchanged.
		if(null != sendDate && !sendDate.equals("") && sendDate.length()>10) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			ParsePosition pos = new ParsePosition(0);
			Date strtodate = formatter.parse(sendDate, pos);
			textTime.setText(formatter.format(strtodate));
		}
		else {
			textTime.setText(sendDate);
		}
		// No read or unread state is checked, so every row gets the same black title and grey
		// sender and time.
		textContent.setTextColor(android.graphics.Color.BLACK);
		textSender.setTextColor(android.graphics.Color.GRAY);
		textTime.setTextColor(android.graphics.Color.GRAY);
		
		return view;
	}

	/**
	* 追加数据到集合中
	*/
	public void append(DataSet<InboxItem> append) {
		// The rows are added in place without a change notification; the caller must refresh the
		// list afterwards.
		this.dataSet.append(append);
	}

	public void clear() {
		this.dataSet.clear();
	}

	public InboxItem remove(int location) {
		// Returns the removed mail item; later rows move up one position.
		return this.dataSet.remove(location);
	}
}
