/*
 * Walks the cloud-disk screens against the disk area of the StandIn server. SkyDriveActivity signs
 * in with the user name and password stored in SpUtils and lists that user's disks; a row click
 * starts DiskFileActivity for the chosen disk. The helpers reproduce user gestures: opening a
 * folder by name, long-pressing for the row menu, and picking files through AndFileManageActivity.
 * loaded and toast poll until the progress dialog closes or a toast appears, because the screens
 * load in the background. DiskService lets the tests inspect the server by name (path, bytes, id),
 * and deleteOnServer calls HttpDick directly to change the server behind an open screen.
 */
package fenlerix.jhoa.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import fenlerix.jhoa.StandIn;
import fenlerix.jhoa.andfilemanage.tools.AndFileManageActivity;
import fenlerix.jhoa.bean.DiskBean;
import fenlerix.jhoa.bean.DiskFileBean;
import fenlerix.jhoa.utils.HttpDick;
import fenlerix.jhoa.utils.SpUtils;
import standin.AccountService;
import standin.DiskService;

/** 金宏网盘：网盘列表、浏览、新建文件夹、上传（经文件选择器）、下载、删除，对着替身服务器 */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskTest
{
	/**
	 * The server-side view of the disks, used to look up paths, stored bytes and ids by name.
	 */
	private DiskService disks;

	@Before
	public void setUp() throws Exception
	{
		disks = StandIn.server().area(DiskService.class);
		// Marked as mounted because the test files are written under
		// Environment.getExternalStorageDirectory(), and downloads are read from there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static SkyDriveActivity skyDrive(String user, String password)
	{
		// SkyDriveActivity signs in with these stored values when it is built, so they must be set
		// first.
		SpUtils.setString(RuntimeEnvironment.getApplication(), "userName", user);
		SpUtils.setString(RuntimeEnvironment.getApplication(), "PS", password);
		return Robolectric.buildActivity(SkyDriveActivity.class).setup().get();
	}

	/** 用户从网盘列表点开第一个网盘 */
	private static DiskFileActivity openDisk(String user) throws Exception
	{
		SkyDriveActivity sky = skyDrive(user, "Abc12345");
		ListView list = (ListView) sky.findViewById(R.id.listviewdisk);
		StandIn.until(() -> list.getAdapter() != null);
		// Clicking row 0 starts DiskFileActivity. Its Intent is taken from the shadow and used to
		// build the next screen.
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(sky).getNextStartedActivity();
		DiskFileActivity disk = Robolectric.buildActivity(DiskFileActivity.class, intent).setup().get();
		loaded();
		return disk;
	}

	/** 等加载进度框关闭 */
	private static void loaded() throws Exception
	{
		StandIn.until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static List<String> names(Activity a)
	{
		// Rows are DiskFileBean items. With no adapter yet, the result is an empty list.
		ListAdapter adapter = ((ListView) a.findViewById(R.id.listviewDiskFile)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
		{
			names.add(((DiskFileBean) adapter.getItem(i)).GetName());
		}
		return names;
	}

	private static void open(DiskFileActivity a, String name) throws Exception
	{
		((ListView) a.findViewById(R.id.listviewDiskFile)).performItemClick(null, names(a).indexOf(name), 0);
		loaded();
	}

	/** 长按一行，在菜单里选 which（0 删除，1 下载） */
	private static void longPress(DiskFileActivity a, String name, int which)
	{
		ListView list = (ListView) a.findViewById(R.id.listviewDiskFile);
		int pos = names(a).indexOf(name);
		// Calling the listener directly skips touch handling, and the latest alert dialog is then
		// the menu it opened.
		list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	private static void toast(String text) throws Exception
	{
		StandIn.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String uid(String user) throws Exception
	{
		return StandIn.server().area(AccountService.class).user(user).adGuid;
	}

	/** 点“上传文件”，在文件选择器里进 dir 勾选 files，确定，结果交回网盘界面 */
	private static void upload(DiskFileActivity a, String dir, String... files) throws Exception
	{
		a.findViewById(R.id.linBottomUpFile).performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// 31 is the request code the upload button starts the picker with. The same Intent is
		// handed back through receiveResult below.
		assertEquals(31, started.requestCode);
		AndFileManageActivity picker = Robolectric.buildActivity(AndFileManageActivity.class, started.intent)
				.setup().get();
		pick(picker, dir);
		for (String f : files)
		{
			pick(picker, f);
		}
		// Menu item 1 confirms the selection and finishes the picker. Its result code and Intent
		// are then delivered to the disk screen as an activity result.
		shadowOf(picker).clickMenuItem(1);
		assertTrue(picker.isFinishing());
		shadowOf(a).receiveResult(started.intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	private static void pick(AndFileManageActivity picker, String name)
	{
		// Clicks every entry whose file name matches: a folder is entered, and a file is checked.
		ListView list = picker.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			if (((File) list.getAdapter().getItem(i)).getName().equals(name))
			{
				list.performItemClick(null, i, i);
			}
		}
	}

	private static File sdFile(String dir, String name, byte[] bytes) throws Exception
	{
		File f = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
		// Parent folders are created first so that Files.write can create the file.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bytes);
		return f;
	}

	@Test
	public void skyDriveListsTheUsersDisks() throws Exception
	{
		SkyDriveActivity sky = skyDrive("zhangsan", "Abc12345");
		ListView list = (ListView) sky.findViewById(R.id.listviewdisk);
		StandIn.until(() -> list.getAdapter() != null);
		// This account has exactly one disk, with id "101".
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("101", ((DiskBean) list.getAdapter().getItem(0)).GetDiskId());
	}

	@Test
	public void skyDriveWithoutDisksOrWithWrongPassword() throws Exception
	{
		skyDrive("wangwu", "123456");
		toast("没有网盘信息");
		// doLogin 的 code 不是 0000
		skyDrive("zhangsan", "wrong");
		toast("获取网盘信息失败");
	}

	@Test
	public void foldersOpenAndBottomBackReturnsToParent() throws Exception
	{
		DiskFileActivity a = openDisk("zhangsan");
		// The root holds both folders. Each level lists only its own children, and each press of
		// the bottom back button climbs one level.
		assertTrue(names(a).containsAll(Arrays.asList("工作文档", "通讯录")));
		open(a, "工作文档");
		assertTrue(names(a).containsAll(Arrays.asList("2014年", "周报")) && !names(a).contains("通讯录"));
		open(a, "2014年");
		assertEquals(Arrays.asList("年度计划"), names(a));
		a.findViewById(R.id.linBottomDiskBack).performClick();
		loaded();
		assertTrue(names(a).contains("周报") && !names(a).contains("年度计划"));
		a.findViewById(R.id.linBottomDiskBack).performClick();
		loaded();
		assertTrue(names(a).contains("工作文档"));
		// After returning to the root, the back button shows the undiskfileblck drawable. Before
		// any folder is opened it has no background, as the long-press test checks.
		assertEquals(R.drawable.undiskfileblck, shadowOf(a.findViewById(R.id.diskBack).getBackground())
				.getCreatedFromResId());
	}

	@Test
	public void aDiskNoLongerTheUsersClosesTheProgressAndShowsNoFiles() throws Exception
	{
		// 102 是李四的网盘：服务器答 code 0002，没有 data
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiskFileActivity.class)
				.putExtra("uid", uid("zhangsan")).putExtra("disk_id", "102");
		DiskFileActivity a = Robolectric.buildActivity(DiskFileActivity.class, intent).setup().get();
		loaded();
		toast("没有文件");
		// The adapter exists but holds no rows.
		assertEquals(0, ((ListView) a.findViewById(R.id.listviewDiskFile)).getAdapter().getCount());
	}

	@Test
	public void longPressOnAFolderOnlyOpensTheMenu() throws Exception
	{
		DiskFileActivity a = openDisk("zhangsan");
		ListView list = (ListView) a.findViewById(R.id.listviewDiskFile);
		// getChildAt takes a position relative to the first visible row.
		View row = list.getChildAt(names(a).indexOf("工作文档") - list.getFirstVisiblePosition());
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the looper for twice the long-press timeout, while the finger is down, makes
		// the touch count as a long press.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2, TimeUnit.MILLISECONDS);
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
		// 只弹出删除菜单，没有进入文件夹
		assertSame(ShadowAlertDialog.getLatestAlertDialog(), ShadowDialog.getLatestDialog());
		assertNull(a.findViewById(R.id.diskBack).getBackground());
	}

	@Test
	public void newFolderIsCreatedAndBlankOrTakenNamesAreRefused() throws Exception
	{
		DiskFileActivity a = openDisk("zhangsan");
		open(a, "工作文档");
		// There are three attempts in the open folder. A blank name is refused with a toast before
		// any request. The first real name is created, and the listing reloads. The same name
		// again is refused, and that toast is checked after the loop.
		for (String name : new String[] { " ", "会议纪要", "会议纪要" })
		{
			a.findViewById(R.id.linBottomCreateFile).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.fileName)).setText(name);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			if (name.equals(" "))
			{
				toast("文件名不能为空");
			}
			else
			{
				loaded();
			}
		}
		toast("文件夹已存在");
		// indexOf equal to lastIndexOf means the name appears once, so the second attempt added no
		// duplicate row.
		assertEquals(names(a).indexOf("会议纪要"), names(a).lastIndexOf("会议纪要"));
		assertTrue(names(a).contains("会议纪要"));
		assertEquals("/工作文档/会议纪要", disks.path("101", "会议纪要"));
	}

	@Test
	public void uploadTwoPickedFilesIntoTheOpenFolder() throws Exception
	{
		byte[] one = "第一份上传的材料".getBytes(StandardCharsets.UTF_8);
		sdFile("jhoaup", "材料一.txt", one);
		sdFile("jhoaup", "材料二.doc", new byte[] { 1, 2, 3 });
		DiskFileActivity a = openDisk("zhangsan");
		open(a, "工作文档");
		upload(a, "jhoaup", "材料一.txt", "材料二.doc");
		// Rows show names without extensions; for example, "材料一.txt" is listed as "材料一".
		StandIn.until(() -> names(a).containsAll(Arrays.asList("材料一", "材料二")));
		// The server must hold exactly the bytes written to the local file.
		assertArrayEquals(one, disks.bytes("101", "材料一"));
		assertEquals("/工作文档/材料二", disks.path("101", "材料二"));
	}

	@Test
	public void uploadIsRefusedWhenTheDiskIsFullOrTheFolderIsGone() throws Exception
	{
		// Uploading 4096 bytes to this account's disk is refused with the disk-full toast, and
		// nothing is stored.
		sdFile("jhoabig", "大文件.bin", new byte[4096]);
		DiskFileActivity a = openDisk("lisi");
		upload(a, "jhoabig", "大文件.bin");
		toast("网盘容量已满");
		assertNull(disks.path("102", "大文件"));
		// 打开的文件夹已在别处删除
		open(a, "归档");
		// Deleting the open folder on the server first means the next upload targets a folder that
		// no longer exists.
		assertEquals("{\"code\":\"0000\"}", deleteOnServer("lisi", "102", "folder_ids", "归档"));
		sdFile("jhoasmall", "小文件.txt", new byte[16]);
		upload(a, "jhoasmall", "小文件.txt");
		toast("上传失败");
		assertNull(disks.path("102", "小文件"));
	}

	/** 另一个会话在服务器上删除 */
	private String deleteOnServer(String user, String diskId, String kind, String name) throws Exception
	{
		// kind is "folder_ids" or "doc_ids" and carries the item's server id, looked up by name.
		// The raw JSON reply is returned for the caller to compare.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid(user)));
		params.add(new BasicNameValuePair("disk_id", diskId));
		params.add(new BasicNameValuePair(kind, disks.id(diskId, name)));
		params.add(new BasicNameValuePair("type", "2"));
		return HttpDick.GetDickMethod(params, "delete");
	}

	@Test
	public void downloadSavesTheFileWithItsBytes() throws Exception
	{
		DiskFileActivity a = openDisk("zhangsan");
		longPress(a, "通讯录", 1);
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jhoaMobile/temp/";
		toast("下载完成,文件已存放在" + dir + "目录下");
		assertArrayEquals(disks.bytes("101", "通讯录"), Files.readAllBytes(new File(dir, "通讯录.txt").toPath()));
	}

	@Test
	public void deleteRemovesFolderAndFileAndReportsWhatIsAlreadyGone() throws Exception
	{
		DiskFileActivity a = openDisk("zhangsan");
		// Menu item 0 deletes: first a folder, then a file.
		longPress(a, "临时", 0);
		toast("删除成功");
		longPress(a, "旧通知", 0);
		StandIn.until(() -> !names(a).contains("旧通知"));
		assertTrue(names(a).contains("过期通知") && !names(a).contains("临时"));
		// Both 草稿 and the deleted file must be gone from the server afterwards.
		assertNull(disks.path("101", "草稿"));
		assertNull(disks.path("101", "旧通知"));
		// 列表里还在、服务器上已没有：code 不是 0000
		ShadowToast.reset();
		assertEquals("{\"code\":\"0000\"}", deleteOnServer("zhangsan", "101", "doc_ids", "过期通知"));
		longPress(a, "过期通知", 0);
		toast("删除失败");
		assertTrue(names(a).contains("过期通知"));
	}
}
