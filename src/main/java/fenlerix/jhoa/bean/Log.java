/*
 * Serializable login record holding the client IP and the logon time as strings, each empty until
 * its setter is called.
 */
package fenlerix.jhoa.bean;

import java.io.Serializable;

/**
 * @功能描述：登录日志
 */
public class Log implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String clientip = "";
	private String logontime = "";

	public String getClientip()
	{
		return clientip;
	}

	public void setClientip(String clientip)
	{
		this.clientip = clientip;
	}

	public String getLogontime()
	{
		return logontime;
	}

	public void setLogontime(String logontime)
	{
		this.logontime = logontime;
	}

}
