/*
 * Abstract footer for a pull-to-load-more list. A subclass's onCreate() builds the views; the base
 * class then measures contentView, places it at the top of a 100dp-high container and shows the
 * normal state. setState moves between three states, each of which toggles the hint, spinner and
 * optional click text and records currentState. show, hide and the bottom margin resize
 * contentView through its layout params.
 */
package fenlerix.jhoa.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenlerix.jhoa.utils.DensityUtil;

public abstract class LoadMoreView extends LinearLayout
{
	private final static String TAG = "WLoadMoreView";

    /**
     * 正常状态
     */
	public final static int STATE_NORMAL = 0;

    /**
     * 释放状态
     */
	public final static int STATE_READY = 1;

    /**
     * 正在加载
     */
	public final static int STATE_LOADING_MORE = 2;

	/**
	 * Content
	 */
	protected LinearLayout container;

	// 上下文
	protected Context context;

    /**
     * 滚动区域视图
     */
    protected RelativeLayout contentView;

	// 直接子类必须创建好以下两个组件
    /**
     * 提示视图
     */
    protected TextView hintTextView;

    /**
     * 加载进度条
     */
    protected ProgressBar progressBar;
	// 可选组件
    /**
     * 点击加载更多文字
     */
    protected TextView clickToLoadMoreTextView;

	// 组件文字
	/**
	 * 点击加载更多文字
	 */
	protected String clickToLoadMoreText = "点击可以加载更多信息";
	/**
	 * 释放加载更多文字
	 */
	protected String loadMoreAfterReleaseText = "松开可以加载更多信息";
	/**
	 * 正在加载更多文字
	 */
	protected String loadingMoreText = "正在加载...";
	
	/**
	 * 此视图高度
	 * 
	 */
	protected int contentViewHeight = 0;
	/**
	 * 当前状态
	 */
	protected volatile int currentState = -1;

	public LoadMoreView(Context context)
	{
		super(context);
		onCreate(context);
	}

	public LoadMoreView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		onCreate(context);
	}

	/**
	 * Runs inside the base constructor, so subclass field initializers have not run yet when
	 * onCreate() is called. The subclass must assign container, contentView, hintTextView and
	 * progressBar there, or the following lines and the first setState fail.
	 */
	private void onCreate(Context context)
	{
		this.context = context;
		onCreate();

		measureView(contentView);
		// Measured before contentView is attached, recording its natural height for
		// getContentViewHeight.
		contentViewHeight = contentView.getMeasuredHeight();
		
		LinearLayout.LayoutParams lLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,//
				LinearLayout.LayoutParams.WRAP_CONTENT//
		);
		container.addView(contentView, lLp);
		container.setGravity(Gravity.TOP);
		
		// The container's height is fixed at 100dp converted to pixels, whatever contentView
		// measures.
		lLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,//
				DensityUtil.dip2px(context, 100.0F)//
		);
		addView(container, lLp);

		// 初始状态为正常状态
		setState(STATE_NORMAL);
	}
	
	private void measureView(View child)
	{
		// 获取View中的LayoutParams
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null)
		{
			lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,//
					LinearLayout.LayoutParams.WRAP_CONTENT//
			);
			child.setLayoutParams(lp);
		}
		// A parent spec of 0 is UNSPECIFIED, so only a fixed lp.width gives an exact width; match
		// and wrap stay unconstrained.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
		int lpHeight = lp.height;
		int childHeightSpec;
		// A positive layout height is measured exactly, so 120 gives exactly 120 px. MATCH_PARENT
		// and WRAP_CONTENT are negative and get an unspecified spec, so the view reports its
		// natural height.
		if (lpHeight > 0)
		{
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		}
		else
		{
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 创建视图
	 */
	protected abstract void onCreate();

	/**
	 * 设置当前状态
	 */
	public void setState(int state)
	{
		// Repeating the current state does nothing. currentState starts at -1, so the first call
		// from the constructor always runs.
		if (state == currentState)
		{
			return;
		}

		// Any value other than READY or LOADING_MORE falls to normal(), so setState(5) leaves
		// currentState at 0.
		switch (state)
		{
			case STATE_READY:
				ready();
				break;
	
			case STATE_LOADING_MORE:
				loadingMore();
				break;
				
			case STATE_NORMAL:
			default:
				normal();
				break;
		}
	}
	
	public int getState()
	{
		return currentState;
	}

	/**
	 * 正常状态
	 */
	protected void normal()
	{
		hintTextView.setVisibility(INVISIBLE);
		progressBar.setVisibility(INVISIBLE);
		// The click text view is optional; when it is null it is skipped here and in the other
		// states.
		if (clickToLoadMoreTextView != null)
		{
			clickToLoadMoreTextView.setVisibility(VISIBLE);
			clickToLoadMoreTextView.setText(clickToLoadMoreText);
		}

		currentState = STATE_NORMAL;
	}

	/**
	 * 释放加载状态
	 */
	protected void ready()
	{
		progressBar.setVisibility(INVISIBLE);
		if (clickToLoadMoreTextView != null)
		{
			clickToLoadMoreTextView.setVisibility(INVISIBLE);
		}
		hintTextView.setVisibility(VISIBLE);
		hintTextView.setText(loadMoreAfterReleaseText);

		currentState = STATE_READY;
	}

	/**
	 * 正在加载状态
	 */
	protected void loadingMore()
	{
		if (clickToLoadMoreTextView != null)
		{
			clickToLoadMoreTextView.setVisibility(INVISIBLE);
		}
		progressBar.setVisibility(VISIBLE);
		hintTextView.setVisibility(VISIBLE);
		hintTextView.setText(loadingMoreText);

		currentState = STATE_LOADING_MORE;
	}

	/**
	 * 显示
	 */
	public void show()
	{
		// The cast holds because onCreate added contentView to container with LinearLayout params.
		// show restores the natural height.
		LinearLayout.LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(lp);
	}

	/**
	 * 隐藏
	 */
	public void hide()
	{
		LinearLayout.LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		// Height 0 collapses contentView inside the fixed-height container without removing it.
		lp.height = 0;
		contentView.setLayoutParams(lp);
	}

	/**
	 * 设置底部外边距
	 */
	public void setBottomMargin(int height)
	{
		// Negative heights are ignored, leaving the margin unchanged.
		if (height < 0) return ;
		LinearLayout.LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}
	
	/**
	 * 获取底部外边距
	 */
	public int getBottomMargin()
	{
		LinearLayout.LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		return lp.bottomMargin;
	}
	
	/**
	 * 获取当前可见视图高度
	 */
	public int getVisiableHeight()
	{
		Rect rect = new Rect();
		
		// getLocalVisibleRect fills the rect in this view's own coordinates, so bottom is how far
		// down the view is visible. It equals the full height when nothing below is clipped.
		getLocalVisibleRect(rect);
		
		return rect.bottom;
	}
	

	public int getContentViewHeight()
	{
		return contentViewHeight;
	}
	

	public RelativeLayout getContentView()
	{
		return contentView;
	}

	public ProgressBar getProgressBar()
	{
		return progressBar;
	}

	public TextView getHintTextView()
	{
		return hintTextView;
	}
	
	public TextView getClickToLoadMoreTextView()
	{
		return clickToLoadMoreTextView;
	}
	
	public String getClickToLoadMoreText()
	{
		return clickToLoadMoreText;
	}
	

	public String getLoadMoreAfterReleaseText()
	{
		return loadMoreAfterReleaseText;
	}
	

	public String getLoadingMoreText()
	{
		return loadingMoreText;
	}
	

	/**
	 * New texts are read only when a state method runs, and setState skips the current state, so a
	 * change shows at the next state change.
	 */
	public void setClickToLoadMoreText(String clickToLoadMoreText)
	{
		this.clickToLoadMoreText = clickToLoadMoreText;
	}
	

	public void setLoadMoreAfterReleaseText(String loadMoreAfterReleaseText)
	{
		this.loadMoreAfterReleaseText = loadMoreAfterReleaseText;
	}
	


}
