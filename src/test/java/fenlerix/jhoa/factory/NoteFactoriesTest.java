package fenlerix.jhoa.factory;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fenlerix.jhoa.StandIn;
import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.FileRollBack;
import fenlerix.jhoa.bean.InboxDetail;
import fenlerix.jhoa.bean.InboxItem;
import fenlerix.jhoa.bean.User;
import fenlerix.jhoa.mobile.InboxActivity;
import fenlerix.jhoa.utils.Constants;
import fenlerix.jhoa.utils.SpUtils;
import standin.AccountService;
import standin.StandInServer;

/** 便笺接口的约定：Add/Update 返回的 guid 用于发送、分页切分、回执状态、空与 anyType 回复 */
@RunWith(RobolectricTestRunner.class)
public class NoteFactoriesTest
{
	private static final String URL = "http://%s/WebService/mobileInfoService.asmx";
	private StandInServer server;

	@Before
	public void setUp() throws Exception
	{
		server = StandIn.server();
		Constants.WEB_SERVICE_URL = String.format(URL, Constants.HOST_MOBILE);
	}

	private User user(String name)
	{
		AccountService.Account a = server.area(AccountService.class).user(name);
		User u = new User();
		u.setDisplayName(a.displayName);
		u.setAdGuid(a.adGuid);
		u.setSysflag(a.sysflag);
		u.setExchangeID(a.exchangeID);
		SpUtils.setString(RuntimeEnvironment.getApplication(), "adGuid", a.adGuid);
		SpUtils.setString(RuntimeEnvironment.getApplication(), "exchangeId", a.exchangeID);
		return u;
	}

	/** 与 XYJActivity 相同格式的 MailXml（guid 为空时是新建），收件人为李四 */
	public static String mail(String guid, User from, String title)
	{
		return "<Mail>" + (guid.isEmpty() ? "" : "<Guid>" + guid + "</Guid>") + "<dispatchPerson>"
				+ from.getDisplayName() + "</dispatchPerson><dispatchPersonGuid>" + from.getAdGuid()
				+ "</dispatchPersonGuid><Title>" + title + "</Title><Content><![CDATA[" + title
				+ "]]></Content><zsOrg>李四</zsOrg><zsOrgAdGuid>7d91e4a2-0b3c-4f65-8a2e-6c18f9b3d527</zsOrgAdGuid>"
				+ "<sysflag>1</sysflag><serverflag>00010000000000000061</serverflag><AttachmentList></AttachmentList>"
				+ "</Mail>";
	}

	@Test
	public void guidOfAddAndUpdateIsSentAndItsReceiptsMove() throws Exception
	{
		User zhangsan = user("zhangsan");
		String guid = PostInfoFactory.AddNotePaper(mail("", zhangsan, "规则甲"), "<root/>");
		assertEquals(36, guid.length());
		assertEquals(guid, PostInfoFactory.UpdateNotePaper(mail(guid, zhangsan, "规则甲改").replace("<AttachmentList>",
				"<AttachmentList><Attachment><FileName>a.txt</FileName><FileData>YQ==</FileData></Attachment>"), "<root/>"));
		assertEquals("0", PostInfoFactory.UpdateNotePaper(mail("no-such-note", zhangsan, "规则"), "<root/>"));
		assertEquals("1", PostInfoFactory.SendNotePaper(RuntimeEnvironment.getApplication(), guid, "<root/>"));
		assertEquals("0", InboxFactory.SendNotePaper("no-such-note", "", "<root/>"));

		DataSet<FileRollBack> receipts = FileRollBackFactory.parseInbox(
				FileRollBackFactory.GetFileRollbackSimpleInfo(guid, "0", "290"), null);
		assertEquals("李四", receipts.get(0).getUsername());
		// 进了李四的待办：已送达；李四打开详情：已阅读
		assertEquals("1", receipts.get(0).getStatus());
		User lisi = user("lisi");
		String[] detail = new String[1];
		InboxDetailFactory.GetNotePaperInfoByGUID(guid, lisi.getExchangeID(), lisi.getAdGuid(), "李四", r -> detail[0] = r);
		StandIn.until(() -> detail[0] != null);
		InboxDetail d = InboxDetailFactory.parseInbox(detail[0], null).get(0);
		assertEquals("规则甲改", d.getTitle());
		assertEquals("张三", d.getDispatchperson());
		assertEquals(guid, d.getParentguid());
		String blob = d.getAttachment().get(0).getAttGuidString();
		assertEquals("1", PostInfoFactory.DeleteAttachmentByBlobGuid(blob, RuntimeEnvironment.getApplication()));
		assertEquals("0", PostInfoFactory.DeleteAttachmentByBlobGuid(blob, RuntimeEnvironment.getApplication()));
		assertEquals("2", FileRollBackFactory.parseInbox(
				FileRollBackFactory.GetFileRollbackSimpleInfo(guid, "0", "290"), null).get(0).getStatus());
	}

	@Test
	public void splitValueGivesNewerOrOlderNotes() throws Exception
	{
		User lisi = user("lisi");
		for (String t : new String[] { "切分一", "切分二", "切分三" })
		{
			PostInfoFactory.AddNotePaper(mail("", lisi, t), "<root/>");
		}
		DataSet<InboxItem> all = InboxFactory.parseInbox(InboxFactory.GetSearchNotePaperList("切分", "20", "",
				lisi.getAdGuid(), "0", "", "1"), null);
		assertEquals("切分三", all.get(0).getTitle());
		String middle = all.get(1).getSenddate();
		assertEquals("切分三", InboxFactory.parseInbox(InboxFactory.GetSearchNotePaperList("切分", "20", middle,
				lisi.getAdGuid(), "0", "", "1"), null).get(0).getTitle());
		DataSet<InboxItem> older = InboxFactory.parseInbox(InboxFactory.GetSearchNotePaperList("切分", "1", middle,
				lisi.getAdGuid(), "0", "", "0"), null);
		assertEquals(1, older.size());
		assertEquals("切分一", older.get(0).getTitle());
	}

	@Test
	public void emptyAndAnyTypeRepliesShowNoDataOrDataError() throws Exception
	{
		assertEquals(0, InboxFactory.parseInbox("anyType", null).size());
		assertEquals(0, InboxFactory.parseInbox("<root />", null).size());
		assertEquals(0, FileRollBackFactory.parseInbox("", null).size());
		assertEquals("", FileRollBackFactory.GetFileRollbackSimpleInfo("no-such-note", "0", "290"));

		user("zhaoliu");
		Robolectric.buildActivity(InboxActivity.class, new Intent().putExtra("status", 2)).setup();
		StandIn.until(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		Constants.WEB_SERVICE_URL = String.format(URL, "127.0.0.1:1");
		try
		{
			assertEquals("anyType", InboxFactory.GetNewestNotePaperList("20", "", "", "2", "", "1"));
			Robolectric.buildActivity(InboxActivity.class, new Intent().putExtra("status", 2)).setup();
			StandIn.until(() -> "数据异常".equals(ShadowToast.getTextOfLatestToast()));
		}
		finally
		{
			Constants.WEB_SERVICE_URL = String.format(URL, Constants.HOST_MOBILE);
		}
	}
}
