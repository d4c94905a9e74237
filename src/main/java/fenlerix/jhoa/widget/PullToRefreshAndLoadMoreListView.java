/*
 * Extends a list view with a pull-down refresh header and a pull-up load-more footer, both driven
 * by the list's own touch handling. Finger movement, scaled down, grows the header's visible
 * height or the footer's bottom margin. On release, a pull past a threshold starts a background
 * task, and a Scroller animates the view back one frame at a time in computeScroll. Each task
 * calls its listener's work method off the main thread and its completion method on it, then
 * clears the running flag and restores the view. The isRefreshing and isLoadingMore flags block
 * repeat starts and, when concurrency is disallowed, block running both at once.
 */
package fenlerix.jhoa.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

public abstract class PullToRefreshAndLoadMoreListView extends ListView {
	private static final String TAG = "WPullToRefreshAndLoadMoreListView";
	/**
	 * Divides raw finger travel so the views follow more slowly: a 90 px drag becomes a 50 px
	 * change.
	 */
	protected static final float OFFSET_RADIO = 1.8f;
	/**
	 * Bottom margin in pixels the footer must exceed on release to start loading more; 51 triggers
	 * it, 50 does not.
	 */
	protected static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Duration in milliseconds of each snap-back animation.
	 */
	protected static final int SCROLL_DURATION = 400;
	protected static final int SCROLLBACK_HEADER = 0; // 往下滚动，也即是下拉的意思
    protected static final int SCROLLBACK_FOOTER = 1; // 往上滚动，也即是上拉的意思
    protected Context context = null;
    
    //---------------------------- 下拉刷新设置 ----------------------------
    public RefreshView refreshView = null;			// 刷新视图      
    protected Scroller scroller;                	// 滚动对象
	protected boolean enablePullToRefresh = true;	// 可以下拉刷新，默认可以;
	protected boolean isRefreshing = false; 		// 当前是否处于正在刷新的状态
	//---------------------------- 下拉刷新设置 end ----------------------------
	
	//---------------------------- 上拉加载设置 ----------------------------
	public LoadMoreView loadMoreView = null;		// 加载更多视图    
	protected boolean enablePullToLoadMore = false;	// 可以上拉加载更多，默认不可以;
	protected boolean isLoadingMore = false;		// 是否正在加载更多  
	protected boolean isLoadMoreViewReady = false;	// 是否已经初始化footerView，只能添加一次，后续初始化时通过show或hide改变状态 
	//---------------------------- 上拉加载设置 end ----------------------------
	
	protected int scrollBack = -1; 						// 滚动类型
	/**
	 * -1 means no position is recorded; it is reset on release so the next gesture starts fresh.
	 */
	protected volatile float lastMotionY = -1;			// 手指在屏幕上的上一个Y坐标
	protected OnLoadMoreListener onLoadMoreListener = null;
	protected OnRefreshListener onRefreshListener = null;
	/**
	 * When false, refresh and load more exclude each other through a lock on the class, so the
	 * check spans every instance.
	 */
	protected volatile boolean isAllowedRefreshAndLoadMoreAtTheSameTime = true;
	
	
	public PullToRefreshAndLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onCreate(context);
	}

	public PullToRefreshAndLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onCreate(context);
	}

	public PullToRefreshAndLoadMoreListView(Context context) {
		super(context);
		onCreate(context);
	}

	/**
	 * The subclass onCreate must assign refreshView before it is added as the non-selectable
	 * header; subclass field initializers have not run yet when it is called.
	 */
	private void onCreate(Context context) {
		this.context = context;
		scroller = new Scroller(context, new DecelerateInterpolator()); //滚动值计算工具类
		onCreate();
		addHeaderView(this.refreshView, null, false); // 添加下拉刷新视图到顶部
	}

	/**
	 * 创建内部初始化工作。
	 */
	protected abstract void onCreate();
	
	/**
	 * The flag keeps the footer from being added twice when the adapter is replaced, and the
	 * footer goes in before the adapter reaches the list. Each call also stamps the header's last
	 * refresh time.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// 如果当前没有加过上拉加载视图，则添加上拉加载视图
		if(!isLoadMoreViewReady) {
			isLoadMoreViewReady = true;
			addFooterView(loadMoreView, null, false);
		}
		refreshView.setLastRefreshedAt(); // 设置刷新时间
		super.setAdapter(adapter);
	}
	
	/**
	 * 设置启动或关闭下拉刷新
	 * @param enable
	 */
	public void setPullToRefreshEnable(boolean enable) {
		enablePullToRefresh = enable;
		if(enablePullToRefresh) {
			refreshView.show();
		} else {
			refreshView.hide();
		}
	}
	
	/**
	 * 设置启动或关闭上拉加载
	 * @param enable
	 */
	public void setPullToLoadMoreEnable(boolean enable) {
		enablePullToLoadMore = enable;
		if(enablePullToLoadMore) {
			// Clears any stale loading flag so a later pull can start again, and wires the
			// footer's text, when it has one, to load on tap.
			isLoadingMore = false;
			loadMoreView.show();
			loadMoreView.setState(LoadMoreView.STATE_NORMAL); // 正常状态
			if(loadMoreView.getClickToLoadMoreTextView() != null) {
				loadMoreView.getClickToLoadMoreTextView().setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						onLoadMore();
					}
				});
			}
		} else {
			loadMoreView.hide();
			// Removing the tap listener keeps a disabled footer from starting a load.
			if(loadMoreView.getClickToLoadMoreTextView() != null) {
				loadMoreView.getClickToLoadMoreTextView().setOnClickListener(null);
			}
		}
	}
	
	/**
	 * 返回是否有任务正在运行，true表示有，false表示没有。
	 * @return
	 */
	public boolean hasTaskRunning() {
		return isRefreshing || isLoadingMore;
	}
	
	/**
	 * 执行主动刷新
	 */
	public void onRefresh() {
		// Does nothing while a refresh is running or refresh is disabled, so repeated pulls start
		// at most one task.
		if(enablePullToRefresh && !isRefreshing) {
			this.onRefreshing();
		}
	}
	
	/**
	 * 开始刷新
	 */
	private void onRefreshing() {
		if(isAllowedRefreshAndLoadMoreAtTheSameTime) { // 允许刷新和加载更多同时存在
			runRefreshTask();
		} else { // 不允许刷新和加载更多同时存在，刷新和加载更多不可同时进行(同一时间只能进行加载更多或刷新，不能同时执行两个动作)
			// Locking on the class makes the check-then-start atomic across all instances; the
			// busy branch restores the header so it does not stay pulled open.
			synchronized(PullToRefreshAndLoadMoreListView.class) {
				if(!hasTaskRunning()) { // 没任务执行，可进行刷新或加载
					runRefreshTask();
				} else {
					this.onRefreshed(); // 刷新复原，和加载更多同时执行时不能进行刷新
				}
			}
		}
	}
	
	/**
	 * 运行刷新的任务
	 */
	private void runRefreshTask() {
		// The flag is set before the task runs, so touch handling stops resizing the header and
		// hasTaskRunning reports busy.
		isRefreshing = true;
		refreshView.setState(RefreshView.STATE_REFRESHING);
		new RefreshTask().execute();
	}
	
	/**
	 * 结束刷新
	 */
	private void onRefreshed() {
		isRefreshing = false;
		// With isRefreshing now false, the reset animates the header fully back to zero height.
		resetRefreshViewHeight();
	}
	
	/**
	 * 执行主动加载更多
	 */
	public void onLoadMore() {
		if(enablePullToLoadMore && !isLoadingMore) {
			onLoadingMore();
		}
	}
	
	/**
	 * 开始加载更多
	 */
	private void onLoadingMore() {
		if(isAllowedRefreshAndLoadMoreAtTheSameTime) { // 允许刷新和加载更多同时存在
			runLoadMoreTask();
		} else { // 不允许刷新和加载更多同时存在，刷新和加载更多不可同时进行(同一时间只能进行加载更多或刷新，不能同时执行两个动作)
			// onLoadMore has already ruled out a running load, so this check in effect waits only
			// on a refresh; the busy branch puts the footer back to normal.
			synchronized(PullToRefreshAndLoadMoreListView.class) {
				if(!hasTaskRunning()) { // 没任务执行，可进行刷新或加载
					runLoadMoreTask();
				} else {
					this.onLoadedMore(); // 加载更多复原，和刷新同时执行时不能进行加载更多
				}
			}
		}
	}
	
	/**
	 * 运行加载更多的任务
	 */
	private void runLoadMoreTask() {
		isLoadingMore = true;
		loadMoreView.setState(LoadMoreView.STATE_LOADING_MORE); // 加载中状态
		new LoadMoreTask().execute();
	}
	
	/**
	 * 结束加载更多
	 */
	private void onLoadedMore() {
		isLoadingMore = false;
		loadMoreView.setState(LoadMoreView.STATE_NORMAL); // 正常状态
	}
	
	/**
	 * 更新视图高度
	 * @param delta
	 */
	private void updateRefreshViewHeight(float delta) {
		// The new height is computed even when disabled or refreshing, but only applied when a
		// pull is allowed; growing past the content height flips the state to ready, for example
		// 130 over 100.
		int newHeight = refreshView.getVisiableHeight() + (int) delta; 
		if(enablePullToRefresh && !isRefreshing) {
			refreshView.setVisiableHeight(newHeight);
			if(refreshView.getVisiableHeight() > refreshView.getContentViewHeight()) {
				refreshView.setState(RefreshView.STATE_READY);
			} else {
				refreshView.setState(RefreshView.STATE_NORMAL);
			}
		}
		// Keeps the list pinned to the top while the header stretches, so the drag does not scroll
		// rows.
		if(!isRefreshing) {
			setSelection(0); // 定位到顶部
		}
	}
	
	/**
	 * 重置高度
	 */
	private void resetRefreshViewHeight() {
		// There are three outcomes: a hidden header does nothing, and a refreshing header not
		// beyond its content stays put. Otherwise the header animates to its content height while
		// refreshing, or to zero. For example, 150 visible with 100 content scrolls by -50 to 100
		// while refreshing, or by -150 to 0 when not.
		int visiableHeight = refreshView.getVisiableHeight(); // 获取当前视图高度
		if(visiableHeight == 0) { // 刷新视图未执行
	       return;  
	     }
		if(isRefreshing && visiableHeight <= refreshView.getContentViewHeight()) { //处于刷新状态，且没有完全显示刷新视图
	       return;  
	     }
		int finalHeight = 0; // 平滑滚动时的停止位置
		if(isRefreshing && visiableHeight > refreshView.getContentViewHeight()) { // 处于刷新状态，并且完全显示刷新视图
			finalHeight = refreshView.getContentViewHeight(); // 平滑滚动到的位置
		}
		// This only starts the animation; computeScroll applies each step.
		scrollBack = SCROLLBACK_HEADER;
		scroller.startScroll(0, visiableHeight, 0, finalHeight - visiableHeight, SCROLL_DURATION);
	}
	
	/**
	 * 更新视图高度
	 * @param delta
	 */
	private void updateLoadMoreViewHeight(float delta) {
		// Receives the negated finger delta, so dragging up grows the margin.
		int newHeight = loadMoreView.getBottomMargin() + (int) delta;
		if(enablePullToLoadMore && !isLoadingMore) {
			loadMoreView.setBottomMargin(newHeight);
			if (newHeight > PULL_LOAD_MORE_DELTA) { // 如果滑动距离大于触发加载更多的距离
				loadMoreView.setState(LoadMoreView.STATE_READY); // 准备就绪状态
			} else {
				loadMoreView.setState(LoadMoreView.STATE_NORMAL); // 正常状态
			}
		}
		// The list is kept on its last row only while the margin is positive, so the footer stays
		// in view as it stretches.
		if(loadMoreView.getBottomMargin() > 0) {
			setSelection(getCount() - 1); // 设置选择为最后一个
		}
	}
	
	/**
	 * 重置高度
	 */
	private void resetLoadMoreViewHeight() {
		int bottomMargin = loadMoreView.getBottomMargin(); // 获取底部边界高度
		// A zero or negative margin needs no animation; otherwise the margin shrinks to zero.
		if (bottomMargin > 0) {
			scrollBack = SCROLLBACK_FOOTER;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no down event was recorded, the current position is used, so the first move yields a
		// zero delta.
		if (lastMotionY == -1) {
			lastMotionY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.onMotionDown(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				this.onMotionMove(ev);
				break;
			case MotionEvent.ACTION_UP:
				this.onMotionUp(ev);
				break;
			// Any other action, such as cancel, is handled like a release, which resets tracking
			// and the views.
			default:
				this.onMotionUp(ev);
				break;
		}
		// The base handling still runs, so normal scrolling and clicks keep working alongside the
		// pull.
		return super.onTouchEvent(ev);
	}
	
	/**
	 * 记录手指按下时的Y坐标
	 * @param event
	 */
	private void onMotionDown(MotionEvent event) {
		lastMotionY = event.getRawY();
	}
	
	/**
	 * 			|firstVisibleItem	firstVisibleItem==0			|
	 *   |-------------| 					|
	 *   |------|headerView  |------|-----------headerView-----|
	 *   			   	
	 *   |--------------|     |------|    |------------------|
	 *   |--------------|     |------|    |------------------|
	 *	 |--------------|     |------|    |------------------|		
	 *	 |--------------|     |------| 	 |------------------|
	 *   |------visibleItemCount-------|	 |--visibleItemCount-|
	 *   |---------------|    |-------|   |-------------------|
	 * 	 |---------------|    |-------|   |lastVisibleItem == totalItemCount-1 && 不超过一屏幕（itemCount<visibleItemCount）时，
	 * 	 |---------------|    |-------|   |	 因为一屏幕显示不下cell时，背景不会参与滑动，可以放心的以背景高度，不进行背景的赋值
	 *   |---------------|    |-------|   |-------------------|
	 *   |lastVisibleItem|    |-------|   |-------------------|
     *   |---------------|    |----footerView-----|							    |
 	 * 				    				|--visibleItemCount(因为未达到条数，相当于ScrollView以内容高度显示，也相当于ListView一屏显示完毕)-------|
	 * 		|---------itemCount----------|					|--itemCount-------------|	
	 * 								|lastVisibleItem(floor.id)|	
	 * 		|------------totalItemCount------------|						|-----totalItemCount--------|
	 * 								|lastVisibleItem | 						 |-floor.id=totalItemCount-1(floor.id从0开始)-|
	 * @param event
	 */
	private void onMotionMove(MotionEvent event) {
		// Finger travel since the last event, scaled by OFFSET_RADIO; a positive value means
		// moving down.
		float delta = (event.getRawY() - lastMotionY) / OFFSET_RADIO;
		lastMotionY = event.getRawY();
		
		int firstVisibleItem = this.getFirstVisiblePosition(); // 当前屏幕所看到的第一个cell的索引，即headerView(4),itemCount
		int curVisibleCount = this.getChildCount(); // 当前可见cell数，即visibleItemCount
        int lastVisibleItem = this.getLastVisiblePosition(); // 当前屏幕所在的最后一个cell的索引, buttom(itemCount-1+headerView), floor.id
        int totalItemCount = this.getCount(); // 列表cell的总数（包括头和尾的cell数),即headerViewCount+的itemCount+footerViewCount
		
		// When rows exceed one screen, the header may grow only at the top and the footer only
		// when the last position, the footer, is visible. When everything fits on screen, only the
		// header can be pulled.
		if(curVisibleCount < totalItemCount) {//总条目数大于当前可见数,条目超过一屏幕
			if(firstVisibleItem == 0) { // 如果第一个cell是headerView，并且当前视图高度大于默认高度，且大于0，说明已经完全显示出来了，且移动item的方向向下（delta > 0），所以将其视图高度也向下移delta，正数伸长，负数缩小
				// Lets the header grow on a downward move or shrink once already open, but not
				// start opening from an upward move.
				if(refreshView.getVisiableHeight() > 0 || delta > 0) {
					updateRefreshViewHeight(delta);
				}
			} else if (lastVisibleItem == totalItemCount - 1) { // 若最后一个cell是footerView，并且上拉距离大于底部视图高度时，渐渐向上拉，根据移动距离移delta，伸长，缩小
				// The footer margin only changes once the footer's content is fully shown.
				if(loadMoreView.getVisiableHeight() >= loadMoreView.getContentViewHeight() && loadMoreView.getBottomMargin() >= 0) { //有位置可以下滑
					updateLoadMoreViewHeight(-delta);
				}
			}
		} else { // 总条目数==当前可见cell数,即条目没有超过一屏幕
			if(refreshView.getVisiableHeight() > 0 || delta > 0) {
				updateRefreshViewHeight(delta);
			}
		}
	}
	
	private void onMotionUp(MotionEvent event) {
		// Reset first so the next gesture reads a fresh start position.
		lastMotionY = -1;
		
		int firstVisibleItem = this.getFirstVisiblePosition(); // 当前屏幕所看到的第一个cell的索引，即headerView(4),itemCount
		int curVisibleCount = this.getChildCount(); // 当前可见cell数，即visibleItemCount
        int lastVisibleItem = this.getLastVisiblePosition(); // 当前屏幕所在的最后一个cell的索引, buttom(itemCount-1+headerView), floor.id
        int totalItemCount = this.getCount(); // 列表cell的总数（包括头和尾的cell数),即headerViewCount+的itemCount+footerViewCount
        
        if(curVisibleCount < totalItemCount) {//总条目数大于当前可见数,条目超过一屏幕
			if (firstVisibleItem == 0) { // 第一条可见cell为headerView
				// Releasing with the header taller than its content starts a refresh. The reset
				// that follows then holds the header at content height while refreshing, or
				// collapses it.
				if(enablePullToRefresh && refreshView.getVisiableHeight() > refreshView.getContentViewHeight()) {
					this.onRefresh();
				}
				resetRefreshViewHeight();
			} else if (lastVisibleItem == totalItemCount - 1) { //屏幕最后一条可见cell为footerView
				// Releasing with more than PULL_LOAD_MORE_DELTA of margin starts loading; either
				// way the margin animates back to zero.
				if(enablePullToLoadMore && loadMoreView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					this.onLoadMore();
				}
				this.resetLoadMoreViewHeight();
			}
		} else { // 总条目数==当前可见cell数,即条目没有超过一屏幕
			if(enablePullToRefresh && refreshView.getVisiableHeight() > refreshView.getContentViewHeight()) {
				this.onRefresh();
			}
			resetRefreshViewHeight();
		}
	}
	
	
	/**
	 * Runs during drawing. While the Scroller is active, it applies the current value to the view
	 * scrollBack names and posts another redraw, so the animation advances each frame until it
	 * finishes.
	 */
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (scrollBack == SCROLLBACK_HEADER) { // 如果是下拉行为
				refreshView.setVisiableHeight(scroller.getCurrY());
			} else if (scrollBack == SCROLLBACK_FOOTER) { // 如果是上拉行为
				loadMoreView.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}
	
	public RefreshView getRefreshView() {
		return refreshView;
	}

	public LoadMoreView getLoadMoreView() {
		return loadMoreView;
	}
	
	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}
	
	public boolean isAllowedRefreshAndLoadMoreAtTheSameTime() {
		return isAllowedRefreshAndLoadMoreAtTheSameTime;
	}

	/**
	 * 设置是否允许刷新和上拉加载同时存在，默认为true
	 * @param isAllowedRefreshAndLoadMoreAtTheSameTime
	 */
	public void setAllowedRefreshAndLoadMoreAtTheSameTime(boolean isAllowedRefreshAndLoadMoreAtTheSameTime) {
		this.isAllowedRefreshAndLoadMoreAtTheSameTime = isAllowedRefreshAndLoadMoreAtTheSameTime;
	}

	////////////////////////////////// 刷新监听 ////////////////////////////////////////
	/**
	 * 刷新监听
	 */
	public static interface OnRefreshListener {
		/**
		 * 执行刷新
		 * @return 返回刷新结果，可通过onRefreshed的参数获取
		 */
		public Object onRefreshing();
		/**
		 * 刷新完毕，在此处接收onRefreshing返回的数据，并进行相应处理。
		 * @param result 由onRefreshing方法的返回值传递过来
		 */
		public void onRefreshed(Object result);
	}
	////////////////////////////////// 刷新监听 end ////////////////////////////////////////
	
	
	////////////////////////////////// 加载更多监听 ////////////////////////////////////////
	/**
	 * 加载更多监听
	 */
	public static interface OnLoadMoreListener {
		/**
		 * 执行加载更多
		 * @return 返回加载更多结果，可通过onLoadedMore的参数获取
		 */
		public Object onLoadingMore();
		/**
		 * 加载更多完毕，在此处接收onLoadingMore返回的数据，并进行相应处理。
		 * @param result 由onLoadingMore方法的返回值传递过来
		 */
		public void onLoadedMore(Object result);
	}
	////////////////////////////////// 加载更多监听 end ////////////////////////////////////////
	
	
	////////////////////////////////// 刷新和加载更多任务 ////////////////////////////////////////
	/**
	 * 刷新任务
	 */
	protected class RefreshTask extends AsyncTask<Void, Object, Object> {
		@Override
		protected Object doInBackground(Void... params) {
			// Runs off the main thread; with no listener the result is null.
			return onRefreshListener != null ? onRefreshListener.onRefreshing() : null;
		}
		@Override
		protected void onPostExecute(Object result) {
			// Runs on the main thread: the listener gets the result first, then the flag is
			// cleared, the header collapses and its time stamp is updated.
			if(onRefreshListener != null) {
				onRefreshListener.onRefreshed(result);
			}
			onRefreshed();
			refreshView.setLastRefreshedAt();
		}
	}
	
	/**
	 * 加载更多任务
	 */
	protected class LoadMoreTask extends AsyncTask<Void, Object, Object> {
		@Override
		protected Object doInBackground(Void... params) {
			// Runs off the main thread; with no listener the result is null.
			return onLoadMoreListener != null ? onLoadMoreListener.onLoadingMore() : null;
		}
		@Override
		protected void onPostExecute(Object result) {
			if(onLoadMoreListener != null) {
				// The listener receives the result before the flag clears, so a load started from
				// within it is still ignored.
				onLoadMoreListener.onLoadedMore(result);
			}
			onLoadedMore();
			// Finishing a load also stamps the header's last refresh time.
			refreshView.setLastRefreshedAt();
		}
	}
	////////////////////////////////// 刷新和加载更多任务 end ////////////////////////////////////////

	
}
