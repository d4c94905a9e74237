/*
 * Parses note detail, collecting attachment elements inside the item into an Attachment list.
 * startElement opens a new Attachment, inner elements fill it by reflection, and the closing
 * attachment element appends it, creating the list on first use.
 */
package fenlerix.jhoa.parse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import fenlerix.jhoa.bean.Attachment;
import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.InboxDetail;

/**
 * @功能描述：便笺详情解析，每个附件是 item 下的一个 &lt;attachment&gt; 节点
 */
public class InboxDetailParser extends ItemParser<InboxDetail>
{
	private Attachment attachment;

	public InboxDetailParser(DataSet<InboxDetail> dataSet)
	{
		super(dataSet, InboxDetail.class);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		// Matches on qName alone, while the base class prefers localName when it is present.
		if ("attachment".equals(qName))
		{
			attachment = new Attachment();
		}
	}

	@Override
	protected void setField(String name, String value)
	{
		// Outside an attachment, elements go to the item's own setters.
		if (attachment == null)
		{
			super.setField(name, value);
		}
		else if ("attachment".equals(name))
		{
			if (item.getAttachment() == null)
			{
				item.setAttachment(new DataSet<Attachment>());
			}
			item.getAttachment().add(attachment);
			attachment = null;
		}
		else
		{
			try
			{
				Attachment.class.getMethod("set" + name.substring(0, 1).toUpperCase()
						+ name.substring(1), String.class).invoke(attachment, value);
			}
			catch (Exception e)
			{
				// 不需要的节点
			}
		}
	}
}
