/*
 * Keeps headers in the order added, addressed by index; duplicate names stay as separate entries.
 */
package com.selmenix.mobile.http;

import java.util.List;
import java.util.Vector;

/**
 * 按加入顺序保存的HTTP头集合.
 */
public class HttpHeaderCollection {
	private List<HttpHeader> headers = new Vector<HttpHeader>();

	public void addHeader(String name, String value) {
		headers.add(new HttpHeader(name, value));
	}

	public int getCount() {
		return headers.size();
	}

	public HttpHeader getHeader(int index) {
		// The index must be below getCount(), or get throws.
		return headers.get(index);
	}
}
