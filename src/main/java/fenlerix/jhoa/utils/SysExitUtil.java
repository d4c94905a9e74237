/*
 * Keeps every registered Activity in a static list, finishes them all on exit, then empties the
 * list.
 */
package fenlerix.jhoa.utils;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/**
 * @功能描述：记录打开的界面，退出时一并关闭
 */
public class SysExitUtil
{
	private static List<Activity> activityList = new ArrayList<Activity>();

	public static void AddActivity(Activity activity)
	{
		// Does not check for duplicates; an activity finished elsewhere stays in the list until
		// FinishActivity runs.
		activityList.add(activity);
	}

	public static void FinishActivity()
	{
		for (Activity activity : activityList)
		{
			activity.finish();
		}
		activityList.clear();
	}
}
