/*
 * Serializable summary of one to-do list entry, holding an identifier, title, sender, date,
 * several status flags and a file identifier. All fields are strings that default to empty, which
 * lets the whole object travel as an Intent extra.
 */
package fenlerix.jhoa.bean;

import java.io.Serializable;

/**
 * @功能描述：待办件列表条目，随 Intent 传到详情界面
 */
public class DBJ implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String guid = "";
	private String title = "";
	private String sendPerson = "";
	private String sendDate = "";
	/**
	 * isNew, isout, istop and isreply are text, so tests on them compare strings rather than
	 * booleans.
	 */
	private String isNew = "";
	private String isout = "";
	private String istop = "";
	private String isreply = "";
	private String fileguid = "";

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

	public String getSendPerson()
	{
		return sendPerson;
	}

	public void setSendPerson(String sendPerson)
	{
		this.sendPerson = sendPerson;
	}

	public String getSendDate()
	{
		return sendDate;
	}

	public void setSendDate(String sendDate)
	{
		this.sendDate = sendDate;
	}

	public String getIsNew()
	{
		return isNew;
	}

	public void setIsNew(String isNew)
	{
		this.isNew = isNew;
	}

	public String getIsout()
	{
		return isout;
	}

	public void setIsout(String isout)
	{
		this.isout = isout;
	}

	public String getIstop()
	{
		return istop;
	}

	public void setIstop(String istop)
	{
		this.istop = istop;
	}

	public String getIsreply()
	{
		return isreply;
	}

	public void setIsreply(String isreply)
	{
		this.isreply = isreply;
	}

	public String getFileguid()
	{
		return fileguid;
	}

	public void setFileguid(String fileguid)
	{
		this.fileguid = fileguid;
	}
}
