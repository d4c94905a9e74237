/*
 * Checks that WebOffice loads exactly the url passed in its "url" extra into its WebView, read
 * back as the shadow's last loaded url. It also checks that the back button finishes the activity.
 */
package fenlerix.jhoa.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fenlerix.jhoa.StandIn;

/** WebOffice：显示 url 所指的网页 */
@RunWith(RobolectricTestRunner.class)
public class WebOfficeTest
{
	@Test
	public void showsThePageItsUrlNames() throws Exception
	{
		// Built on the StandIn server base so the address is served during the test.
		String url = StandIn.server().getBase() + "/weboffice/doc/2014001/";
		WebOffice activity = Robolectric.buildActivity(WebOffice.class, new Intent().putExtra("url", url)).setup().get();
		assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
		activity.findViewById(R.id.ButBack).performClick();
		assertTrue(activity.isFinishing());
	}
}
