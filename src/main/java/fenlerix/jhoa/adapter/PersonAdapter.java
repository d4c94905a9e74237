/*
 * Lists recipients by display name, with each checkbox bound to checkedMap by row position. A
 * caller can pass an existing state map to restore earlier choices. The constructor fills missing
 * positions with false, and getView does the same for any position added later. The map is public
 * and shared, so entries written elsewhere show up on the next refresh.
 */
package fenlerix.jhoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.User;
import fenlerix.jhoa.mobile.R;

/**
 * 收件人列表，checkedMap 按行号记录勾选状态
 */
public class PersonAdapter extends BaseAdapter {

	private DataSet<User> users;
	private Context context;
	public Map<Integer, Boolean> checkedMap;

	public PersonAdapter(DataSet<User> users, Map<Integer, Boolean> checkState, Context context) {
		this.users = users;
		this.context = context;
		// The given map is used directly, not copied, so the caller and the adapter read and write
		// the same entries.
		checkedMap = checkState != null ? checkState : new HashMap<Integer, Boolean>();
		for (int i = 0; i < users.size(); i++) {
			if (checkedMap.get(i) == null)
				checkedMap.put(i, false);
		}
	}

	public PersonAdapter(DataSet<User> users, Context context) {
		this(users, null, context);
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.personlist_item, null);
			holder = new ViewHolder();
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Guarantees a non-null value before setChecked unboxes it, covering rows added after
		// construction.
		if (checkedMap.get(position) == null)
			checkedMap.put(position, false);
		holder.checkbox.setChecked(checkedMap.get(position));
		holder.tv_name.setText(users.get(position).getDisplayName());
		return convertView;
	}

	public static class ViewHolder {
		public CheckBox checkbox;
		public TextView tv_name;
	}
}
