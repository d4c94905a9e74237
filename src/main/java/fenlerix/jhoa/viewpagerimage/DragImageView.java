/*
 * An ImageView that one finger drags and two fingers pinch-zoom by moving its own layout bounds
 * rather than using a matrix. onLayout keeps the first bounds. onTouchEvent switches among NONE,
 * DRAG and ZOOM and passes each movement to onDrag or onZoom, then snaps back to the first bounds
 * when a release leaves the view narrower. The screen size given through the setters limits
 * dragging, and the bitmap's width limits zooming.
 */
package fenlerix.jhoa.viewpagerimage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * @功能描述 : 可双指缩放、单指拖动的图片
 */
public class DragImageView extends ImageView {

	private static final int NONE = 0, DRAG = 1, ZOOM = 2;

	private Activity mActivity; // 所在界面
	private int screen_W, screen_H; // 可见屏幕的宽高
	private int MAX_W, MIN_W; // 缩放的最大、最小宽度
	private int start_Left = -1, start_Top, start_Right, start_Bottom; // 初始位置
	private int start_x, start_y; // 上次触点
	private float beforeLenght; // 两触点的距离
	private int mode = NONE;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (bm != null) {
			// Example: a 400 px wide bitmap allows widths from 200 to 1200. Without a bitmap both
			// limits stay 0, so every zoom step on a visible view is rejected.
			MAX_W = bm.getWidth() * 3;
			MIN_W = bm.getWidth() / 2;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// -1 means the bounds are not yet recorded, so later layouts caused by drag and zoom never
		// replace the restore target.
		if (start_Left == -1) {
			start_Left = left;
			start_Top = top;
			start_Right = right;
			start_Bottom = bottom;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			start_x = (int) event.getRawX();
			start_y = (int) event.getRawY();
			// 放大后拖动图片，不翻页
			getParent().requestDisallowInterceptTouchEvent(getWidth() > screen_W);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mode = ZOOM;
			beforeLenght = spacing(event);
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// Raw screen coordinates are used because the view itself moves; view-local
				// coordinates would shift after every layout.
				onDrag((int) event.getRawX() - start_x, (int) event.getRawY() - start_y);
				start_x = (int) event.getRawX();
				start_y = (int) event.getRawY();
			} else if (mode == ZOOM && event.getPointerCount() == 2) {
				float afterLenght = spacing(event);
				// The scale is the ratio of successive finger distances, e.g. 200 to 220 px gives
				// 1.1. Updating beforeLenght makes each step relative to the previous one.
				onZoom(afterLenght / beforeLenght);
				beforeLenght = afterLenght;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			// 小于初始大小时复原
			if (getWidth() < start_Right - start_Left) {
				layout(start_Left, start_Top, start_Right, start_Bottom);
			}
			break;
		}
		return true;
	}

	/** 拖动：图片超出屏幕的方向才可移动，且不露出边外 */
	private void onDrag(int dx, int dy) {
		int left = getLeft(), top = getTop();
		if (getWidth() > screen_W) {
			// With a 1080 px screen and a 1500 px wide view, left stays within -420..0.
			left = Math.min(0, Math.max(screen_W - getWidth(), left + dx));
		}
		if (getHeight() > screen_H) {
			top = Math.min(0, Math.max(screen_H - getHeight(), top + dy));
		}
		layout(left, top, left + getWidth(), top + getHeight());
	}

	/** 缩放：以图片中心为准 */
	private void onZoom(float scale) {
		int w = (int) (getWidth() * scale);
		int h = (int) (getHeight() * scale);
		// A step that would cross a limit is dropped, not clamped, and only the width is tested.
		if (w > MAX_W || w < MIN_W) {
			return;
		}
		int cx = (getLeft() + getRight()) / 2;
		int cy = (getTop() + getBottom()) / 2;
		layout(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
