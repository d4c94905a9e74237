/*
 * Robolectric test that opens ViewPagerActivity with a page count of 3 and a base image URL on the
 * StandIn.server() host. It moves the pager to each page in turn, waits for that page's image to
 * load and checks its size as 600×800. Pressing the back button must then finish the activity.
 */
package fenlerix.jhoa.viewpagerimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fenlerix.jhoa.StandIn;
import fenlerix.jhoa.mobile.R;

/** 图片浏览：按 pdfImageCount、pdfImageUrl 逐页显示替身服务器的文档页图片 */
@RunWith(RobolectricTestRunner.class)
public class ViewPagerActivityTest
{
	private ViewPagerActivity activity;

	@Before
	public void setUp() throws Exception
	{
		Intent intent = new Intent().putExtra("pdfImageCount", 3).putExtra("pdfImageUrl", StandIn.server().getBase() + "/weboffice/doc/2014001/");
		activity = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
	}

	/** 当前页的图片（加载完成后才有） */
	private BitmapDrawable shown(ViewPager pager)
	{
		// Looks up the pager child at the current page index, so it assumes child order matches
		// page order; the result is null until the image has loaded.
		ImageView image = (ImageView) pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.dragImage);
		return (BitmapDrawable) image.getDrawable();
	}

	@Test
	public void pagesThroughThreePictures() throws Exception
	{
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		for (int i = 0; i < 3; i++)
		{
			pager.setCurrentItem(i);
			// Images load asynchronously, so each page is polled until its drawable appears.
			StandIn.until(() -> shown(pager) != null);
			assertEquals(600, shown(pager).getBitmap().getWidth());
			assertEquals(800, shown(pager).getBitmap().getHeight());
		}
		activity.findViewById(R.id.buttonback).performClick();
		assertTrue(activity.isFinishing());
	}
}
