/*
 * One flow opinion entry: who wrote it, the text and the end time, all kept as strings that start
 * empty, so an unset value reads as "" instead of null.
 */
package fenlerix.jhoa.bean;

/**
 * @功能描述：流程意见
 */
public class Flowopinion
{
	private String employeeName = "";
	private String content = "";
	private String endTime = "";

	public String getEmployeeName()
	{
		return employeeName;
	}

	public void setEmployeeName(String employeeName)
	{
		this.employeeName = employeeName;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getEndTime()
	{
		return endTime;
	}

	public void setEndTime(String endTime)
	{
		this.endTime = endTime;
	}
}
