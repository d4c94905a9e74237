/*
 * Holds one note's full details: title and body, the sender's name and guid, the send flags, the
 * parent guid, the recipient lists, the dispatch time, the receipt flag and the attachments. Every
 * string field starts empty, but the attachment set starts null, so readers must check
 * getAttachment() before iterating it.
 */
package fenlerix.jhoa.bean;

import java.io.Serializable;

/**
 * @功能描述：便笺详情；zsorg、zsorgadguid、sysflag、serverflag 是以;分隔、一一对应的收件人列表
 */
public class InboxDetail implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String guid = "";
	private String title = "";
	private String content = "";
	private String dispatchperson = "";
	private String dispatchpersonguid = "";
	private String sendsysflag = "";
	private String sendflag = "";
	private String parentguid = "";
	/**
	 * These four lists must split on ';' into the same number of items, because the i-th item of
	 * each belongs to the same recipient; for example zsorg "A;B" with zsorgadguid "g1;g2" pairs A
	 * with g1 and B with g2, and dropping an item from one list shifts every later pairing.
	 */
	private String zsorg = "";
	private String zsorgadguid = "";
	private String sysflag = "";
	private String serverflag = "";
	/**
	 * dispatchtime is stored as the raw text received; no date parsing happens in this class.
	 */
	private String dispatchtime = "";
	private String isrollback = "";
	/**
	 * Unlike the string fields this has no default, so it stays null until setAttachment is
	 * called.
	 */
	private DataSet<Attachment> attachment;

	public String getGuid()
	{
		return guid;
	}

	public void setGuid(String guid)
	{
		this.guid = guid;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getDispatchperson()
	{
		return dispatchperson;
	}

	public void setDispatchperson(String dispatchperson)
	{
		this.dispatchperson = dispatchperson;
	}

	public String getDispatchpersonguid()
	{
		return dispatchpersonguid;
	}

	public void setDispatchpersonguid(String dispatchpersonguid)
	{
		this.dispatchpersonguid = dispatchpersonguid;
	}

	public String getSendsysflag()
	{
		return sendsysflag;
	}

	public void setSendsysflag(String sendsysflag)
	{
		this.sendsysflag = sendsysflag;
	}

	public String getSendflag()
	{
		return sendflag;
	}

	public void setSendflag(String sendflag)
	{
		this.sendflag = sendflag;
	}

	public String getParentguid()
	{
		return parentguid;
	}

	public void setParentguid(String parentguid)
	{
		this.parentguid = parentguid;
	}

	public String getZsorg()
	{
		return zsorg;
	}

	public void setZsorg(String zsorg)
	{
		this.zsorg = zsorg;
	}

	public String getZsorgadguid()
	{
		return zsorgadguid;
	}

	public void setZsorgadguid(String zsorgadguid)
	{
		this.zsorgadguid = zsorgadguid;
	}

	public String getSysflag()
	{
		return sysflag;
	}

	public void setSysflag(String sysflag)
	{
		this.sysflag = sysflag;
	}

	public String getServerflag()
	{
		return serverflag;
	}

	public void setServerflag(String serverflag)
	{
		this.serverflag = serverflag;
	}

	public String getDispatchtime()
	{
		return dispatchtime;
	}

	public void setDispatchtime(String dispatchtime)
	{
		this.dispatchtime = dispatchtime;
	}

	public String getIsrollback()
	{
		return isrollback;
	}

	public void setIsrollback(String isrollback)
	{
		this.isrollback = isrollback;
	}

	public DataSet<Attachment> getAttachment()
	{
		return attachment;
	}

	public void setAttachment(DataSet<Attachment> attachment)
	{
		this.attachment = attachment;
	}
}
