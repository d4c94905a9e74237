/*
 * Parses note receipt responses into FileRollBack items, setting each item element's children as
 * fields by name.
 */
package fenlerix.jhoa.parse;

import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.FileRollBack;

/**
 * @功能描述：便笺回执解析
 */
public class FileRollBackParser extends ItemParser<FileRollBack>
{
	public FileRollBackParser(DataSet<FileRollBack> dataSet)
	{
		super(dataSet, FileRollBack.class);
	}
}
