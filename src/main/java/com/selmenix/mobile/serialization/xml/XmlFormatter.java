package com.selmenix.mobile.serialization.xml;

import com.selmenix.mobile.serialization.SerializationDescribeProvider;
import com.selmenix.mobile.serialization.SerializationFormatter;
import com.selmenix.mobile.serialization.SerializationHandlerProvider;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class XmlFormatter extends SerializationFormatter {

	/**
	 * 注册XML处理器提供者
	 */
	static {
		// Runs when the class is loaded, so the XML provider is registered before any instance
		// exists.
		SerializationFormatter.addProvider(
				SerializationFormatter.PROVIDER_TYPE_XML,
				new XmlHandlerProvider());

	}

	/**
	 * 设置默认提供器
	 */
	public XmlFormatter() {
		this.setDefaultProviderName(SerializationFormatter.PROVIDER_TYPE_XML);
	}

	public Object deserialize(String inputString, Class classType,
			String handlerName, String encoding,
			SerializationDescribeProvider describeProvider) throws Exception {

		// The string is encoded and then parsed with the same encoding; a null encoding makes
		// getBytes throw.
		return deserialize(new ByteArrayInputStream(inputString
				.getBytes(encoding)), classType, handlerName, encoding,
				describeProvider);
	}

	/**
	 * The output is decoded with the same encoding it was written in.
	 */
	public String serialize(Object source, String handlerName, String encoding,
			SerializationDescribeProvider describeProvider) throws Exception {

		/*
		 * ByteArrayOutputStream
		 * :此类实现了一个输出流，其中的数据被写入一个byte数组。缓冲区会随着数据的不断写入而自动增长。可使用 toByteArray() 和
		 * toString() 获取数据。 关闭 ByteArrayOutputStream
		 * 无效。此类中的方法在关闭此流后仍可被调用，而不会产生任何 IOException。
		 */
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		/*
		 * 将XML写入到输出流outputStream中
		 */
		serialize(source, outputStream, handlerName, encoding, describeProvider);

		/*
		 * 返回字符串形式的XML，以String类型返回
		 */
		return new String(outputStream.toByteArray(), encoding);
	}

	/**
	 * 反序列化<br>
	 * <br>
	 * 适合于决定不了反序列化的对象类型
	 * 
	 * @param inputStream
	 *            输入流
	 * @param encoding
	 *            编码格式
	 * @param describeProvider
	 *            序列化说明提供者对象
	 * @return 反序列化对象
	 * @throws Exception
	 *             抛出的异常
	 */
	public Object deserialize(InputStream inputStream, String encoding,
			SerializationDescribeProvider describeProvider) throws Exception {

		// Peeks at up to 1024 bytes. One read may return fewer. reset() returns to the mark set
		// here; a stream without mark support is buffered first.
		if (!inputStream.markSupported())
			inputStream = new BufferedInputStream(inputStream);
		inputStream.mark(1024);
		byte[] buffer = new byte[1024];
		inputStream.read(buffer);
		inputStream.reset();

		SerializationHandlerProvider handlerProvider = getProvider(SerializationFormatter.PROVIDER_TYPE_XML);

		// The type comes from the first registered factory that claims the buffer; it is null if
		// none does.
		Class classType = handlerProvider.getSupportTypeName(buffer, encoding);

		return deserialize(inputStream, classType, encoding, describeProvider);
	}

	/**
	 * 反序列化
	 * 
	 * @param inputStream
	 *            输入流
	 * @param classType
	 *            反序列化类型
	 * @param encoding
	 *            字符编码
	 * @param describeProvider
	 *            序列化说明提供者
	 * @return 反序列化对象
	 * @throws Exception
	 *             抛出的异常
	 */
	public Object deserialize(InputStream inputStream, Class classType,
			String encoding, SerializationDescribeProvider describeProvider)
			throws Exception {

		if (!inputStream.markSupported())
			inputStream = new BufferedInputStream(inputStream);
		inputStream.mark(1024);
		byte[] buffer = new byte[1024];
		inputStream.read(buffer);
		inputStream.reset();

		// classType must map to a factory, or this lookup throws.
		String handlerName = getHandlerFactory(classType).getSupportHandlerName(
				buffer, encoding);

		return deserialize(inputStream, getDefaultProviderName(), classType,
				handlerName, encoding, describeProvider);
	}

	public Object deserialize(InputStream inputStream, Class classType,
			String handlerName, String encoding,
			SerializationDescribeProvider describeProvider) throws Exception {

		return deserialize(inputStream, this.getDefaultProviderName(),
				classType, handlerName, encoding, describeProvider);
	}

	/**
	 * 序列化<br>
	 * <br>
	 * 继承自标准序列化接口的序列化方法<br>
	 * 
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
	public void serialize(Object source, OutputStream outputStream,
			String encoding, SerializationDescribeProvider describeProvider)
			throws Exception {

		// Uses DEFAULT_HANDLER_NAME.
		serialize(source, outputStream, DEFAULT_HANDLER_NAME, encoding,
				describeProvider);

	}

	/**
	 * 序列化
	 * 
	 * @param handlerName
	 *            读写器名称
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
	public void serialize(Object source, OutputStream outputStream,
			String handlerName, String encoding,
			SerializationDescribeProvider describeProvider) throws Exception {

		// The handler is picked by the runtime class of source, so source must not be null.
		serialize(source, outputStream, getDefaultProviderName(), source
				.getClass(), handlerName, encoding, describeProvider);

	}

}
