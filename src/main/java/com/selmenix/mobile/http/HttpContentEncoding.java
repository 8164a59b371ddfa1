/*
 * A header fixed to the name Content-Encoding that carries the given encoding value.
 */
package com.selmenix.mobile.http;

public class HttpContentEncoding extends HttpHeader {

	public HttpContentEncoding(String encodingType) {
		super("Content-Encoding", encodingType);
	}

}
