/*
 * Serializable receipt row pairing a recipient's username with a status string; both start empty,
 * so an unset field reads as "" rather than null.
 */
package fenlerix.jhoa.bean;

import java.io.Serializable;

/**
 * @功能描述：便笺回执：收件人与状态（0 未送达，1 已送达，2 已阅读）
 */
public class FileRollBack implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String username = "";
	private String status = "";

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}
}
