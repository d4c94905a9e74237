/*
 * Parses group member responses into User items through the generic element-to-setter mapping.
 */
package fenlerix.jhoa.parse;

import fenlerix.jhoa.bean.User;
import fenlerix.jhoa.bean.DataSet;

/**
 * @功能描述：群组成员解析
 */
public class GPersonParser extends ItemParser<User>
{
	public GPersonParser(DataSet<User> dataSet)
	{
		super(dataSet, User.class);
	}
}
