/*
 * Holds one network disk's details as plain strings filled by setters, each starting as an empty
 * string so an unset field reads as "" rather than null. Only the name, the disk id and the used
 * and maximum space have getters.
 */
package fenlerix.jhoa.bean;

/**
 * @功能描述：网盘（云盘）信息
 */
public class DiskBean
{
	private String ownerType = "";
	private String useSpace = "";
	private String diskPermit = "";
	private String ownerName = "";
	private String name = "";
	private String ownerId = "";
	private String diskType = "";
	private String createTime = "";
	private String upTime = "";
	private String diskId = "";
	/**
	 * useSpace and maxSpace hold the space figures as text, so any sum or comparison needs parsing
	 * first, and the default "" does not parse as a number.
	 */
	private String maxSpace = "";

	public void SetOwnerType(String ownerType)
	{
		this.ownerType = ownerType;
	}

	public void SetUseSpace(String useSpace)
	{
		this.useSpace = useSpace;
	}

	public String GetUseSpace()
	{
		return useSpace;
	}

	public void SetDiskPermit(String diskPermit)
	{
		this.diskPermit = diskPermit;
	}

	public void SetOwnerName(String ownerName)
	{
		this.ownerName = ownerName;
	}

	public void SetName(String name)
	{
		this.name = name;
	}

	public String GetName()
	{
		return name;
	}

	public void SetOwnerId(String ownerId)
	{
		this.ownerId = ownerId;
	}

	public void SetDiskType(String diskType)
	{
		this.diskType = diskType;
	}

	public void SetCreateTime(String createTime)
	{
		this.createTime = createTime;
	}

	public void SetUpTime(String upTime)
	{
		this.upTime = upTime;
	}

	public void SetDiskId(String diskId)
	{
		this.diskId = diskId;
	}

	public String GetDiskId()
	{
		return diskId;
	}

	public void SetMaxSpace(String maxSpace)
	{
		this.maxSpace = maxSpace;
	}

	public String GetMaxSpace()
	{
		return maxSpace;
	}
}
