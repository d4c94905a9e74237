package fenlerix.jhoa.viewpagerimage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @功能描述 : 图片浏览的适配器，每页一个 ViewPagerItemView
 */
public class ViewPagerAdapter extends PagerAdapter {

	private Context mContext;
	private JSONArray mJsonArray;
	/**
	 * Pages built so far, by position. A page is added to the pager only on its first build; later
	 * calls for that position reload the cached page instead.
	 */
	private SparseArray<ViewPagerItemView> mItemViews; // 已建的页

	public ViewPagerAdapter(Context context, JSONArray data) {
		mContext = context;
		mJsonArray = data;
		mItemViews = new SparseArray<ViewPagerItemView>();
	}

	@Override
	public int getCount() {
		return mJsonArray.length();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		ViewPagerItemView itemView = mItemViews.get(position);
		if (itemView != null) {
			itemView.reload();
		} else {
			itemView = new ViewPagerItemView(mContext);
			try {
				// A page whose JSON entry can't be read is still cached and added, only without
				// data.
				itemView.setData(mJsonArray.getJSONObject(position), mContext);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mItemViews.put(position, itemView);
			((ViewPager) container).addView(itemView);
		}
		return itemView;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPagerItemView) object).recycle();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
