/*
 * Serializable group record with a guid, a name and a type string; each starts as an empty string,
 * so getters return null only if a setter was given null.
 */
package fenlerix.jhoa.bean;

import java.io.Serializable;

public class GroupBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String guid = "";
	private String name = "";
	private String type = "";

	public String getGuid()
	{
		return guid;
	}

	public void setGuid(String guid)
	{
		this.guid = guid;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

}
