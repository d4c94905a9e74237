/*
 * An abstract pull-to-refresh header that shows an arrow, a hint, a progress bar and a
 * last-refreshed time inside a container whose height starts at zero. The constructors run the
 * subclass hooks createArrowAnimation, createArrowImage and onCreate in that order, and those
 * hooks must assign container, contentView and its child views before they are used here. The
 * content is then measured, added to the container at its natural height, and revealed by changing
 * only the container's height through setVisiableHeight. setState sends each change to normal,
 * ready or refreshing, which update the views and record currentState.
 */
package fenlerix.jhoa.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 刷新视图
 */
public abstract class RefreshView extends LinearLayout {
	public static final int STATE_NORMAL = 0;	// 当前滚动状态——普通，正常
	public static final int STATE_READY = 1;	// 当前滚动状态——准备就绪，准备刷新
	public static final int STATE_REFRESHING = 2; // 当前滚动状态——刷新中，正在刷新
	private static final String TAG = "WRefreshView";
	protected Context context = null;
	protected LinearLayout container;			// 容器
	protected RelativeLayout contentView = null; // Content部分，放置刷新的内容，如：箭头，文字，进度条
	protected int contentViewHeight = 0;		// 内容视图高度
	protected ImageView arrowImageView = null;
    protected ProgressBar progressBar = null;
    protected TextView hintTextView = null;
    protected TextView lastRefreshedAtTextView = null; // 最后刷新时间
	/**
	 * Starts at -1 so that the first setState(STATE_NORMAL) in the constructor is not skipped by
	 * the equality check and the views get their initial setup.
	 */
	protected volatile int currentState = -1; 	// 当前状态,如正常，准备被刷新，正在被刷新
	protected Bitmap arrowImage = null;	//继承类需要初始化改值
	
	// 动画
	protected Animation flipAnimation = null;	//镜像旋转动画，应该继承类中进行初始化
	protected Animation reverseFlipAnimation = null;//反向旋转动画，应该继承类中进行初始化
	
	// 提示文字
	protected String refreshAfterReleaseText = "松开可以刷新";
	protected String pullToRefreshText = "下拉可以刷新";
	protected String refreshingText = "正在刷新...";
	
	
	public RefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onCreate(context);
	}

	public RefreshView(Context context) {
		super(context);
		onCreate(context);
	}

	/**
	 * The hooks run inside the superclass constructor, so a subclass's own field initializers have
	 * not yet run when they are called.
	 */
	private void onCreate(Context context) {
		this.context = context;
		createArrowAnimation();
		createArrowImage();
		onCreate();
		// The content is measured before it has a parent so that its natural height is known and
		// can fix the content's height at 66.
		measureView(this.contentView);
		this.contentViewHeight = this.contentView.getMeasuredHeight();
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, this.contentViewHeight);
		container.addView(this.contentView, params1);
		// The container starts at height zero, so the header is fully hidden until
		// setVisiableHeight grows it.
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
		this.addView(container, params2);
		this.setGravity(Gravity.BOTTOM); // 设置容器内容向下显示
		this.setState(STATE_NORMAL); // 刚开始显示的状态
	}

	/**
	 * 创建箭头动画
	 */
	protected abstract void createArrowAnimation();

	/**
	 * 创建箭头图片
	 */
	protected abstract void createArrowImage();
	
	/**
	 * 创建内部初始化工作。
	 */
	protected abstract void onCreate();
	
	/**
	 * 对需要添加父容器的View，进行预先测量
	 * @param child
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			child.setLayoutParams(params);
		}
		// The parent spec passed here has size 0, so the width is worked out without a real bound
		// from a parent.
		int childWidthSpec = getChildMeasureSpec(0, 0, params.width);
		int lpHeight = params.height;
		int childHeightSpec = 0;
		// A positive fixed height such as 120 gives an exact spec of 120, while WRAP_CONTENT (-2)
		// or FILL_PARENT (-1) falls to an unspecified spec so the content reports its natural
		// height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	/**
	 * 设置当前状态。
	 */
	public void setState(int state) {
		// Repeating the current state does nothing, so a running arrow animation is not restarted.
		if (state == this.currentState) return;
		
		switch (state) {
			case STATE_READY:
				ready();
				break;
			case STATE_REFRESHING:
				refreshing();
				break;
			// Any value other than READY or REFRESHING, including an unknown int, is treated as
			// normal.
			default://STATE_NORMAL
				normal();
		}
	}
	
	/**
	 * 获得当前状态。
	 */
	public int getState() {
		return this.currentState;
	}
	
	/**
	 * 正常状态
	 */
	protected void normal() {
		progressBar.setVisibility(View.INVISIBLE);
		arrowImageView.setVisibility(View.VISIBLE);
		hintTextView.setVisibility(View.VISIBLE);
		hintTextView.setText(this.pullToRefreshText);
		lastRefreshedAtTextView.setVisibility(View.VISIBLE);
		// The arrow flips back only when leaving READY; coming from REFRESHING just drops any
		// animation, and the first call from -1 starts none.
		if (this.currentState == STATE_READY) {
			arrowImageView.startAnimation(this.reverseFlipAnimation);
		} else if (this.currentState == STATE_REFRESHING) {
			arrowImageView.clearAnimation();
		}
		this.currentState = STATE_NORMAL; // 设置当前状态
	}
	
	/**
	 * 准备就绪
	 */
	protected void ready() {
		progressBar.setVisibility(View.INVISIBLE);
		arrowImageView.setVisibility(View.VISIBLE);
		hintTextView.setVisibility(View.VISIBLE);
		hintTextView.setText(this.refreshAfterReleaseText);
		lastRefreshedAtTextView.setVisibility(View.VISIBLE);
		// Clearing first keeps a reverse flip that is still running from clashing with the new
		// flip.
		arrowImageView.clearAnimation();
		arrowImageView.startAnimation(this.flipAnimation); // 开始箭头向上滚动动画
		this.currentState = STATE_READY; // 设置当前状态
	}
	
	/**
	 * 刷新中
	 */
	protected void refreshing() {
		arrowImageView.clearAnimation();
        arrowImageView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        hintTextView.setVisibility(View.VISIBLE);
        hintTextView.setText(this.refreshingText);
        lastRefreshedAtTextView.setVisibility(View.VISIBLE);
        this.currentState = STATE_REFRESHING;
	}
	
	/**
	 * 设置可视高度
	 */
	public void setVisiableHeight(int height) {
		// A negative drag distance such as -15 becomes 0, which hides the header.
		if (height < 0) {
			height = 0;
		}
		// The cast holds because the container was added with LinearLayout params at 69.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
		lp.height = height;
		container.setLayoutParams(lp);
	}
	
	/**
	 * 获取可视高度
	 * @return 返回0表示不可见，返回其他进行布局的计算
	 */
	public int getVisiableHeight() {
		// This is the laid-out height, so right after setVisiableHeight it can still show the old
		// value until the next layout pass.
		return container.getHeight();
	}

	/**
	  * 用现在的时间作为刷新时间，显示至控件。
	  */
	public void setLastRefreshedAt() {
		// Characters that are not Latin letters in the pattern are copied literally, and the time
		// uses the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("上次更新于 yyyy-MM-dd HH:mm:ss");
		setLastRefreshedAt(sdf.format(new Date()));
	}
	
	/**
	 * 直接设置刷新时间，显示至控件。
	 * @param lastRefrechAt
	 */
	public void setLastRefreshedAt(String lastRefrechAt) {
		this.lastRefreshedAtTextView.setText(lastRefrechAt);
	}
	
	/**
	 * 显示刷新布局
	 */
	public void show() {
		contentView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏刷新布局
	 */
	public void hide() {
		// INVISIBLE keeps the content's space, so the container height is left as it was.
		contentView.setVisibility(View.INVISIBLE);
	}

	public RelativeLayout getContentView() {
		return contentView;
	}

	public ImageView getArrowImageView() {
		return arrowImageView;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public TextView getHintTextView() {
		return hintTextView;
	}

	public TextView getLastRefreshedAtTextView() {
		return lastRefreshedAtTextView;
	}

	public int getContentViewHeight() {
		return contentViewHeight;
	}

	public Bitmap getArrowImage() {
		return arrowImage;
	}

	public Animation getFlipAnimation() {
		return flipAnimation;
	}

	public Animation getReverseFlipAnimation() {
		return reverseFlipAnimation;
	}

	public String getRefreshAfterReleaseText() {
		return refreshAfterReleaseText;
	}

	public String getPullToRefreshText() {
		return pullToRefreshText;
	}

	public String getRefreshingText() {
		return refreshingText;
	}

	/**
	 * The new text is only shown the next time the view enters that state, because setState
	 * ignores the state it is already in.
	 */
	public void setRefreshAfterReleaseText(String refreshAfterReleaseText) {
		this.refreshAfterReleaseText = refreshAfterReleaseText;
	}

	public void setPullToRefreshText(String pullToRefreshText) {
		this.pullToRefreshText = pullToRefreshText;
	}

	public void setRefreshingText(String refreshingText) {
		this.refreshingText = refreshingText;
	}

}
