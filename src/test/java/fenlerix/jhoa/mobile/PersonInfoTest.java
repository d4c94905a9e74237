/*
 * Checks that PersonInfo shows the logged-in account. LoggedIn.as sets up lisi's session before
 * the activity is created, so its three labels carry his name, department and account, each after
 * its caption.
 */
package fenlerix.jhoa.mobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.TextView;

/** 个人信息：登录用户的姓名、部门和账号 */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoTest
{
	@Test
	public void showsTheLoggedInUser() throws Exception
	{
		LoggedIn.as("lisi");
		PersonInfo act = Robolectric.setupActivity(PersonInfo.class);
		assertEquals("姓名：李四", ((TextView) act.findViewById(R.id.user_Name)).getText().toString());
		assertEquals("部门：财务处", ((TextView) act.findViewById(R.id.userDepartment)).getText().toString());
		assertEquals("账号：lisi", ((TextView) act.findViewById(R.id.userName)).getText().toString());
	}
}
