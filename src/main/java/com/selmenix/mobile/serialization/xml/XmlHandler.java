package com.selmenix.mobile.serialization.xml;

import com.selmenix.mobile.utils.XmlWriter;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;

/**
 * xml serialization handler for simple value types
 * 
 */
public class XmlHandler extends AbstractXmlHandler {

	/**
	 * xml tag name
	 */
	private String tagName;

	/**
	 * serialize string buffer
	 */
	private StringBuffer sb = new StringBuffer();

	/**
	 * serialization result
	 */
	private Object result;

	/**
	 * support class type define.
	 */
	private Class supportClassType;

	/**
	 * create xml handler
	 * 
	 * @param classType
	 *            support class type
	 */
	public XmlHandler(Class classType) {
		this.supportClassType = classType;
	}

	/**
	 * set xml tag name
	 * 
	 * @param tagName
	 *            xml tag name
	 */
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	/**
	 * get xml tag name
	 * 
	 * @return xml tag name
	 */
	public String getTagName() {
		return this.tagName;
	}

	/**
	 * Parsing xml start element event
	 * 
	 * @param name
	 *            element name
	 * @param attributes
	 *            element attributes
	 * @exception SAXException
	 *                parsing xml exception
	 */
	public void startElement(String name, AttributeList attributes)
			throws SAXException {
		// The text buffer is not cleared here, so text accumulates over the instance's life. Use
		// one instance per value.
		this.result = null;
	}

	/**
	 * Parsing xml characters event
	 * 
	 * @param ch
	 *            character buffer
	 * @param start
	 *            character start index
	 * @param length
	 *            character length
	 */
	public void characters(char ch[], int start, int length)
			throws SAXException {

		sb.append(ch, start, length);
	}

	/**
	 * Parsing xml end element event
	 * 
	 * @param name
	 *            element name
	 * @exception SAXException
	 *                parsing xml exception
	 */
	public void endElement(String name) throws SAXException {

		String xmlString = sb.toString();

		// int or Integer text goes to Integer.valueOf, which throws on any non-digit, including
		// surrounding whitespace. For boolean, only "true" in any case gives true.
		if (int.class.isAssignableFrom(supportClassType)
				|| Integer.class.isAssignableFrom(supportClassType)) {
			result = Integer.valueOf(xmlString);
		} else if (boolean.class.isAssignableFrom(supportClassType)
				|| Boolean.class.isAssignableFrom(supportClassType)) {
			result = Boolean.valueOf(xmlString);
		} else if (String.class.isAssignableFrom(supportClassType)) {
			// Enclosing double quotes are removed; "\"ab\"" gives ab.
			if (xmlString.length() > 1 && xmlString.startsWith("\"") && xmlString.endsWith("\"")) {
				result = xmlString.substring(1, xmlString.length() - 1);
			} else {
				result = xmlString;
			}
		} else {
			// For other types, enclosing quotes are dropped, so "\"x\"" gives x. The four
			// true/false spellings give a Boolean; an Integer is taken where the text parses as
			// one, and the text itself otherwise.
			if (xmlString.length() > 1 && xmlString.startsWith("\"") && xmlString.endsWith("\"")) {
				result = xmlString.substring(1, xmlString.length() - 1);
			} else if ((xmlString.equals("false")) || (xmlString.equals("False"))
					|| (xmlString.equals("true")) || (xmlString.equals("True"))) {
				result = Boolean.valueOf(xmlString);
			} else {
				try {
					result = Integer.valueOf(xmlString);
				} catch (NumberFormatException e) {
					result = xmlString;
				}
			}
		}
	}

	/**
	 * get object
	 * 
	 * @return result object
	 */
	public Object getObject() {
		return result;
	}

	/**
	 * check support xml content
	 * 
	 * @param buffer
	 *            buffer content
	 * @param encoding
	 *            xml encoding define
	 * @return support status
	 */
	public boolean isSupport(byte[] buffer, String encoding) {
		return false;
	}

	/**
	 * xml serialization
	 * 
	 * @param writer
	 *            writer
	 * @param source
	 *            source object
	 * @param encoding
	 *            encoding parameter
	 * @exception Exception
	 *                serialization exception
	 */
	public void serialize(XmlWriter writer, Object source, String encoding)
			throws Exception {

		if (this.tagName != null) {
			writer.startElement(this.tagName);
		}

		// A null source is written as the text null.
		writer.characters(String.valueOf(source));

		if (this.tagName != null) {
			writer.endElement();
		}
	}
}
