package scratch;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocalActivityManager.class)
public class ShadowLAM {
	private final Map<String, Activity> activities = new HashMap<>();
	private Activity current;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws Exception {
		System.out.println("SHADOW startActivity " + id);
		current = activities.get(id);
		if (current == null) {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			current = Robolectric.buildActivity(c, intent).create().start().postCreate(null).resume().get();
			activities.put(id, current);
		}
		return current.getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() { return current; }
}
