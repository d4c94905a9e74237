package fenlerix.listview.sreach.side;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

import fenlerix.jhoa.mobile.R;

/**
 * 按拼音首字母分组显示的好友列表，每组第一行显示字母
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private List<SortModel> list = null;
	private Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<SortModel> list) {
		// The given list is kept as the list itself, not a copy, and is redrawn at once.
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final SortModel sortModel = list.get(position);
		// Recycled rows carry their ViewHolder in the tag, so the views are looked up only once
		// per row.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.sort_item, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// 如果当前位置等于该分类首字母的第一次出现的位置，则显示字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(sortModel.GetSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(sortModel.GetName());
		return view;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的char值
	 */
	public int getSectionForPosition(int position) {
		// The section is the char code of the first sort letter; for example, "B" gives 66. An
		// empty sort-letter string throws here.
		return list.get(position).GetSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的char值获取其第一次出现该首字母的位置，没有返回 -1
	 */
	public int getPositionForSection(int section) {
		// The first match is returned, so a letter header shows once. Items must be grouped by
		// letter for each group to sit under its header.
		for (int i = 0; i < getCount(); i++) {
			char firstChar = list.get(i).GetSortLetters().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	public Object[] getSections() {
		return null;
	}
}
