/*
 * Shows a full-screen, swipeable gallery of numbered JPEG pages. onCreate reads the screen size,
 * the status bar offset, the page count and the URL prefix from the launching Intent. setupViews
 * then turns these into one JSON record per page and hands the array to a ViewPagerAdapter. The
 * running instance is published in a static field that page views read. Both the back button and
 * the back key clear ImageLoader's disc and memory caches before closing.
 */
package fenlerix.jhoa.viewpagerimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenlerix.jhoa.mobile.R;
import fenlerix.jhoa.utils.NetworkUtils;

/**
 * @功能描述 : 图片浏览页面
 */
public class ViewPagerActivity extends Activity {

	/**
	 * Set in onCreate and cleared in onDestroy only when it still points to this instance, so
	 * destroying an older instance does not wipe a newer one's reference.
	 */
	public static ViewPagerActivity ViewPagerActivity_EntityActivity = null; // 自定义类的上下文
	private ViewPager mViewPager; // 滑动类
	private JSONArray mJsonArray; // 数据类
	private ViewPagerAdapter mViewPagerAdapter; // 适配器类
	private int pdfImageCount; // 图片的总数量
	private String pdfImageUrl; // 图片URL前缀
	private int window_width; // 界面宽度
	private int window_height; // 界面高度
	private int state_height; // 状态栏的高度
	private Button ButBackHome;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.viewpagerimage);

		ViewPagerActivity_EntityActivity = this;
		
		// 获取宽高
		WindowManager manager = getWindowManager();
		window_width = manager.getDefaultDisplay().getWidth();
		window_height = manager.getDefaultDisplay().getHeight();

		// 判断网络
		if (!NetworkUtils.isConnected(this)) {
			// This only warns; the gallery is still built without a connection.
			Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
		}

		// 获取状态栏高度
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		state_height = frame.top;

		// 获取传递值
		Intent intent = getIntent();
		// A missing count defaults to 0, which yields an empty gallery.
		pdfImageCount = intent.getIntExtra("pdfImageCount", 0);
		pdfImageUrl = intent.getStringExtra("pdfImageUrl");

		ButBackHome = (Button) findViewById(R.id.buttonback);
		ButBackHome.setOnClickListener(onClickListener);

		// 加载
		setupViews();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buttonback:
				ImageLoader.getInstance().clearDiscCache();
				ImageLoader.getInstance().clearMemoryCache();
				finish();
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Must run after the size and extras are read in onCreate, because every record copies them.
	 */
	private void setupViews() {

		mJsonArray = new JSONArray();
		for (int i = 0; i < pdfImageCount; i++) {
			JSONObject object = new JSONObject();
			try {
				// Pages are numbered from 1, so prefix "p/" with a count of 3 gives "p/1.jpg",
				// "p/2.jpg" and "p/3.jpg". A missing prefix extra concatenates as the text null.
				// The keys match those ViewPagerItemView.setData reads.
				object.put("imageUrl", pdfImageUrl + (i + 1) + ".jpg");
				object.put("window_width", window_width);
				object.put("window_height", window_height);
				object.put("state_height", state_height);
				mJsonArray.put(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPagerAdapter = new ViewPagerAdapter(this, mJsonArray);
		mViewPager.setAdapter(mViewPagerAdapter);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Treats back on ACTION_DOWN like the back button and consumes it; every other key goes to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			ImageLoader.getInstance().clearDiscCache();
			ImageLoader.getInstance().clearMemoryCache();
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (ViewPagerActivity_EntityActivity == this) {
			ViewPagerActivity_EntityActivity = null;
		}
		super.onDestroy();
	}
}
