package com.selmenix.mobile.serialization.xml;

import com.selmenix.mobile.serialization.SerializationFormatter;
import com.selmenix.mobile.serialization.SerializationHandlerFactory;
import com.selmenix.mobile.utils.XmlWriter;

import java.lang.reflect.Array;
import java.util.ArrayList;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;

/**
 * xml array serialization handler
 * 
 */
public class XmlArrayHandler extends AbstractXmlHandler {

	/**
	 * tag level, -1 until the root element opens
	 */
	private int level = -1;

	/**
	 * array root tag name
	 */
	private String tagName;

	/**
	 * xml handler for array serialization
	 */
	private AbstractXmlHandler xmlHandler;

	/**
	 * item object array
	 */
	private ArrayList items = new ArrayList();

	/**
	 * component type handler name
	 */
	private String componentHandlerName = SerializationFormatter.DEFAULT_HANDLER_NAME;

	/**
	 * support class type define.
	 */
	private Class supportClassType;

	/**
	 * Create XmlArrayHandler
	 */
	public XmlArrayHandler(Class classType) {
		// classType is the array class; for example, String[].class gives items of type String.
		this.supportClassType = classType;
	}

	/**
	 * Set xml root tag name
	 * 
	 * @param tagName
	 *            tag name
	 */
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	/**
	 * Get xml root tag name
	 * 
	 * @return tag name
	 */
	public String getTagName() {
		return this.tagName;
	}

	/**
	 * get object
	 * 
	 * @return array object
	 */
	public Object getObject() {
		Object array = null;

		// No items yields null, not an empty array. The cast below needs a reference component
		// type, and each item must fit it, or toArray throws ArrayStoreException.
		if (items.size() != 0) {
			array = Array.newInstance(this.supportClassType.getComponentType(),
					items.size());
			items.toArray((Object[]) array);
		}

		return array;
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

		// level counts open elements below the root element, which is skipped. An item ends when
		// an element at level 1 closes, and every event in between goes to the item handler.
		level++;

		if (level > 0) {
			SerializationHandlerFactory handlerFactory = this.formatter
					.getHandlerFactory(this.supportClassType
							.getComponentType());
			// One handler is resolved per item, lazily. The name in componentHandlerName is tried
			// first, then the component class name.
			if (handlerFactory != null && this.xmlHandler == null) {
				this.xmlHandler = (AbstractXmlHandler) handlerFactory
						.getHandler(this.componentHandlerName);
				if (this.xmlHandler == null) {
					this.xmlHandler = (AbstractXmlHandler) handlerFactory
							.getHandler(this.supportClassType
									.getComponentType().getName());
				}
			}

			if (this.xmlHandler != null) {
				this.xmlHandler.setFormatter(this.formatter);
				this.xmlHandler.startElement(name, attributes);
			}

		}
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

		if (this.xmlHandler != null) {
			this.xmlHandler.characters(ch, start, length);
		}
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

		if (this.xmlHandler != null) {
			this.xmlHandler.endElement(name);
		}

		if (this.level == 1) {
			// The handler is cleared after each item, so the next item starts with a new handler
			// and no leftover text.
			items.add(this.xmlHandler.getObject());
			// a new handler is created for the next item
			this.xmlHandler = null;
		}

		this.level--;
	}

	/**
	 * xml serialization
	 * 
	 * @param writer
	 *            writer
	 * @param source
	 *            source array object
	 * @param encoding
	 *            encoding parameter
	 * @exception Exception
	 *                serialization exception
	 */
	public void serialize(XmlWriter writer, Object source, String encoding)
			throws Exception {

		// Get handler for item with element tag
		Object[] array = (Object[]) source;
		// One item handler is resolved once and reused for every element. The same
		// componentHandlerName-then-class-name lookup applies.
		SerializationHandlerFactory handlerFactory = this.formatter
				.getHandlerFactory(this.supportClassType.getComponentType());
		if (handlerFactory != null) {
			this.xmlHandler = (AbstractXmlHandler) handlerFactory
					.getHandler(this.componentHandlerName);
			if (this.xmlHandler == null) {
				this.xmlHandler = (AbstractXmlHandler) handlerFactory
						.getHandler(this.supportClassType.getComponentType()
								.getName());
			}
		}

		// An XmlHandler wraps each item in tagName; without a tag, item texts are written back to
		// back.
		if (this.xmlHandler instanceof XmlHandler) {
			((XmlHandler) this.xmlHandler).setTagName(this.tagName);
		}

		this.xmlHandler.setDescribeProvider(getDescribeProvider());
		this.xmlHandler.setFormatter(this.formatter);

		for (int i = 0; i < array.length; i++) {

			this.xmlHandler.serialize(writer, array[i], encoding);

		}
	}

	public void setSupportClassType(Class supportClassType) {
		this.supportClassType = supportClassType;
	}

	public Class getSupportClassType() {
		return supportClassType;
	}

	public void setComponentHandlerName(String componentHandlerName) {
		this.componentHandlerName = componentHandlerName;
	}

	public String getComponentHandlerName() {
		return componentHandlerName;
	}
}
