/*
 * Holds a to-do item's detail: identifiers, title, sender, date, content and flow flags as
 * strings, plus sets of flow opinions and attachments. String fields start empty rather than null,
 * so string methods can be called without a null check. The two sets have no setters; they can
 * only be filled through add on the live instances the getters return.
 */
package fenlerix.jhoa.bean;

/**
 * @功能描述：待办件详情，含流程意见和附件
 */
public class A_DBJ
{
	private String guid = "";
	private String title = "";
	private String sendPerson = "";
	private String sendpersonGuid = "";
	private String sendDate = "";
	private String content = "";
	private String fileGUID = "";
	private String istop = "";
	private String type = "";
	private String flowGUID = "";
	private String flowsign = "";
	private String sendflag = "";
	private String sysflag = "";
	private String parentguid = "";
	/**
	 * Created eagerly, so getFlowopinion and getAttachment never return null.
	 */
	private DataSet<Flowopinion> flowopinion = new DataSet<Flowopinion>();
	private DataSet<Attachment> attachment = new DataSet<Attachment>();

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

	public String getSendpersonGuid()
	{
		return sendpersonGuid;
	}

	public void setSendpersonGuid(String sendpersonGuid)
	{
		this.sendpersonGuid = sendpersonGuid;
	}

	public String getSendDate()
	{
		return sendDate;
	}

	public void setSendDate(String sendDate)
	{
		this.sendDate = sendDate;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getFileGUID()
	{
		return fileGUID;
	}

	public void setFileGUID(String fileGUID)
	{
		this.fileGUID = fileGUID;
	}

	public String getIstop()
	{
		return istop;
	}

	public void setIstop(String istop)
	{
		this.istop = istop;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getFlowGUID()
	{
		return flowGUID;
	}

	public void setFlowGUID(String flowGUID)
	{
		this.flowGUID = flowGUID;
	}

	public String getFlowsign()
	{
		return flowsign;
	}

	public void setFlowsign(String flowsign)
	{
		this.flowsign = flowsign;
	}

	public String getSendflag()
	{
		return sendflag;
	}

	public void setSendflag(String sendflag)
	{
		this.sendflag = sendflag;
	}

	public String getSysflag()
	{
		return sysflag;
	}

	public void setSysflag(String sysflag)
	{
		this.sysflag = sysflag;
	}

	public String getParentguid()
	{
		return parentguid;
	}

	public void setParentguid(String parentguid)
	{
		this.parentguid = parentguid;
	}

	public DataSet<Flowopinion> getFlowopinion()
	{
		return flowopinion;
	}

	public DataSet<Attachment> getAttachment()
	{
		return attachment;
	}
}
