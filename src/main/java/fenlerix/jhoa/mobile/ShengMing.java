/*
 * Shows the shengming layout as an activity, registers it with SysExitUtil, and closes it when the
 * top back bar is tapped.
 */
package fenlerix.jhoa.mobile;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import fenlerix.jhoa.factory.BaseActivity;
import fenlerix.jhoa.utils.SysExitUtil;

public class ShengMing extends BaseActivity {
	private LinearLayout LinTopBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shengming);
		SysExitUtil.AddActivity(this);
		LinTopBack = (LinearLayout) findViewById(R.id.LinTopBack);
		// The listener is attached only to LinTopBack, so its switch below handles just that id.
		LinTopBack.setOnClickListener(new ImageClickListener());
	}

	private class ImageClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.LinTopBack:
				// Finishing this activity returns the user to whatever activity was beneath it.
				finish();
				break;
			}
		}
	}
}
