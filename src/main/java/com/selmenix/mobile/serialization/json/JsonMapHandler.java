package com.selmenix.mobile.serialization.json;

import com.selmenix.mobile.serialization.SerializationDescribeProvider;
import com.selmenix.mobile.serialization.SerializationFormatter;
import com.selmenix.mobile.serialization.SerializationHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonMapHandler implements SerializationHandler {

	public JsonMapHandler() {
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

		if (encoding == null)
			encoding = SerializationFormatter.ENCODEING_UTF8;

		/* 读取JSON到字节数组 */
		byte[] buffer = new byte[inputStream.available()];
		// Reads the whole input in one call sized by available(). The stream must support reset(),
		// and it is closed here, so the caller cannot read it again.
		inputStream.read(buffer);
		inputStream.reset();
		inputStream.close();

		// Splits the JSON object text into entries; empty entries are skipped below.
		String[] jsonArray = JsonFormatter.getArrayJson(
				new String(buffer, encoding), 0, 1);
		Map result = new HashMap();

		for (int i = 0; i < jsonArray.length; i++) {
			if (jsonArray[i].equals("")) {
				continue;
			}

			// Each entry gives the key at [0]. The value is the raw text after the first colon,
			// quotes kept so that a string stays a string, parsed with the default provider and
			// handler as Object.
			String[] propValues = JsonFormatter.getPropJson(jsonArray[i]);
			String mapkey = propValues[0];
			String mapValue = jsonArray[i].substring(jsonArray[i].indexOf(':') + 1);
			InputStream is = new ByteArrayInputStream(mapValue
					.getBytes(encoding));

			Object value = formatter.deserialize(is, formatter
					.getDefaultProviderName(), Object.class,
					SerializationFormatter.DEFAULT_HANDLER_NAME, encoding, null);

			// A repeated key overwrites the earlier value. HashMap keeps no key order.
			result.put(mapkey, value);

		}

		return result;
	}

	/**
	 * 序列化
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
	public void serialize(SerializationFormatter formatter, Object source,
			OutputStream outputStream, String encoding,
			SerializationDescribeProvider describeProvider) throws Exception {

		if (encoding == null)
			encoding = SerializationFormatter.ENCODEING_UTF8;

		StringBuffer sb = new StringBuffer();

		// Writes {"key":value,...}. Each key is written from toString(), and each value is
		// serialized through the formatter using its runtime class.
		sb.append("{");
		Map map = (Map) source;
		Iterator keyIterator = map.keySet().iterator();
		while (keyIterator.hasNext()) {
			Object mapkey = keyIterator.next();
			Object mapValue = map.get(mapkey);

			/* 字节数组输出流表示对象 */
			ByteArrayOutputStream propOutputStream = new ByteArrayOutputStream();

			sb.append("\"");
			sb.append(mapkey.toString());
			sb.append("\":");
			// For a null value, propOutputStream stays empty, so the append below adds nothing
			// after the literal null.
			if (mapValue == null) {
				sb.append("null");
			} else {
				formatter.serialize(mapValue, propOutputStream, formatter
						.getDefaultProviderName(), mapValue.getClass(),
						SerializationFormatter.DEFAULT_HANDLER_NAME, encoding,
						null);
			}

			sb.append(new String(propOutputStream.toByteArray(), encoding));
			sb.append(",");
		}
		// 删除最后的逗号
		if (sb.length() > 1)
			sb.setLength(sb.length() - 1);

		// The trailing comma was removed only when at least one entry was written: {"a":1, becomes
		// {"a":1}. An empty map stays at length 1 and yields {}.
		sb.append("}");

		outputStream.write(sb.toString().getBytes(encoding));
	}
}
