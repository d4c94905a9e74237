/*
 * Runnable entry point that starts the StandIn server, prepares the device through
 * LoginActivityTest.device, then builds the activity named by the package's launch intent. It
 * prints every visible text view in that activity's window. print walks the view tree depth first,
 * and an empty field prints its hint inside full-width brackets instead.
 */
package fenlerix.jhoa.mobile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fenlerix.jhoa.StandIn;

/** README 的启动命令（mvn -q test -Dtest=Start）：启动替身服务器和清单里的启动界面，打印界面上的文字 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		System.out.println("stand-in server on " + StandIn.server().getBase());
		LoginActivityTest.device();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		System.out.println("launcher: " + launch.getComponent().getClassName());
		// The class name is resolved by reflection, so whichever activity the manifest declares as
		// launcher is used. The launch intent is passed along as its starting intent.
		Activity a = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
				launch).setup().get();
		print(a.getWindow().getDecorView());
	}

	private static void print(View v)
	{
		// Hidden views are skipped. Children of a hidden group also report isShown as false, so
		// nothing under it prints, though the walk still visits them.
		if (v instanceof TextView && v.isShown())
		{
			TextView t = (TextView) v;
			System.out.println("[" + v.getClass().getSimpleName() + "] "
					+ (t.getText().length() > 0 ? t.getText() : "（" + t.getHint() + "）"));
		}
		if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
