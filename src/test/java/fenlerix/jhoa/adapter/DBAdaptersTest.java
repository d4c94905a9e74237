package fenlerix.jhoa.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.GroupBean;
import fenlerix.jhoa.bean.User;

/** 本地缓存：宿主上真实的 SQLite */
@RunWith(RobolectricTestRunner.class)
public class DBAdaptersTest
{
	@Test
	public void usersAndGroupsAreInsertedListedAndDeletedByGroup()
	{
		DB_UserAdapter users = DB_UserAdapter.getInstance(RuntimeEnvironment.getApplication());
		users.open();
		// A positive value means the row was inserted.
		assertTrue(users.insert("项目组", "李四", "u-lisi") > 0);
		users.insert("项目组", "王五", "u-wangwu");
		users.insert("值班组", "张三", "u-zhangsan");
		// Passing a group loads only that group's users, in insert order.
		users.initUser("项目组");
		List<String> l = new ArrayList<String>();
		for (User u : users.getUserList())
			l.add(u.getGroupName() + "/" + u.getDisplayName() + "/" + u.getAdGuid());
		assertEquals(Arrays.asList("项目组/李四/u-lisi", "项目组/王五/u-wangwu"), l);

		// The count of removed rows is returned, and the other group stays.
		assertEquals(2, users.deleteByGroup("项目组"));
		users.initUser();
		assertEquals(1, users.getUserList().size());
		assertEquals("张三", users.getUserList().get(0).getDisplayName());
		users.close();

		DB_groupAdapter groups = DB_groupAdapter.getInstance(RuntimeEnvironment.getApplication());
		DataSet<GroupBean> set = new DataSet<GroupBean>();
		for (String name : new String[] { "全体职工", "人事处" })
		{
			GroupBean g = new GroupBean();
			g.setName(name);
			set.add(g);
		}
		// Inserting groups needs no prior open; open comes before reading.
		assertTrue(groups.insert(set));
		groups.open();
		assertEquals(2, groups.getGroupList().size());
		assertEquals("人事处", groups.getGroupList().get(1).getName());

		// 清空后列表随之更新，库仍开着可再插入
		assertTrue(groups.deleteTable());
		assertEquals(0, groups.getGroupList().size());
		assertTrue(groups.insert(set));
		groups.open();
		assertEquals(2, groups.getGroupList().size());
		groups.close();
	}
}
