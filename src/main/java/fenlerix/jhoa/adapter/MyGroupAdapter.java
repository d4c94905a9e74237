/*
 * Lists personal groups and marks a row as chosen when checkedMap holds anything other than the
 * sentinel for its position. append adds sentinel entries for the new positions before the data
 * grows, and clear empties both structures together, keeping positions and map keys aligned.
 * checkedMap is public, so callers change selection by writing to it directly.
 */
package fenlerix.jhoa.adapter;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.GroupBean;
import fenlerix.jhoa.mobile.R;

/**
 * @功能描述：个人群组选择列表，checkedMap 中 -11 表示未选中，否则为选中项的下标
 */
public class MyGroupAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Owned by the adapter; append copies the given items into it rather than keeping the caller's
	 * set.
	 */
	private DataSet<GroupBean> dataSet = new DataSet<GroupBean>();
	public Map<Integer, Integer> checkedMap = new HashMap<Integer, Integer>();

	public MyGroupAdapter(Context context, DataSet<GroupBean> dataSet) {
		super();
		this.context = context;
		append(dataSet);
	}

	@Override
	public int getCount() {
		return dataSet.size();
	}

	@Override
	public GroupBean getItem(int position) {
		return dataSet.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row, so unselected rows show the layout's default image and
		// text without being reset.
		View view = LayoutInflater.from(context).inflate(R.layout.mygroupitem, null);
		TextView groupName = (TextView) view.findViewById(R.id.Group_Name);
		ImageView okImg = (ImageView) view.findViewById(R.id.okImage);
		TextView isCheck = (TextView) view.findViewById(R.id.ischeck);
		groupName.setText(dataSet.get(position).getName());
		if (checkedMap.get(position) != null && checkedMap.get(position) != -11) {
			okImg.setImageResource(R.drawable.add);
			isCheck.setText("true");
		}
		return view;
	}

	/**
	 * 追加数据，新增项默认未选中
	 */
	public void append(DataSet<GroupBean> append) {
		for (int i = 0; i < append.size(); i++) {
			// Keys are computed before the data grows; e.g. with 3 existing groups and 2 appended,
			// positions 3 and 4 get the sentinel.
			checkedMap.put(dataSet.size() + i, -11);
		}
		this.dataSet.append(append);
	}

	public void clear() {
		this.dataSet.clear();
		this.checkedMap.clear();
	}
}
