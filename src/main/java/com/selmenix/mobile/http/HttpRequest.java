/*
 * Holds the URL, method name, header collection and optional body of one request. Requests are
 * built through the static factories, which default the method to "get"; ApacheHttpConnection
 * sends a POST only when the method equals "post" ignoring case.
 */
package com.selmenix.mobile.http;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpRequest {
	private URL url;
	private String method;
	/**
	 * Mutable and shared with callers through getHeaders; ApacheHttpConnection also adds the
	 * body's Content-Type here before sending.
	 */
	private HttpHeaderCollection headerCollection = new HttpHeaderCollection();
	private HttpEntity entity;
	
	/**
	 * Package-private, so outside code goes through the factories; the URL cannot be changed
	 * afterwards.
	 */
	HttpRequest(URL url, String method){
		this.url = url;
		this.method = method;
	}
	
	public HttpHeaderCollection getHeaders(){
		return this.headerCollection;
	}
	
	public URL getURL(){
		return this.url;
	}
	
	public void setMethod(String method){
		this.method = method;
	}
	
	public String getMethod(){
		return this.method;
	}
	
	public void setEntity(HttpEntity entity){
		this.entity = entity;
	}
	
	public HttpEntity getEntity(){
		return this.entity;
	}
	
	public static HttpRequest createRequestWithURL(URL url){
		return new HttpRequest(url, HttpConstants.HttpMethod_Get);
	}
	
	public static HttpRequest createRequestWithURL(URL url, String method){
		return new HttpRequest(url, method);
	}
	
	/**
	 * Throws MalformedURLException for text java.net.URL cannot parse, such as a string with no
	 * scheme.
	 */
	public static HttpRequest createRequest(String urlStr) throws MalformedURLException{
		return new HttpRequest(new URL(urlStr), HttpConstants.HttpMethod_Get);
	}
	
	public static HttpRequest createRequest(String urlStr, String method) throws MalformedURLException{
		return new HttpRequest(new URL(urlStr), method);
	}
	
}
