/*
 * Serves a fixed list of ready-made page views to a ViewPager. Each page's view is added to the
 * pager when it is instantiated and removed when it is destroyed. The view itself is returned as
 * the page key, so an identity comparison matches a page to its view.
 */
package fenlerix.jhoa.mobile.chat;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * ViewPager 的页面（现成的 View）
 */
public class ViewPagerAdapter extends PagerAdapter {

	/**
	 * Page views in page order; a position indexes straight into this list.
	 */
	private List<View> pageViews;

	public ViewPagerAdapter(List<View> pageViews) {
		super();
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(pageViews.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(pageViews.get(position));
		return pageViews.get(position);
	}
}
