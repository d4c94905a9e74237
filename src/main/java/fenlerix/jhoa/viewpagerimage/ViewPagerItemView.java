/*
 * One gallery page: it inflates a layout holding a DragImageView and a loading spinner, then takes
 * a page record through setData. It fetches the bitmap asynchronously with ImageLoader and shows
 * it once loading completes. reload repeats the fetch using the URL and context kept from the last
 * setData, so setData must come first.
 */
package fenlerix.jhoa.viewpagerimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

import fenlerix.jhoa.mobile.R;

public class ViewPagerItemView extends FrameLayout {

	private ViewTreeObserver viewTreeObserver;
	private JSONObject mObject;
	private DragImageView dragImageView;

	private int window_width;
	private int window_height;
	private int state_height;
	private String imageUrl;
	private Bitmap mBitmap;
	private Context context;

	public ViewPagerItemView(Context context) {
		super(context);
		setupViews();
	}

	public ViewPagerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews();

	}

	private void setupViews() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.viewpager_itemview, null);
		dragImageView = (DragImageView) view.findViewById(R.id.dragImage);
		addView(view);
	}

	/**
	 * Reads the four keys in order. A missing key throws JSONException, which is only printed, so
	 * no load starts and fields read before that key keep their new values.
	 */
	public void setData(JSONObject object, Context context) {
		mObject = object;
		try {
			this.context = context;
			imageUrl = object.getString("imageUrl");
			window_width = object.getInt("window_width");
			window_height = object.getInt("window_height");
			state_height = object.getInt("state_height");
			getBitMap(context, imageUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Clears the displayed image and drops the bitmap reference unless the bitmap is already
	 * recycled; reload can fetch it again.
	 */
	public void recycle() {
		dragImageView.setImageBitmap(null);
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap = null;
		}
	}

	public void reload() {
		getBitMap(context, imageUrl);
	}

	private void getBitMap(Context context, String imageUrl) {

		final ProgressBar spinner = (ProgressBar) findViewById(R.id.loading);
		// The spinner is shown when loading starts and hidden on both failure and success; only
		// success stores the bitmap and passes it to imageManger.
		ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				spinner.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				spinner.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				spinner.setVisibility(View.GONE);
				mBitmap = loadedImage;
				imageManger();
			}
		});
	}

	private void imageManger() {
		dragImageView.setImageBitmap(mBitmap);
		// Passes the activity published in ViewPagerActivity's static field, which is null once
		// that activity has been destroyed.
		dragImageView.setmActivity(ViewPagerActivity.ViewPagerActivity_EntityActivity);

		viewTreeObserver = dragImageView.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removes itself on the first layout pass so the sizes are applied at most once.
				// They are applied only when state_height is 0, which gives the full window
				// height.
				dragImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if (state_height == 0) {
					dragImageView.setScreen_H(window_height - state_height);
					dragImageView.setScreen_W(window_width);
				}
			}
		});
	}

}
