package fenlerix.jhoa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * @功能描述：在滚动布局中展开全部内容的 ListView
 */
public class MyListView extends ListView
{
	public MyListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// AT_MOST with a huge size lets the list measure every row, so it shows in full inside a
		// scroll view.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
