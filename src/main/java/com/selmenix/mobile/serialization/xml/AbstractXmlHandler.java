package com.selmenix.mobile.serialization.xml;

import com.selmenix.mobile.serialization.SerializationDescribeProvider;
import com.selmenix.mobile.serialization.SerializationFormatter;
import com.selmenix.mobile.serialization.SerializationHandler;
import com.selmenix.mobile.utils.XmlWriter;

import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 抽象XML序列化处理器
 * 
 * extends HandlerBase是为了实现sax的功能
 * 
 */
public abstract class AbstractXmlHandler extends HandlerBase implements
		SerializationHandler {

	/**
	 * 序列化格式器
	 */
	protected SerializationFormatter formatter;

	/**
	 * 序列化说明提供者
	 */
	protected SerializationDescribeProvider describeProvider;

	/**
	 * SAX处理器构造器
	 */
	public AbstractXmlHandler() {
		super();
	}

	/**
	 * 序列化
	 * 
	 * @param formatter
	 *            序列化格式器
	 * @param outputStream
	 *            输出流
	 * @param encoding
	 *            编码格式
	 * @param source
	 *            序列化对象
	 * @param describeProvider
	 *            序列化说明提供者对象
	 * @throws Exception
	 *             序列化异常
	 */
	public void serialize(SerializationFormatter formatter, Object source,
			OutputStream outputStream, String encoding,
			SerializationDescribeProvider describeProvider) throws Exception {

		// The formatter and provider are kept in fields so the abstract serialize and the SAX
		// callbacks can reach them. An instance therefore holds per-call state and should serve
		// one call at a time.
		this.formatter = formatter;
		this.describeProvider = describeProvider;

		if (encoding == null)
			encoding = SerializationFormatter.DEFAULT_ENCODEING;

		/*
		 * 用自定义的XML写类来写入数据到流中
		 */
		XmlWriter writer = new XmlWriter(outputStream, encoding);

		// Order matters: the declaration, then the body from the subclass, then endDocument before
		// close.
		writer.startDocument(encoding, true);

		// A describe with a tag name gives the document its root element; endDocument closes it.
		if (describeProvider instanceof XmlSerializationDescribe && ((XmlSerializationDescribe) describeProvider).hasTagName())
			writer.startElement(((XmlSerializationDescribe) describeProvider).getLocalName());

		serialize(writer, source, encoding);

		writer.endDocument();

		writer.close();
	}

	/**
	 * 关联序列化
	 * 
	 * @param writer
	 *            xml写对象
	 * @param source
	 *            序列化对象
	 * @param encoding
	 *            编码格式
	 */
	public abstract void serialize(XmlWriter writer, Object source,
			String encoding) throws Exception;

	/**
	 * get xml SAX parser object
	 * 
	 * @return xml SAX parser object
	 * @throws Exception
	 *             get parser exception
	 */
	private SAXParser getParser() throws Exception {
		// A new factory is made on every call. Namespace awareness is off, so element names arrive
		// with their prefixes; getLocalName strips them.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(false);
		factory.setValidating(false);
		// 禁止解析外部实体
		try {
			// Turns off external entity resolution. A parser that rejects these features is still
			// used, with its default settings.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// 解析器不支持这些特性
		}
		return factory.newSAXParser();
	}

	public void setDescribeProvider(SerializationDescribeProvider describeProvider) {
		this.describeProvider = describeProvider;
	}

	public SerializationDescribeProvider getDescribeProvider() {
		return describeProvider;

	}

	/**
	 * 反序列化
	 * 
	 * @param formatter
	 *            序列化格式器
	 * @param inputStream
	 *            输入流
	 * @param encoding
	 *            编码格式
	 * @param describeProvider
	 *            序列化说明提供者对象
	 * @throws Exception
	 *             序列化异常
	 */
	public Object deserialize(SerializationFormatter formatter,
			InputStream inputStream, String encoding,
			SerializationDescribeProvider describeProvider) throws Exception {

		this.formatter = formatter;
		this.describeProvider = describeProvider;

		// After this default, encoding is never null, so it is always set on the InputSource.
		if (encoding == null) {
			encoding = SerializationFormatter.DEFAULT_ENCODEING;
		}

		InputSource input = new InputSource(inputStream);

		if (encoding != null) {
			input.setEncoding(encoding);
		}

		SAXParser parser = getParser();

		// This object receives the SAX events; the subclass builds the result, which getObject
		// returns after parsing.
		parser.parse(input, this);

		return getObject();

	}

	/**
	 * 获取反序列化的对象
	 * 
	 * @return 反序列化对象
	 */
	public abstract Object getObject();

	/**
	 * 获取去掉namespace的标签名称
	 * 
	 * @param tagName
	 * @return localName
	 */
	protected String getLocalName(String tagName) {
		// Drops everything up to the first colon: "ns:item" gives "item". A name without a colon
		// is returned unchanged.
		int index = tagName.indexOf(':');
		return (index != -1) ? tagName.substring(index + 1) : tagName;
	}

	/**
	 * @param formatter
	 *            The formatter to set.
	 */
	public void setFormatter(SerializationFormatter formatter) {
		this.formatter = formatter;
	}

	public String getXsi() {
		// The provider must be an XmlSerializationDescribeProvider or the cast throws. With no
		// provider, the result is "".
		XmlSerializationDescribeProvider xmlDescribeProvider = (XmlSerializationDescribeProvider) this
				.getDescribeProvider();
		return xmlDescribeProvider == null ? "" : xmlDescribeProvider.getNamespace();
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
	public abstract void startElement(String name, AttributeList attributes)
			throws SAXException;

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
	public abstract void characters(char ch[], int start, int length)
			throws SAXException;

	/**
	 * Parsing xml end element event
	 * 
	 * @param name
	 *            element name
	 * @exception SAXException
	 *                parsing xml exception
	 */
	public abstract void endElement(String name) throws SAXException;

	/**
	 * Reports whether this handler accepts the given raw content.
	 */
	public abstract boolean isSupport(byte[] buffer, String encoding);

}
