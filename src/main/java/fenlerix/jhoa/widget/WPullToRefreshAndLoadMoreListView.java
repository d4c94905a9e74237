/*
 * Replaces the pull-to-refresh header and load-more footer of the parent list view with layouts
 * built in code instead of inflated from XML. onCreate assigns the inherited refreshView and
 * loadMoreView fields to the two inner view classes. WRefreshView lays a progress bar and an arrow
 * image over each other on the left, with a centered hint and last-refreshed text. It also draws
 * its own arrow bitmap and builds the two rotations that flip it. WLoadMoreView puts two
 * overlapping centered texts and a left-hand progress bar on a white strip.
 */
package fenlerix.jhoa.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenlerix.jhoa.utils.Constants;

public class WPullToRefreshAndLoadMoreListView extends
		PullToRefreshAndLoadMoreListView {

	/**
	 * Static, so the one counter is shared by every instance and by any caller of the class.
	 */
	public static int getDataCount = 0;

	public WPullToRefreshAndLoadMoreListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public WPullToRefreshAndLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WPullToRefreshAndLoadMoreListView(Context context) {
		super(context);
	}



	/**
	 * Runs in place of the parent's view creation; context, refreshView and loadMoreView are
	 * inherited fields, so the custom views take the slots the parent already manages.
	 */
	protected void onCreate() {
		refreshView = new WRefreshView(context);
		loadMoreView = new WLoadMoreView(context);
	}
	

	  /**
	   * A non-static inner class, so each header holds a reference to the list view that created
	   * it.
	   */
	  public class WRefreshView extends RefreshView 
	  {
          
          public WRefreshView(Context context) { super(context); }

          public WRefreshView(Context context, AttributeSet attrs)  { super(context, attrs); }
          
	        @Override
	        protected void onCreate() 
	        {
	                // Bottom gravity keeps the content against the lower edge when the container
	                // is taller than its content, as it is while the header is pulled open.
	                container = new LinearLayout(context);
	                container.setGravity(Gravity.BOTTOM);
	                container.setBackgroundColor(Color.WHITE);
	                
	                contentView = new RelativeLayout(context);
	                contentView.setPadding(0, 10, 0, 10);
	                // The progress bar and the arrow share one centered FrameLayout, so either one
	                // appears in the same spot at the left, 20 px in.
	                FrameLayout arrowImageViewContainer = new FrameLayout(context);
	                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	                rlp.addRule(RelativeLayout.CENTER_VERTICAL);
	                rlp.setMargins(20, 0, 0, 0);
	                contentView.addView(arrowImageViewContainer, rlp);
	                progressBar = new ProgressBar(context);
	                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	                flp.gravity = Gravity.CENTER;
	                progressBar.setIndeterminate(true);
	                arrowImageViewContainer.addView(progressBar, flp);
	                arrowImageView = new ImageView(context);
	                flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	                flp.gravity = Gravity.CENTER;
	                // Reads the arrowImage field as it stands when onCreate runs, so the arrow
	                // shows whatever bitmap createArrowImage has stored by that time.
	                arrowImageView.setImageBitmap(arrowImage);
	                arrowImageViewContainer.addView(arrowImageView, flp);
	                
	                LinearLayout textContainer = new LinearLayout(context);
	                // MATCH_PARENT width with CENTER_IN_PARENT centers the texts across the whole
	                // row, not in the space to the right of the arrow.
	                rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	                rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
	                textContainer.setOrientation(LinearLayout.VERTICAL);
	                contentView.addView(textContainer, rlp);    
	                hintTextView = new TextView(context);
	                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	                hintTextView.setText(pullToRefreshText);
	                hintTextView.setGravity(Gravity.CENTER);
		            hintTextView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		            // setTextAppearance also sets the text color, so the black color must come
		            // after it to take effect.
		            hintTextView.setTextColor(Color.BLACK);
	                		
	                textContainer.addView(hintTextView, lp);
	                lastRefreshedAtTextView = new TextView(context);
	                lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	                lastRefreshedAtTextView.setGravity(Gravity.CENTER);
	                lastRefreshedAtTextView.setTextAppearance(context, android.R.style.TextAppearance_Small);
	                textContainer.addView(lastRefreshedAtTextView, lp);
	        }
	        
	        
	        @Override
	        protected void createArrowAnimation() {
	                // Load all of the animations we need in code rather than through XML
	               flipAnimation = new RotateAnimation(0, -180,
	                                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
	                               RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	              flipAnimation.setInterpolator(new LinearInterpolator());
	               flipAnimation.setDuration(250);
	                flipAnimation.setFillAfter(true);
	                reverseFlipAnimation = new RotateAnimation(-180, 0,
	                                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
	                                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	                reverseFlipAnimation.setInterpolator(new LinearInterpolator());
	                reverseFlipAnimation.setDuration(250);
	                reverseFlipAnimation.setFillAfter(true);
	        }

	        
	        @Override
	        protected void createArrowImage() {
	        	// A 21 x 25 bitmap shaded by a vertical gradient from transparent at y=0 to opaque
	        	// black at y=24, mirrored past that. The top bars come out faint and the arrowhead
	        	// near solid.
	        	Bitmap bitmap = Bitmap.createBitmap(21, 25, Bitmap.Config.ARGB_8888);
        		Canvas canvas = new Canvas(bitmap);
        		Paint paint = new Paint();
        		paint.setAntiAlias(true);
        		paint.setStyle(Paint.Style.FILL);
        		Shader mShader = new LinearGradient(0, 0, 0, 24, 0x00000000, 0xff000000, Shader.TileMode.MIRROR);
        		paint.setShader(mShader);
        		// Two bars span x 5 to 15, one at y 0 to 2.5 and one at y 4 to 8.5, and form a
        		// broken tail above the arrow.
        		RectF rect = new RectF(5, 0, 15, 2.5f);
        		canvas.drawRect(rect, paint);
        		RectF rect1 = new RectF(5, 4, 15, 8.5f);
        		canvas.drawRect(rect1, paint);
        		
        		Path mPath = new Path();
	            // A shaft from x 5 to 15 runs from y=10 down to y=13.5. It then widens to x 0 to
	            // 20 and closes at the tip (10, 23.66), so the arrow points down.
	            mPath.moveTo(5, 10);
	            mPath.lineTo(5, 13.5f);
	            mPath.lineTo(0, 13.5f);
	            mPath.lineTo(10, 23.66f);
	            mPath.lineTo(20,13.5f);
	            mPath.lineTo(15,13.5f);
	            mPath.lineTo(15, 10);
	            mPath.lineTo(5, 10);
	            mPath.close();
	            canvas.drawPath(mPath, paint); 
        		
	        // Frees the pixel memory of the bitmap being replaced; the isRecycled check avoids
	        // recycling it a second time.
	        if (arrowImage != null && !arrowImage.isRecycled()) {
	                	arrowImage.recycle();
	                }
	                arrowImage = bitmap;
	        }
	  }

	  /**
	   * A footer view with the same container and padding as the header, but with no arrow and no
	   * animations.
	   */
	  public class WLoadMoreView extends LoadMoreView 
	  {
          
          public WLoadMoreView(Context context) {
                  super(context);
          }
          
          public WLoadMoreView(Context context, AttributeSet attrs) {
                  super(context, attrs);
          }
          
          @Override
          protected void onCreate() 
          {
                  container = new LinearLayout(context);
                  container.setGravity(Gravity.BOTTOM);
                  int backgroundColor=Constants.SCHEMASTATE ? MyColor.NIGHT : Color.WHITE;
                  container.setBackgroundColor(backgroundColor);
                  container.setBackgroundColor(Color.WHITE);
                  
                  contentView = new RelativeLayout(context);
                  contentView.setGravity(Gravity.CENTER);
                  contentView.setPadding(0, 10, 0, 10);
                  
                  RelativeLayout.LayoutParams rlp;    
                  // This text and hintTextView sit in the same centered area and both start with
                  // clickToLoadMoreText; only this one gets medium black styling.
                  clickToLoadMoreTextView = new TextView(context);
                  rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                  rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                  clickToLoadMoreTextView.setGravity(Gravity.CENTER);
                  clickToLoadMoreTextView.setText(clickToLoadMoreText);
                  clickToLoadMoreTextView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
                  clickToLoadMoreTextView.setTextColor(Color.BLACK);
                  contentView.addView(clickToLoadMoreTextView, rlp);  
                  
                  hintTextView = new TextView(context);
                  rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                  rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                  hintTextView.setGravity(Gravity.CENTER);
                  hintTextView.setText(clickToLoadMoreText);
                  contentView.addView(hintTextView, rlp);
                  
                  progressBar = new ProgressBar(context);
                  // Placed like the header's spinner: vertically centered, with a 20 px left
                  // margin.
                  rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                  rlp.addRule(RelativeLayout.CENTER_VERTICAL);
                  rlp.setMargins(20, 0, 0, 0);
                  progressBar.setIndeterminate(true);
                  contentView.addView(progressBar, rlp);
          }
  }
}
