/*
 * Lets the user pick the app's colour theme. Each colour view is matched by index to a style, and
 * that style's resource id is saved as a string under PreferenceHelper.THEME. Any click, including
 * back, finishes the screen.
 */
package fenlerix.jhoa.mobile;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import fenlerix.jhoa.factory.BaseActivity;
import fenlerix.jhoa.utils.PreferenceHelper;
import fenlerix.jhoa.utils.SpUtils;
import fenlerix.jhoa.utils.SysExitUtil;

/**
 * 个性设置：选择界面颜色（主题），返回后各界面按新主题重新加载
 */
public class PersonaSetting extends BaseActivity {

	/** 颜色选项，依次对应 AppTheme_Default、AppTheme_one … AppTheme_eleven */
	private static final int[] colors = { R.id.color_default, R.id.color_blue, R.id.color_fire,
			R.id.color_green, R.id.color_sandybrown, R.id.color_grey, R.id.color_deepskyblue,
			R.id.color_spgreen, R.id.color_mediumvioletred, R.id.color_deeppink, R.id.color_fuchsia,
			R.id.color_oldlace };
	/**
	 * Parallel to colors: colors[i] selects themes[i], so the two arrays have to keep the same
	 * length and order.
	 */
	private static final int[] themes = { R.style.AppTheme_Default, R.style.AppTheme_one,
			R.style.AppTheme_two, R.style.AppTheme_third, R.style.AppTheme_four, R.style.AppTheme_five,
			R.style.AppTheme_six, R.style.AppTheme_seven, R.style.AppTheme_eight, R.style.AppTheme_nine,
			R.style.AppTheme_ten, R.style.AppTheme_eleven };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate so the saved theme is in effect when the layout is
		// inflated.
		setTheme(PreferenceHelper.getTheme(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personasetting);
		SysExitUtil.AddActivity(this);
		findViewById(R.id.LinTopBack).setOnClickListener(new ColorClickListener());
		for (int id : colors) {
			findViewById(id).setOnClickListener(new ColorClickListener());
		}
	}

	private class ColorClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Searches the ids in order; a click on color_green (index 3) stores AppTheme_third,
			// and the back view matches nothing, so nothing is saved.
			for (int i = 0; i < colors.length; i++) {
				if (v.getId() == colors[i]) {
					SpUtils.setString(PersonaSetting.this, PreferenceHelper.THEME, String.valueOf(themes[i]));
					Toast.makeText(PersonaSetting.this, "设置成功", Toast.LENGTH_SHORT).show();
				}
			}
			// Runs for every click, so choosing a colour also closes the screen.
			finish();
		}
	}
}
