/*
 * Serializable holder for client update data: a version, download address and length for the
 * release build, plus a matching set prefixed debug. All fields are strings that default to empty,
 * so unset values read as empty rather than null.
 */
package fenlerix.jhoa.bean;

import java.io.Serializable;

public class ClientVersionInfo implements Serializable
{
	/**
	 * A fixed serial id lets serialized instances still deserialize after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	private String version = "";
	private String url = "";
	private String length = "";
	private String debugversion = "";
	private String debugurl = "";
	private String debuglength = "";

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getLength()
	{
		return length;
	}

	public void setLength(String length)
	{
		this.length = length;
	}

	public String getDebugversion()
	{
		return debugversion;
	}

	public void setDebugversion(String debugversion)
	{
		this.debugversion = debugversion;
	}

	public String getDebugurl()
	{
		return debugurl;
	}

	public void setDebugurl(String debugurl)
	{
		this.debugurl = debugurl;
	}

	public String getDebuglength()
	{
		return debuglength;
	}

	public void setDebuglength(String debuglength)
	{
		this.debuglength = debuglength;
	}

}
