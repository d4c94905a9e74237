/*
 * Parses user information responses into User items through the generic element-to-setter mapping.
 */
package fenlerix.jhoa.parse;

import fenlerix.jhoa.bean.User;
import fenlerix.jhoa.bean.DataSet;

/**
 * @功能描述：用户信息解析
 */
public class UserParser extends ItemParser<User>
{
	public UserParser(DataSet<User> dataSet)
	{
		super(dataSet, User.class);
	}
}
