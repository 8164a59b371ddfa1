/*
 * Content-Type header built from a MIME type and optional charset.
 */
package com.selmenix.mobile.http;

/**
 * Content-Type头, 值为MIME类型, 有字符集时加上 "; charset=字符集".
 */
public class HttpContentType extends HttpHeader {

	public HttpContentType(String contentType) {
		this(contentType, null);
	}

	public HttpContentType(String contentType, String charset) {
		// A null charset leaves the type bare; ("text/xml", "UTF-8") gives "text/xml;
		// charset=UTF-8".
		super("Content-Type", charset != null ? contentType + "; charset=" + charset : contentType);
	}
}
