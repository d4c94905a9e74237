/*
 * Supplies a list view with one row per disk entry, showing its name followed by used and total
 * space formatted for display. The list is kept by reference, so changes the caller makes appear
 * after the view is refreshed.
 */
package fenlerix.jhoa.adapter;

import java.util.List;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fenlerix.jhoa.bean.DiskBean;
import fenlerix.jhoa.mobile.R;

/**
 * 网盘列表
 */
public class DiskAdapter extends BaseAdapter {

	private List<DiskBean> listDisk;
	private Context context;

	public DiskAdapter(List<DiskBean> listDisk, Context context) {
		this.listDisk = listDisk;
		this.context = context;
	}

	@Override
	public int getCount() {
		return listDisk.size();
	}

	@Override
	public Object getItem(int position) {
		return listDisk.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered; the text is rewritten on
			// every call, so a reused row always shows its current entry.
			convertView = LayoutInflater.from(context).inflate(R.layout.diskadapter, null);
		}
		DiskBean disk = listDisk.get(position);
		TextView diskName = (TextView) convertView.findViewById(R.id.diskName);
		// Both space fields must be decimal byte counts, because Long.parseLong rejects anything
		// else; Formatter picks the unit for each size.
		diskName.setText(disk.GetName() + "（已用"
				+ Formatter.formatFileSize(context, Long.parseLong(disk.GetUseSpace())) + "/共"
				+ Formatter.formatFileSize(context, Long.parseLong(disk.GetMaxSpace())) + "）");
		return convertView;
	}
}
