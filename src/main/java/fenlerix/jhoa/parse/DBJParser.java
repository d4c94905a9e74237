/*
 * Parses the to-do list response into DBJ items using the generic item parsing unchanged.
 */
package fenlerix.jhoa.parse;

import fenlerix.jhoa.bean.DBJ;
import fenlerix.jhoa.bean.DataSet;

/**
 * @功能描述：待办件列表解析
 */
public class DBJParser extends ItemParser<DBJ>
{
	public DBJParser(DataSet<DBJ> dataSet)
	{
		super(dataSet, DBJ.class);
	}
}
