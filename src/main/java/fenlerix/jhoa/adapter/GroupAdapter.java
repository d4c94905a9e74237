/*
 * Shows recipient groups with name, guid and type, and checks whichever rows have a name equal to
 * the selected name, giving single selection by name. setIsSelected only stores the new name, so
 * rows change after the view is refreshed. ViewHolder caches each row's child views in the view's
 * tag.
 */
package fenlerix.jhoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.GroupBean;
import fenlerix.jhoa.mobile.R;

/**
 * 收件人群组列表，按群组名称单选
 */
public class GroupAdapter extends BaseAdapter {

	private DataSet<GroupBean> groups;
	/**
	 * May be null; then no row is checked, because equals with a null argument returns false.
	 */
	private String selectedGname;
	private Context context;

	public GroupAdapter(DataSet<GroupBean> groups, String selectedGname, Context context) {
		this.groups = groups;
		this.selectedGname = selectedGname;
		this.context = context;
	}

	public void setIsSelected(String gname) {
		selectedGname = gname;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grouplist_item, null);
			holder = new ViewHolder();
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.tv_gname = (TextView) convertView.findViewById(R.id.tv_gname);
			holder.tv_gguid = (TextView) convertView.findViewById(R.id.tv_gguid);
			holder.tv_gtype = (TextView) convertView.findViewById(R.id.tv_gtye);
			// Keeping the holder in the tag lets recycled rows skip findViewById; the else branch
			// depends on every recycled view having been created here.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GroupBean group = groups.get(position);
		holder.tv_gname.setText(group.getName());
		holder.tv_gguid.setText(group.getGuid());
		holder.tv_gtype.setText(group.getType());
		// Selection is by name, so groups that share a name all show as checked together.
		holder.checkbox.setChecked(group.getName().equals(selectedGname));
		return convertView;
	}

	public static class ViewHolder {
		public CheckBox checkbox;
		public TextView tv_gname, tv_gguid, tv_gtype;
	}
}
