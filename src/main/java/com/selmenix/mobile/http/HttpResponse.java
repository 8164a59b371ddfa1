/*
 * Result of one request: the requested URL, status code, response headers and body entity. Its
 * setters are package-private, so only package code such as ApacheHttpConnection fills it.
 */
package com.selmenix.mobile.http;

import java.net.URL;

public class HttpResponse {
	private URL url;
	private int statusCode;
	private HttpHeaderCollection headerCollection = new HttpHeaderCollection();
	/**
	 * Stays null when the response carried no body.
	 */
	private HttpEntity entity;
	
	HttpResponse(URL url){
		this.url = url;
	}
	
	public HttpHeaderCollection getHeaders(){
		return this.headerCollection;
	}
	
	public URL getURL(){
		return this.url;
	}

	void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
	public int getStatusCode(){
		return this.statusCode;
	}

	void setEntity(HttpEntity entity) {
		this.entity = entity;
	}
	
	public HttpEntity getEntity(){
		return this.entity;
	}
}
