/*
 * Serializable row of a note list, used for drafts, the outbox and replies: a guid, a title, the
 * sender and the send date, all strings that default to empty.
 */
package fenlerix.jhoa.bean;

import java.io.Serializable;

/**
 * @功能描述：便笺列表项（草稿箱、发件箱、回复件）
 */
public class InboxItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String guid = "";
	private String title = "";
	private String sendperson = "";
	private String senddate = "";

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

	public String getSendperson()
	{
		return sendperson;
	}

	public void setSendperson(String sendperson)
	{
		this.sendperson = sendperson;
	}

	public String getSenddate()
	{
		return senddate;
	}

	public void setSenddate(String senddate)
	{
		this.senddate = senddate;
	}
}
