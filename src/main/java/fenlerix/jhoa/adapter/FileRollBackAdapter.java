/*
 * Builds list rows for a document's delivery receipts. Each row shows one recipient's name and a
 * bracketed status label taken from a code in the DataSet. The data is changed only through
 * append, clear and remove.
 */
package fenlerix.jhoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.FileRollBack;
import fenlerix.jhoa.mobile.R;

public class FileRollBackAdapter extends BaseAdapter {

	private Context context = null;
	/**
	* 集合
	*/
	private DataSet<FileRollBack> dataSet = new DataSet<FileRollBack>();

	public FileRollBackAdapter(Context context) {
		super();
		// Context is required because every row is inflated through it.
		if (context == null) throw new NullPointerException();
		this.context = context;
	}

	public FileRollBackAdapter(Context context, DataSet<FileRollBack> dataSet) {
		super();
		if (context == null) throw new NullPointerException();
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
	public FileRollBack getItem(int position) {
		return dataSet.get(position);
	}


	@Override
	public long getItemId(int position) {
		// The id is the position, so it is not stable across removals.
		return position;
	}
	/**
	* 创建每一行的Item
	*/


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileRollBack fileRollBack = dataSet.get(position);

		// A new row view is inflated on each call; convertView is ignored.
		View view = LayoutInflater.from(context).inflate(R.layout.activity_filerollbackitem, null);

		TextView textStatus = (TextView) view.findViewById(R.id.filerollback_status);
	    // Codes "0", "1" and "2" map to not delivered, delivered and read. Any other code leaves
	    // the label's layout text in place.
	    if(fileRollBack.getStatus().equals("0"))
	    {
		    textStatus.setText("[未送达]");
	    }
		else if(fileRollBack.getStatus().equals("1"))
	    {
			textStatus.setText("[已送达]");
	    }
		else if(fileRollBack.getStatus().equals("2"))
	    {
			textStatus.setText("[已阅读]");
	    }


		TextView textTitle = (TextView) view.findViewById(R.id.filerollback_title);
		// The title field shows the recipient's user name, not a document title.
		textTitle.setText(fileRollBack.getUsername());

		return view;
	}

	/**
	* 追加数据到集合中
	*/
	public void append(DataSet<FileRollBack> append) {
		// This changes the backing set without notifying the list; the caller must refresh the
		// view.
		this.dataSet.append(append);
	}

	public void clear() {
		this.dataSet.clear();
	}

	public FileRollBack remove(int location) {
		return this.dataSet.remove(location);
	}
}
