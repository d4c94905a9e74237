/*
 * Parses note list responses into InboxItem objects, one per item element, through the generic
 * parser.
 */
package fenlerix.jhoa.parse;

import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.InboxItem;

/**
 * @功能描述：便笺列表解析
 */
public class InboxParser extends ItemParser<InboxItem>
{
	public InboxParser(DataSet<InboxItem> dataSet)
	{
		super(dataSet, InboxItem.class);
	}
}
