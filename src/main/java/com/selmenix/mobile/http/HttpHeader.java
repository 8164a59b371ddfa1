/*
 * A header's name and value, stored and formatted by Apache's BasicHeader.
 */
package com.selmenix.mobile.http;

import org.apache.http.message.BasicHeader;

/**
 * HTTP头: 名称与值. toString 给出 "名称: 值".
 */
public class HttpHeader extends BasicHeader {

	public HttpHeader(String name, String value) {
		super(name, value);
	}
}
