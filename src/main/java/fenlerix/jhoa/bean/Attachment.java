/*
 * Holds one attachment's name, length, address, identifier, extension and list text, all as
 * strings that start empty rather than null.
 */
package fenlerix.jhoa.bean;

/**
 * @功能描述：附件
 */
public class Attachment
{
	private String attFileNameString = "";
	/**
	 * The length is text, so callers must parse it before any arithmetic or size formatting.
	 */
	private String attFileLengthString = "";
	private String attUrl = "";
	private String attGuidString = "";
	private String attFileExt = "";
	private String attachmentList = "";

	public String getAttFileNameString()
	{
		return attFileNameString;
	}

	public void setAttFileNameString(String attFileNameString)
	{
		this.attFileNameString = attFileNameString;
	}

	public String getAttFileLengthString()
	{
		return attFileLengthString;
	}

	public void setAttFileLengthString(String attFileLengthString)
	{
		this.attFileLengthString = attFileLengthString;
	}

	public String getAttUrl()
	{
		return attUrl;
	}

	public void setAttUrl(String attUrl)
	{
		this.attUrl = attUrl;
	}

	public String getAttGuidString()
	{
		return attGuidString;
	}

	public void setAttGuidString(String attGuidString)
	{
		this.attGuidString = attGuidString;
	}

	public String getAttFileExt()
	{
		return attFileExt;
	}

	public void setAttFileExt(String attFileExt)
	{
		this.attFileExt = attFileExt;
	}

	public String getAttachmentList()
	{
		return attachmentList;
	}

	public void setAttachmentList(String attachmentList)
	{
		this.attachmentList = attachmentList;
	}
}
