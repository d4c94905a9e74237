/*
 * SAX handler that turns each item element into a new instance of the given class and adds it to
 * the caller's DataSet when the item closes. Text is buffered per element. At each closing tag
 * inside an item, the text is trimmed and passed to setField, which calls the matching setter that
 * takes one String. Subclasses override startElement and setField to handle nested children.
 */
package fenlerix.jhoa.parse;

import java.lang.reflect.Method;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import fenlerix.jhoa.bean.DataSet;

/**
 * @功能描述：解析 &lt;root&gt;&lt;item&gt;...&lt;/item&gt;&lt;/root&gt; 格式的返回数据，
 *        item 的每个子节点按节点名调用实体类对应的 set 方法
 */
public class ItemParser<T> extends DefaultHandler
{
	private DataSet<T> dataSet;
	private Class<T> itemClass;
	protected T item;
	/**
	 * Collects the character data, which SAX may deliver in several chunks, for the element being
	 * closed.
	 */
	private StringBuilder text = new StringBuilder();

	public ItemParser(DataSet<T> dataSet, Class<T> itemClass)
	{
		this.dataSet = dataSet;
		this.itemClass = itemClass;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException
	{
		// Clearing the buffer at every start means a parent's text that comes before its first
		// child is discarded.
		text.setLength(0);
		if ("item".equals(name(localName, qName)))
		{
			try
			{
				// The item class needs a public no-argument constructor; otherwise parsing stops
				// with a SAXException.
				item = itemClass.newInstance();
			}
			catch (Exception e)
			{
				throw new SAXException(e);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		String name = name(localName, qName);
		// Elements outside any item, such as root, are ignored.
		if (item == null)
		{
			return;
		}
		if ("item".equals(name))
		{
			dataSet.add(item);
			item = null;
		}
		else
		{
			setField(name, text.toString().trim());
		}
		text.setLength(0);
	}

	/**
	 * 按节点名设置字段，没有对应 set 方法的节点忽略
	 */
	protected void setField(String name, String value)
	{
		try
		{
			// Only the first letter is upper-cased, so docTitle maps to setDocTitle. Setters that
			// take a type other than String are not found.
			Method method = itemClass.getMethod("set" + name.substring(0, 1).toUpperCase()
					+ name.substring(1), String.class);
			method.invoke(item, value);
		}
		catch (NoSuchMethodException e)
		{
			// 不需要的节点
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static String name(String localName, String qName)
	{
		// A parser that is not namespace-aware may leave localName empty, so qName is used in that
		// case.
		return localName == null || localName.length() == 0 ? qName : localName;
	}
}
