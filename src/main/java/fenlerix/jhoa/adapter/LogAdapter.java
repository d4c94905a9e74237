/*
 * Binds a DataSet of Log entries to a ListView, showing each entry's client IP and logon time in
 * black. The adapter starts with an empty DataSet or with the caller's own DataSet. append, clear
 * and remove change that DataSet directly, and the list sees the changes when it next reads the
 * rows.
 */
package fenlerix.jhoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.Log;
import fenlerix.jhoa.mobile.R;

public class LogAdapter extends BaseAdapter {

	private Context context = null;
	/**
	* 日志集合
	*/
	private DataSet<Log> dataSet = new DataSet<Log>();

	public LogAdapter(Context context) {
		super();
		// Fails at construction, so getView never runs with a null context.
		if (context == null) throw new NullPointerException();
		this.context = context;
	}

	public LogAdapter(Context context, DataSet<Log> dataSet) {
		super();
		if (context == null) throw new NullPointerException();
		// Replaces the default empty set with the caller's DataSet, not a copy, so changes made
		// through either side are shared.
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
	public Log getItem(int position) {
		return dataSet.get(position);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	* 创建每一行的Item
	*/


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log log = dataSet.get(position);
		

		// Inflates a new row on every call and ignores convertView, so rows are never recycled.
		View view = LayoutInflater.from(context).inflate(R.layout.activity_logitem, null);
		TextView clientIp = (TextView) view.findViewById(R.id.clientIp);
		TextView logontime = (TextView) view.findViewById(R.id.logontime);
		clientIp.setText(log.getClientip());
		logontime.setText(log.getLogontime());
		clientIp.setTextColor(android.graphics.Color.BLACK);
		logontime.setTextColor(android.graphics.Color.BLACK);
		
		return view;
	}

	/**
	* 追加数据到日志集合中
	*/
	public void append(DataSet<Log> append) {
		// Adds the given entries to the current set. The visible list changes only once the
		// adapter's data is read again.
		this.dataSet.append(append);
	}

	public void clear() {
		this.dataSet.clear();
	}

	public Log remove(int location) {
		return this.dataSet.remove(location);
	}
}
