/*
 * Holds one file or folder entry of a network disk as string fields, each starting as an empty
 * string and filled through setters. id, name, extType, pid, uuid and diskId have getters; the
 * permit, upload time, size, md5 and path are only stored.
 */
package fenlerix.jhoa.bean;

/**
 * @功能描述：网盘中的文件或文件夹
 */
public class DiskFileBean
{
	private String id = "";
	private String diskPermit = "";
	private String name = "";
	private String extType = "";
	private String upTime = "";
	private String pid = "";
	private String uuid = "";
	private String diskId = "";
	/**
	 * size is text, so it must be parsed before any arithmetic; "" means it was never set.
	 */
	private String size = "";
	private String md5 = "";
	private String path = "";

	public void SetId(String id)
	{
		this.id = id;
	}

	public String GetId()
	{
		return id;
	}

	public void SetDiskPermit(String diskPermit)
	{
		this.diskPermit = diskPermit;
	}

	public void SetName(String name)
	{
		this.name = name;
	}

	public String GetName()
	{
		return name;
	}

	public void SetextType(String extType)
	{
		this.extType = extType;
	}

	public String GetextType()
	{
		return extType;
	}

	public void SetUpTime(String upTime)
	{
		this.upTime = upTime;
	}

	public void SetPid(String pid)
	{
		this.pid = pid;
	}

	public String GetPid()
	{
		return pid;
	}

	public void SetUuid(String uuid)
	{
		this.uuid = uuid;
	}

	public String GetUuid()
	{
		return uuid;
	}

	public void SetDiskId(String diskId)
	{
		this.diskId = diskId;
	}

	public String GetDiskId()
	{
		return diskId;
	}

	public void SetSize(String size)
	{
		this.size = size;
	}

	public void SetMd5(String md5)
	{
		this.md5 = md5;
	}

	public void SetpPath(String path)
	{
		this.path = path;
	}
}
