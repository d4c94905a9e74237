/*
 * Serializable account record: login and display names, department, the adGuid and exchangeID
 * identifiers, sysflag, a service address, a path and a group name. All nine fields are strings
 * defaulting to "", so getters return null only if a setter stored null.
 */
package fenlerix.jhoa.bean;

import java.io.Serializable;

public class User implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String userName = "";
	private String displayName = "";
	private String depart = "";
	private String adGuid = "";
	/**
	 * A_DBJ_Factory passes this kind of value to the service under the parameter name dbName.
	 */
	private String exchangeID = "";
	private String sysflag = "";
	/**
	 * Holds a service address as received; the factories in this package read Constants for their
	 * service address instead of this field.
	 */
	private String webseriveurl = "";
	private String path = "";
	private String groupName = "";

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public String getDepart()
	{
		return depart;
	}

	public void setDepart(String depart)
	{
		this.depart = depart;
	}

	public String getAdGuid()
	{
		return adGuid;
	}

	public void setAdGuid(String adGuid)
	{
		this.adGuid = adGuid;
	}

	public String getExchangeID()
	{
		return exchangeID;
	}

	public void setExchangeID(String exchangeID)
	{
		this.exchangeID = exchangeID;
	}

	public String getSysflag()
	{
		return sysflag;
	}

	public void setSysflag(String sysflag)
	{
		this.sysflag = sysflag;
	}

	public String getWebseriveurl()
	{
		return webseriveurl;
	}

	public void setWebseriveurl(String webseriveurl)
	{
		this.webseriveurl = webseriveurl;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public String getGroupName()
	{
		return groupName;
	}

	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

}
