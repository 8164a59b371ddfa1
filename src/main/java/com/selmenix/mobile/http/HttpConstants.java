/*
 * Shared defaults and names for the HTTP layer: timeouts in milliseconds, version flags, method
 * names and MIME types.
 */
package com.selmenix.mobile.http;

public class HttpConstants {
	/**
	 * 1000*60*10 = 600000 ms, that is 10 minutes.
	 */
	public static final int DefaultConnectionTimeout=1000*60*10;
	/**
	 * 1000*60*5 = 300000 ms, that is 5 minutes.
	 */
	public static final int DefaultSoTimeout=1000*60*5;
	
	/**
	 * The three version values are distinct powers of two: 1, 2 and 4.
	 */
	public static final int HttpVersion_0_9 = 0x01;
	public static final int HttpVersion_1_0 = 0x02;
	public static final int HttpVersion_1_1 = 0x04;
	
	/**
	 * ApacheHttpConnection compares the method ignoring case, so "POST" matches too.
	 */
	public static final String HttpMethod_Get = "get";
	public static final String HttpMethod_Post = "post";
	
	public static final String MimeType_Text_Plan = "text/plain";
	public static final String MimeType_Text_Html = "text/html";
	public static final String MimeType_Text_Xml = "text/xml";
	public static final String MimeType_Application_Form_Urlencoded = "application/x-www-form-urlencoded";
	public static final String MimeType_Application_Octet_Stream = "application/octet-stream";
	public static final String MimeType_Multipart_Form_Data = "multipart/form-data";
}
