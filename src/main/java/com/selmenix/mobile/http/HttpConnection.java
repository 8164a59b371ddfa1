/*
 * Settings and send operations of one HTTP connection. Callers set proxy, user agent, version and
 * timeouts, then call startAsynchronous, which returns the response once it has run; the cookie
 * store may be set before a call and read after it.
 */
package com.selmenix.mobile.http;

public interface HttpConnection {
	public String getProxyHostName();
	public void setProxyHostName(String proxyHostName);
	public int getProxyHostPort();
	public void setProxyHostPort(int proxyHostPort);
	public String getUserAgent();
	public void setUserAgent(String userAgent);
	public int getVersion();
	public void setVersion(int version);
	/**
	 * ApacheHttpConnection hands both timeouts to HttpClient as milliseconds.
	 */
	public int getConnectionTimeout();
	public void setConnectionTimeout(int connectionTimeout);
	public int getSoTimeout();
	public void setSoTimeout(int soTimeout);
	public HttpResponse startAsynchronous(HttpRequest request) throws Exception;
	public void startSynchronous(HttpRequest request) throws Exception;
	public HttpCookieStore getCookieStore();
	public void setCookieStore(HttpCookieStore cookieStore);
}
