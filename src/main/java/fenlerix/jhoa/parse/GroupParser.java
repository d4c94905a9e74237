/*
 * Parses group list responses into GroupBean items through the generic element-to-setter mapping.
 */
package fenlerix.jhoa.parse;

import fenlerix.jhoa.bean.GroupBean;
import fenlerix.jhoa.bean.DataSet;

/**
 * @功能描述：群组解析
 */
public class GroupParser extends ItemParser<GroupBean>
{
	public GroupParser(DataSet<GroupBean> dataSet)
	{
		super(dataSet, GroupBean.class);
	}
}
