/*
 * Fills a list view with to-do (待办) rows held in a DataSet. Each row shows the sender, title and
 * send date, a flag for pinned items, colours that depend on the unread marker, and a confirm
 * button for items that need a reply. Pressing that button does not act locally: it posts a
 * message carrying the item's file id to the handler of the static DBJActivity instance. Callers
 * change the rows through append, clear and remove.
 */
package fenlerix.jhoa.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import fenlerix.jhoa.bean.DBJ;
import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.mobile.DBJActivity;
import fenlerix.jhoa.mobile.R;

public class DBJAdapter extends BaseAdapter {

	private Context context = null;
	/**
	* 待办集合
	*/
	private DataSet<DBJ> dataSet = new DataSet<DBJ>();

	public DBJAdapter(Context context) {
		super();
		// A missing context is refused at construction, since every getView call inflates through
		// it.
		if (context == null) throw new NullPointerException();
		this.context = context;
	}

	public DBJAdapter(Context context, DataSet<DBJ> dataSet) {
		super();
		if (context == null) throw new NullPointerException();
		// The given DataSet is used directly, so later append, clear or remove calls change the
		// caller's collection too.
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
	public DBJ getItem(int position) {
		return dataSet.get(position);
	}


	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it changes when rows are removed or cleared.
		return position;
	}
	/**
	* 创建每一行的Item
	*/

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DBJ dbj = dataSet.get(position);
		String isNew = dbj.getIsNew();

		// Each call inflates a new row; convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.activity_dbj_item, null);
		ImageView imgHongQi = (ImageView) view.findViewById(R.id.imgHongQI);
		// The flag image is made visible only for the value "1"; for any other value it keeps the
		// visibility set in the layout.
		if(dbj.getIstop().equals("1"))
		{
			imgHongQi.setVisibility(View.VISIBLE);
		}
		TextView textSender = (TextView) view.findViewById(R.id.dbj_title);
		textSender.setText(dbj.getSendPerson()); //发送人
		TextView textContent = (TextView) view.findViewById(R.id.dbj_content);
		textContent.setText(dbj.getTitle()); //待办标题

        //发送时间
		TextView textTime = (TextView) view.findViewById(R.id.dbj_timeout);
		String sendDate	= dbj.getSendDate();
		// A value longer than 10 characters is parsed as year-month-day from its start and
		// formatted again, so a trailing time part is dropped. Null, empty or short values are
		// shown unchanged.
		if(null!=sendDate && !sendDate.equals("") && sendDate.length()>10) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			ParsePosition pos = new ParsePosition(0);
			Date strtodate = formatter.parse(sendDate, pos);
			textTime.setText(formatter.format(strtodate));
		}
		else {
			textTime.setText(sendDate);
		}

		// The constant is compared first, so a null marker counts as not new. Only the title
		// colour changes; sender and time stay grey in both branches.
		if("1".equals(isNew))
		{
			textContent.setTextColor(android.graphics.Color.RED);
			textSender.setTextColor(android.graphics.Color.GRAY);
			textTime.setTextColor(android.graphics.Color.GRAY);
		}
		else
		{
			textContent.setTextColor(android.graphics.Color.BLACK);
			textSender.setTextColor(android.graphics.Color.GRAY);
			textTime.setTextColor(android.graphics.Color.GRAY);
		}

		Button okbutton = (Button) view.findViewById(R.id.okButton);

		//需要回复时才显示确认按钮
		if(dbj.getIsreply().equals("1"))
		{
			// The button appears only when the reply marker is "1"; otherwise it keeps the
			// layout's visibility, but the listener below is still attached.
			okbutton.setVisibility(View.VISIBLE);
		}
		okbutton.setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											// Message code 11 with the file id as obj is what the
											// activity's handler receives for a confirm press.
											Message msg = new Message();
											msg.obj	= dbj.getFileguid();
											msg.what = 11;
											DBJActivity.dBJActivity_EntityActivity.handler.sendMessage(msg);
										}
									}
		);

		return view;
	}

	/**
	* 追加数据到待办集合中
	*/
	public void append(DataSet<DBJ> append) {
		// This changes the list in place and sends no change notification, so the caller must
		// refresh the view.
		dataSet.append(append);
	}

	public void clear() {
		dataSet.clear();
	}

	public DBJ remove(int location) {
		// Returns the removed row; the positions of later rows shift down by one.
		return dataSet.remove(location);
	}
}
