/*
 * Parses a to-do item detail in which flowopinion and attachment elements nested inside the item
 * become child objects. startElement creates the child, each inner element's text is set on that
 * child by reflection, and the closing child element appends it to the item's matching list.
 */
package fenlerix.jhoa.parse;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import fenlerix.jhoa.bean.A_DBJ;
import fenlerix.jhoa.bean.Attachment;
import fenlerix.jhoa.bean.DataSet;
import fenlerix.jhoa.bean.Flowopinion;

/**
 * @功能描述：待办件详情解析，item 下每个 flowopinion、attachment 节点是一条流程意见、一个附件
 */
public class A_DBJParser extends ItemParser<A_DBJ>
{
	/**
	 * Holds the Flowopinion or Attachment being filled. It is null outside a child element, which
	 * sends fields to the item itself.
	 */
	private Object child;

	public A_DBJParser(DataSet<A_DBJ> dataSet)
	{
		super(dataSet, A_DBJ.class);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		String name = localName == null || localName.length() == 0 ? qName : localName;
		if ("flowopinion".equals(name))
		{
			child = new Flowopinion();
		}
		else if ("attachment".equals(name))
		{
			child = new Attachment();
		}
	}

	@Override
	protected void setField(String name, String value)
	{
		if ("flowopinion".equals(name))
		{
			item.getFlowopinion().add((Flowopinion) child);
			child = null;
		}
		else if ("attachment".equals(name))
		{
			item.getAttachment().add((Attachment) child);
			child = null;
		}
		else if (child != null)
		{
			try
			{
				// Builds the setter name from the element name, so title becomes setTitle(String).
				// Any element without such a setter on the child is skipped silently.
				child.getClass().getMethod("set" + name.substring(0, 1).toUpperCase()
						+ name.substring(1), String.class).invoke(child, value);
			}
			catch (Exception e)
			{
				// 不需要的节点
			}
		}
		else
		{
			super.setField(name, value);
		}
	}
}
