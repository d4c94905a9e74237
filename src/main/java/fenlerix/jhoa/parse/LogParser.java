/*
 * Parses login log responses into Log items through the generic element-to-setter parser.
 */
package fenlerix.jhoa.parse;

import fenlerix.jhoa.bean.Log;
import fenlerix.jhoa.bean.DataSet;

/**
 * @功能描述：登录日志解析
 */
public class LogParser extends ItemParser<Log>
{
	public LogParser(DataSet<Log> dataSet)
	{
		super(dataSet, Log.class);
	}
}
