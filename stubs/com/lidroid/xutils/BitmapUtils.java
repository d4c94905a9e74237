// Stands in for com.lidroid.xutils.BitmapUtils of xUtils 2 (not on Maven Central):
// display(ImageView, uri) hands the picture on to Universal Image Loader, which MyApp initialises.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BitmapUtils {

	/**
	 * The context is ignored here; xUtils' own BitmapUtils sets up its caches with it.
	 */
	public BitmapUtils(Context context) {
	}

	public void display(ImageView container, String uri) {
		ImageLoader.getInstance().displayImage(uri, container);
	}
}
