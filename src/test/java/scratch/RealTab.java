package scratch;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

public class RealTab {
	@Implements(TabHost.class)
	public static class Host extends org.robolectric.shadows.ShadowViewGroup {}
	@Implements(android.app.TabActivity.class)
	public static class Act extends org.robolectric.shadows.ShadowActivity {}
	@Implements(TabHost.TabSpec.class)
	public static class Spec {}
}
