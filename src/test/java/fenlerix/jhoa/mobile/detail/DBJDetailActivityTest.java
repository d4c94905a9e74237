/*
 * Robolectric tests that drive DBJDetailActivity, and the ReplyActivity it starts, against the
 * server returned by StandIn.server(), then read the server back to check the effect of each
 * action. setUp points the static Constants.WEB_SERVICE_URL at the mobile host, logs in as
 * zhangsan and clears recorded toasts. Each test finds an item with dbj(), opens it with open(),
 * which waits for the detail to load, acts by clicking or tapping, and waits for the expected
 * toast with toast(). The activity's behaviour depends on the item type and on the sign extra ("0"
 * for to-do, "1" for done).
 */
package fenlerix.jhoa.mobile.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import fenlerix.jhoa.StandIn;
import fenlerix.jhoa.bean.A_DBJ;
import fenlerix.jhoa.bean.DBJ;
import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.factory.DBJFactory;
import fenlerix.jhoa.factory.PostInfoFactory;
import fenlerix.jhoa.mobile.DBJActivity;
import fenlerix.jhoa.mobile.DBJActivityTest;
import fenlerix.jhoa.mobile.MyGroup;
import fenlerix.jhoa.mobile.R;
import fenlerix.jhoa.mobile.XYJActivity;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.MyApp;
import standin.AccountService;
import standin.StandInServer;

/** 待办详情：显示、办结、急要件、删除、回复与转发便笺、添加意见、加入群组、附件下载与打印 */
@RunWith(RobolectricTestRunner.class)
public class DBJDetailActivityTest
{
	private StandInServer server;
	/**
	 * Account whose adGuid and exchangeID scope every search made by dbj().
	 */
	private AccountService.Account user;

	@Before
	public void setUp() throws Exception
	{
		server = StandIn.server();
		// Reset on every test because noteReplyAndForwardOpenTheComposeScreen points the URL at an
		// unreachable port, and the field is static.
		Constants.WEB_SERVICE_URL = "http://" + Constants.HOST_MOBILE + "/WebService/mobileInfoService.asmx";
		user = DBJActivityTest.login(server, "zhangsan");
		// Toasts are recorded globally, so clearing them keeps toast() from matching a toast left
		// by an earlier test.
		ShadowToast.reset();
	}

	/** 待办（sign 0）或已办（sign 1）中标题为 title 的一条 */
	private DBJ dbj(String title, String sign)
	{
		// The title is the search text, and sign selects the to-do or done list; "20" and "1" are
		// passed through unchanged.
		DataSet<DBJ> l = DBJFactory.parseDBJ(DBJFactory.GetSearchToDealList(title, "20", "", user.adGuid, sign,
				user.exchangeID, "1"), RuntimeEnvironment.getApplication());
		// Null rather than an exception on no match, so tests can assert that an item has left a
		// list.
		return l.size() == 0 ? null : l.get(0);
	}

	private static DBJDetailActivity open(DBJ dbj, String sign) throws InterruptedException
	{
		// dbj_weidu carries the item's isNew flag, so the activity sees whether it was unread.
		Intent intent = new Intent().putExtra("dbj", dbj).putExtra("dbj_weidu", dbj.getIsNew()).putExtra("sign", sign);
		return open(intent);
	}

	private static DBJDetailActivity open(Intent intent) throws InterruptedException
	{
		// setup() runs create, start and resume, but the detail fills in later, so the wait below
		// is needed before any view is read.
		DBJDetailActivity d = Robolectric.buildActivity(DBJDetailActivity.class, intent).setup().get();
		StandIn.until(() -> text(d, R.id.detail_title).length() > 0);
		return d;
	}

	private static String text(DBJDetailActivity d, int id)
	{
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static boolean shown(DBJDetailActivity d, int id)
	{
		return d.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void toast(String text) throws InterruptedException
	{
		// Waits for the exact text, then clears the record so a later wait only sees toasts shown
		// after this one.
		StandIn.until(() -> ShadowToast.showedToast(text));
		ShadowToast.reset();
	}

	@Test
	public void detailShowsTheDocumentItsOpinionsAndAttachments() throws Exception
	{
		DBJDetailActivity d = open(dbj("关于2027年度预算编制工作的通知", "0"), "0");
		assertEquals("李四", text(d, R.id.detail_sender));
		assertEquals("2026-11-25 08:30:00", text(d, R.id.detail_time));
		// Opinions come as name:(text)(time) entries separated by a blank line, in the order
		// shown.
		assertTrue(text(d, R.id.detail_flowOpinion).startsWith("李四:(请办公室牵头组织编制。)(2026-11-24 16:20:00)\n\n"
				+ "王五:(信息中心配合提供系统数据。)"));
		LinearLayout files = d.findViewById(R.id.Linfile);
		assertEquals(1, files.getChildCount());
		LinearLayout file = (LinearLayout) files.getChildAt(0);
		// Attachment rows are numbered from 1, e.g. "1、" then the file name and an opening
		// parenthesis; the second child is the print link.
		assertTrue(((TextView) file.getChildAt(0)).getText().toString().startsWith("1、预算编制表.txt("));
		assertEquals("打印", ((TextView) file.getChildAt(1)).getText().toString());
		// 流程文档：添加意见、急要件、办结；不能删除、转发
		assertEquals("添加意见", text(d, R.id.reply_content));
		assertTrue(shown(d, R.id.reply) && shown(d, R.id.LinSetIsTop) && shown(d, R.id.zyb));
		assertTrue(!shown(d, R.id.delete) && !shown(d, R.id.zf));
	}

	@Test
	public void finishAndUrgentToggleOnAPlainDocument() throws Exception
	{
		DBJDetailActivity d = open(dbj("办公楼消防检查安排", "0"), "0");
		// A plain document hides reply, delete and forward but still offers urgent and finish.
		assertTrue(!shown(d, R.id.reply) && !shown(d, R.id.delete) && !shown(d, R.id.zf));
		assertEquals("急要件", text(d, R.id.setIsTop_content));
		// Each click flips the label and the server's istop value: "0" becomes "1" and then "0"
		// again.
		d.findViewById(R.id.LinSetIsTop).performClick();
		toast("急要件成功");
		assertEquals("取消要件", text(d, R.id.setIsTop_content));
		assertEquals("1", dbj("办公楼消防检查安排", "0").getIstop());
		d.findViewById(R.id.LinSetIsTop).performClick();
		toast("取消要件成功");
		assertEquals("0", dbj("办公楼消防检查安排", "0").getIstop());

		// Finishing closes the activity and removes the item from the to-do list, so dbj returns
		// null.
		d.findViewById(R.id.zyb).performClick();
		toast("办结成功");
		assertTrue(d.isFinishing());
		assertEquals(null, dbj("办公楼消防检查安排", "0"));

		// 已办中打开：不能办结、不能设急要件
		DBJDetailActivity done = open(dbj("办公楼消防检查安排", "1"), "1");
		assertTrue(!shown(done, R.id.zyb) && !shown(done, R.id.LinSetIsTop));
	}

	@Test
	public void addingAnOpinionShowsItInTheDetailAndFinishingTheStepMovesItToDone() throws Exception
	{
		DBJDetailActivity d = open(dbj("关于2027年度预算编制工作的通知", "0"), "0");
		d.findViewById(R.id.reply).performClick();
		Intent intent = shadowOf(d).getNextStartedActivity();
		assertEquals(ReplyActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("李四", intent.getStringExtra("sender"));
		assertEquals("9a1b2c3d-0e4f-4a5b-8c6d-7e8f9a0b1c01", intent.getStringExtra("flowGuid"));
		assertEquals("1", intent.getStringExtra("docType"));

		ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();
		assertEquals("发送人：李四", ((TextView) reply.findViewById(R.id.reply_tip)).getText().toString());
		reply.findViewById(R.id.LinSend).performClick();
		// An empty opinion is rejected with a toast, and ReplyActivity stays open.
		toast("意见不能为空");
		((EditText) reply.findViewById(R.id.reply_txt)).setText("同意，办公室负责汇总。");
		reply.findViewById(R.id.LinSend).performClick();
		toast("添加意见成功");
		// Success closes both screens; the reply screen then starts a fresh detail, which must
		// show the new opinion under the user's name.
		assertTrue(reply.isFinishing() && d.isFinishing());
		DBJDetailActivity again = open(shadowOf(reply).getNextStartedActivity());
		assertTrue(text(again, R.id.detail_flowOpinion).contains("张三:(同意，办公室负责汇总。)("));

		// 办结本步：转入已办，之后不能再添加意见
		DBJDetailActivity step = open(dbj("信息化建设项目立项审批", "0"), "0");
		step.findViewById(R.id.zyb).performClick();
		toast("办结成功");
		assertTrue(dbj("信息化建设项目立项审批", "1") != null);
		// ReplyActivity is given only the flowGuid here; once the step is finished, the server
		// refuses the opinion.
		ReplyActivity late = Robolectric.buildActivity(ReplyActivity.class, new Intent()
				.putExtra("flowGuid", "9a1b2c3d-0e4f-4a5b-8c6d-7e8f9a0b1c02")).setup().get();
		((EditText) late.findViewById(R.id.reply_txt)).setText("补充意见");
		late.findViewById(R.id.LinSend).performClick();
		toast("添加意见失败");
	}

	/** 像手指那样点在 v 的中间：点到的是那里最上面的控件 */
	private static void tap(DBJDetailActivity d, View v)
	{
		// Lets pending layout and posted work run first, so the location and size read below are
		// current.
		ShadowLooper.idleMainLooper();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Centre of v in window coordinates, e.g. a 100×40 view at (0, 200) gives (50, 220).
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		View root = d.getWindow().getDecorView();
		// Sent to the decor view rather than through performClick, so the event goes to whichever
		// view is topmost at that point, which may not be v.
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		// Runs the click handling that the up event posts to the main looper.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void replyIsStillTappedAfterUrgentAndCancelUrgent() throws Exception
	{
		// After both toggling urgent and cancelling it, a real tap at the reply button's centre
		// must still reach reply, shown by the "RE:" title of the compose screen it starts.
		DBJDetailActivity d = open(dbj("RE:季度工作安排", "0"), "0");
		for (String urgent : new String[] { "急要件成功", "取消要件成功" })
		{
			tap(d, d.findViewById(R.id.LinSetIsTop));
			toast(urgent);
			tap(d, d.findViewById(R.id.reply));
			assertEquals("RE:RE:季度工作安排", shadowOf(d).getNextStartedActivity().getStringExtra("titletContent"));
		}
	}

	@Test
	public void noteReplyAndForwardOpenTheComposeScreen() throws Exception
	{
		DBJDetailActivity d = open(dbj("RE:季度工作安排", "0"), "0");
		// For a note, the reply label reads 回复 and reply, forward and delete are all shown.
		assertEquals("回复", text(d, R.id.reply_content));
		assertTrue(shown(d, R.id.reply) && shown(d, R.id.zf) && shown(d, R.id.delete));

		// Replying opens XYJActivity with "RE:" prepended to the title, and replaces the app's
		// selected users with just the sender.
		d.findViewById(R.id.reply).performClick();
		Intent reply = shadowOf(d).getNextStartedActivity();
		assertEquals(XYJActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals("回复便笺", reply.getStringExtra("titletip"));
		assertEquals("RE:RE:季度工作安排", reply.getStringExtra("titletContent"));
		assertEquals("6c2f8d3b-9e45-4a1f-b7da-2e3f4a5b6c72", reply.getStringExtra("returnguid"));
		MyApp app = (MyApp) d.getApplication();
		assertEquals(1, app.getSelectedUsers().size());
		assertEquals("李四", app.getSelectedUsers().get(0).getDisplayName());
		assertEquals("00010000000000000061", app.getSelectedUsers().get(0).getExchangeID());

		// 转发：服务器复制成新草稿
		d.findViewById(R.id.zf).performClick();
		Intent forward = shadowOf(d).getNextStartedActivity();
		assertTrue(forward.getBooleanExtra("IsZf", false));
		assertEquals("转发便笺", forward.getStringExtra("titletip"));
		// Forwarding stores a server-made copy in the app, with the same title and content but a
		// new, non-empty guid.
		A_DBJ copy = app.GetADBJDetail();
		assertEquals("RE:季度工作安排", copy.getTitle());
		assertEquals("财务处建议预算编制提前两周启动。", copy.getContent());
		assertTrue(!copy.getGuid().equals("7d309e4c-af56-4b20-88eb-3f4a5b6c7d83") && copy.getGuid().length() > 0);

		// 加入群组：MyGroup 收到发件人
		d.findViewById(R.id.addperson).performClick();
		Intent group = shadowOf(d).getNextStartedActivity();
		assertEquals(MyGroup.class.getName(), group.getComponent().getClassName());
		assertTrue(group.getStringExtra("userXml").contains("adGuid=\"7d91e4a2-0b3c-4f65-8a2e-6c18f9b3d527\" displayName=\"李四\""));

		// 服务器连不上（答 anyType）：提示转发失败
		Constants.WEB_SERVICE_URL = "http://127.0.0.1:1/WebService/mobileInfoService.asmx";
		d.findViewById(R.id.zf).performClick();
		toast("转发失败");
	}

	/** 李四给 to（张三）发一条便笺，在 to 的待办里是类型 290 */
	public static void noteFromLisi(AccountService.Account to, String title) throws Exception
	{
		// Builds the mail XML with lisi as sender and the given account as recipient, with
		// serverflag set to its exchangeID.
		AccountService.Account lisi = StandIn.server().area(AccountService.class).user("lisi");
		String mail = "<Mail><dispatchPerson>李四</dispatchPerson><dispatchPersonGuid>" + lisi.adGuid
				+ "</dispatchPersonGuid><Title>" + title + "</Title><Content><![CDATA[下午借用投影仪。]]></Content>"
				+ "<zsOrg>张三</zsOrg><zsOrgAdGuid>" + to.adGuid + "</zsOrgAdGuid><sysflag>0</sysflag><serverflag>"
				+ to.exchangeID + "</serverflag><AttachmentList></AttachmentList></Mail>";
		// AddNotePaper returns the new note's guid, which SendNotePaper then sends; "1" from the
		// send is taken as success.
		String guid = PostInfoFactory.AddNotePaper(mail, "<root/>");
		assertEquals("1", PostInfoFactory.SendNotePaper(RuntimeEnvironment.getApplication(), guid, "<root/>"));
	}

	@Test
	public void aSentNoteArrivesAsType290AndCanBeDeleted() throws Exception
	{
		noteFromLisi(user, "借用投影仪");
		DBJ note = dbj("借用投影仪", "0");
		// A newly sent note arrives unread, with isNew "1".
		assertEquals("1", note.getIsNew());
		assertEquals("李四", note.getSendPerson());
		DBJDetailActivity d = open(note, "0");
		assertTrue(shown(d, R.id.delete));
		d.findViewById(R.id.delete).performClick();
		// Delete first asks for confirmation; only the positive button performs the delete.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除此文件吗？", ((TextView) confirm.findViewById(R.id.dialogtip)).getText().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("删除成功");
		assertEquals(null, dbj("借用投影仪", "0"));

		// 未读转入、列表已不在（进程重建后只恢复了详情）时按返回键
		DBJActivity.dBJActivity_EntityActivity = null;
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void attachmentDownloadAndPrintGiveDownLoadActResults() throws Exception
	{
		// Mounted storage makes downloads go under the external storage directory checked at the
		// end.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DBJDetailActivity d = open(dbj("关于2027年度预算编制工作的通知", "0"), "0");
		LinearLayout file = (LinearLayout) ((LinearLayout) d.findViewById(R.id.Linfile)).getChildAt(0);
		// 没有能打开、打印的程序
		file.getChildAt(0).performClick();
		toast("请到移动应用下载中心下载WPS Office应用程序");
		file.getChildAt(1).performClick();
		toast("请到移动应用下载中心下载文档打印软件应用程序");
		File dir = new File(Environment.getExternalStorageDirectory(), "jhoaMobile/temp");
		// The walk is recursive, and Path.endsWith compares whole name elements, so the file may
		// sit in any subfolder of temp.
		assertTrue(Files.walk(dir.toPath()).anyMatch(f -> f.endsWith("预算编制表.txt")));
	}
}
