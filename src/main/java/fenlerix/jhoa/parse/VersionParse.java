/*
 * Parses version information responses into ClientVersionInfo items, setting each item element's
 * children through matching setters.
 */
package fenlerix.jhoa.parse;

import fenlerix.jhoa.bean.ClientVersionInfo;
import fenlerix.jhoa.bean.DataSet;

/**
 * @功能描述：版本信息解析
 */
public class VersionParse extends ItemParser<ClientVersionInfo>
{
	public VersionParse(DataSet<ClientVersionInfo> dataSet)
	{
		super(dataSet, ClientVersionInfo.class);
	}
}
