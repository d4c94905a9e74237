/*
 * Blank screen with the nodata layout, used as the first placeholder page of the bottom menu.
 */
package fenlerix.jhoa.mobile;

import android.app.Activity;
import android.os.Bundle;

/**
 * 功能：底部菜单的首个占位页（空白），之后切到待办
 */
public class NoData extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nodata);
	}
}
