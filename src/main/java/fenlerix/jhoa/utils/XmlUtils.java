/*
 * Parses an XML string with a new SAX parser per call, sending every parse event to the caller's
 * handler; parse errors propagate as exceptions.
 */
package fenlerix.jhoa.utils;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @功能描述：XML 解析
 */
public class XmlUtils
{
	public static void saxParse(String xml, DefaultHandler handler) throws Exception
	{
		SAXParserFactory.newInstance().newSAXParser()
				.parse(new InputSource(new StringReader(xml)), handler);
	}
}
