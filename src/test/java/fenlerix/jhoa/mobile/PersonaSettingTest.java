/*
 * Checks that each of twelve colour buttons on PersonaSetting saves its own theme and closes the
 * screen. The ids and themes arrays are paired by index. tearDown writes the default theme back so
 * the last choice does not carry into later tests.
 */
package fenlerix.jhoa.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fenlerix.jhoa.utils.PreferenceHelper;
import fenlerix.jhoa.utils.SpUtils;

/** 个性设置：十二种颜色依次对应 AppTheme_Default … AppTheme_eleven */
@RunWith(RobolectricTestRunner.class)
public class PersonaSettingTest
{
	@After
	public void tearDown()
	{
		// The theme is saved as the decimal string of the style resource id, under the
		// PreferenceHelper.THEME key.
		SpUtils.setString(RuntimeEnvironment.getApplication(), PreferenceHelper.THEME, String.valueOf(R.style.AppTheme_Default));
	}

	@Test
	public void eachColourSelectsItsTheme()
	{
		int[] ids = { R.id.color_default, R.id.color_blue, R.id.color_fire, R.id.color_green, R.id.color_sandybrown,
				R.id.color_grey, R.id.color_deepskyblue, R.id.color_spgreen, R.id.color_mediumvioletred,
				R.id.color_deeppink, R.id.color_fuchsia, R.id.color_oldlace };
		int[] themes = { R.style.AppTheme_Default, R.style.AppTheme_one, R.style.AppTheme_two, R.style.AppTheme_third,
				R.style.AppTheme_four, R.style.AppTheme_five, R.style.AppTheme_six, R.style.AppTheme_seven,
				R.style.AppTheme_eight, R.style.AppTheme_nine, R.style.AppTheme_ten, R.style.AppTheme_eleven };
		// Walks from the last pair down to index 0, so the final click picks the default theme. A
		// fresh activity is built each pass because every click finishes the one before it.
		for (int i = ids.length - 1; i >= 0; i--)
		{
			PersonaSetting act = Robolectric.setupActivity(PersonaSetting.class);
			act.findViewById(ids[i]).performClick();
			assertTrue(act.isFinishing());
			assertEquals(themes[i], PreferenceHelper.getTheme(act));
		}
	}
}
