/*
 * Lists the folders and files of a disk location. Each entry's type string chooses between the
 * folder icon and the attachment icon, and files get the type appended as an extension. UpData
 * only swaps the list reference, so callers must call notifyDataSetChanged afterwards for the view
 * to change.
 */
package fenlerix.jhoa.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fenlerix.jhoa.bean.DiskFileBean;
import fenlerix.jhoa.mobile.R;

/**
 * 网盘文件列表，文件夹与文件分图标显示
 */
public class DiskFileAdapter extends BaseAdapter {

	private List<DiskFileBean> listData;
	private Context context;

	public DiskFileAdapter(List<DiskFileBean> listData, Context context) {
		this.listData = listData;
		this.context = context;
	}

	public void UpData(List<DiskFileBean> listData) {
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.diskfileadapter, null);
		}
		DiskFileBean diskFile = listData.get(position);
		ImageView fileLogo = (ImageView) convertView.findViewById(R.id.fileLogo);
		TextView fileName = (TextView) convertView.findViewById(R.id.diskFileName);
		// The type must be non-null and is compared exactly, so only the text folder marks a
		// directory; any other type, e.g. pdf for an entry named report, shows report.pdf.
		if (diskFile.GetextType().equals("folder")) {
			fileLogo.setImageResource(R.drawable.folder);
			fileName.setText(diskFile.GetName());
		} else {
			fileLogo.setImageResource(R.drawable.fujian);
			fileName.setText(diskFile.GetName() + "." + diskFile.GetextType());
		}
		return convertView;
	}
}
