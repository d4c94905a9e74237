/*
 * One chat message, also used as a row of the recent-conversation list: sender name, text, status,
 * the other party's guid, the time and whether it was received. Strings default to empty except
 * status, which starts as "0", so a new message counts as read until its status is set to "1".
 */
package fenlerix.jhoa.bean;

/**
 * @功能描述：聊天消息，也用作会话列表的一行
 */
public class RecvMessage
{
	private String userName = "";
	private String conent = "";
	private String status = "0";
	private String recvUserGuid = "";
	private String msgTime = "";
	private boolean isRootUset = false;

	public String GetUserName()
	{
		return userName;
	}

	public void SetUserName(String userName)
	{
		this.userName = userName;
	}

	public String GetConent()
	{
		return conent;
	}

	public void SetConent(String conent)
	{
		this.conent = conent;
	}

	/** "1" 未读 */
	public String GetStatus()
	{
		return status;
	}

	public void SetStatus(String status)
	{
		this.status = status;
	}

	/** 会话对方的 guid */
	public String GetRecvUserGuid()
	{
		return recvUserGuid;
	}

	public void SetRecvUserGuid(String recvUserGuid)
	{
		this.recvUserGuid = recvUserGuid;
	}

	public String GetMsgTime()
	{
		return msgTime;
	}

	public void SetMsgTime(String msgTime)
	{
		this.msgTime = msgTime;
	}

	/** true 收到的消息（显示在左边） */
	public boolean GetIsRootUset()
	{
		return isRootUset;
	}

	public void SetIsRootUset(boolean isRootUset)
	{
		this.isRootUset = isRootUset;
	}
}
