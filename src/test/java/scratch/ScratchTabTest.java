package scratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import fenlerix.jhoa.mobile.NoData;
import fenlerix.jhoa.mobile.R;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {ShadowLAM.class, RealTab.Host.class, RealTab.Spec.class, RealTab.Act.class})
public class ScratchTabTest {
	public static class T extends TabActivity {
		public void onCreate(Bundle b) {
			super.onCreate(b);
			setContentView(R.layout.bottommenu);
			TabHost h = getTabHost();
			h.addTab(h.newTabSpec("a").setIndicator("A").setContent(new Intent(this, NoData.class)));
			h.addTab(h.newTabSpec("b").setIndicator("B").setContent(new Intent(this, NoData.class)));
		}
	}
	@Test
	public void tabs() throws Exception {
		T t = Robolectric.buildActivity(T.class).setup().get();
		t.getTabHost().setCurrentTabByTag("b");
		System.out.println("DIRECT " + t.getLocalActivityManager().startActivity("x", new Intent(t, NoData.class)) + " " + t.getLocalActivityManager().getClass().getClassLoader());
		System.out.println("CURRENT " + t.getTabHost().getCurrentTabTag() + t.getTabHost().getCurrentView() + " " + t.getLocalActivityManager().getCurrentActivity());
		assertNotNull(t.getLocalActivityManager().getCurrentActivity());
	}
}
