/*
 * Static entry points that create ApacheHttpConnection instances and send requests through them. A
 * process-wide table maps a host-and-port key to a cookie store. invokeWithRequest looks the store
 * up, hands it to a fresh connection, and writes the connection's store back after the response,
 * so later requests to the same key share cookies. createEntity picks the response entity type
 * from a MIME type.
 */
package com.selmenix.mobile.http;

import com.selmenix.mobile.http.entity.HttpInputStreamEntity;
import com.selmenix.mobile.http.entity.HttpStringEntity;

import java.util.Hashtable;

public class HttpConnectionManager {
	/**
	 * Keyed as host + "/" + port by invokeWithRequest; Hashtable synchronizes each single get and
	 * put.
	 */
	static Hashtable<String, HttpCookieStore> hostCookieStores = new Hashtable<String, HttpCookieStore>();
	static HttpCookieStore getCookieStore(String host){
		return hostCookieStores.get(host);
	}
	static void setCookieStore(String host, HttpCookieStore cookieStore){
		hostCookieStores.put(host, cookieStore);
	}
	
	static HttpEntity createEntity(String contentType, String encoding){
		// Matches "text" anywhere in the lower-cased type: "Text/HTML" gives a HttpStringEntity,
		// "application/octet-stream" a HttpInputStreamEntity; the second argument carries the
		// response charset.
		return (contentType.toLowerCase().indexOf("text")!=-1?new HttpStringEntity(contentType, encoding):new HttpInputStreamEntity(contentType, encoding));
	}
	
    /**
     * @Signature public static HttpConnection createHttpConnection()
     */
    public static HttpConnection createHttpConnection() throws Exception {
        return createHttpConnection(-1, -1);
    }
    
    
    /**
     * @Signature public static HttpConnection createHttpConnection(int connectionTimeout, int soTimeout)
     */
    public static HttpConnection createHttpConnection(int connectionTimeout, int soTimeout) throws Exception {
        HttpConnection httpConnection = new ApacheHttpConnection();
        // -1 keeps the HttpConstants default; any other value replaces it, and HttpClient treats 0
        // as no timeout.
        if(connectionTimeout!=-1){
        	httpConnection.setConnectionTimeout(connectionTimeout);
        }
        if(soTimeout!=-1){
        	httpConnection.setSoTimeout(soTimeout);
        }
        return httpConnection;
    }
    
    public static HttpResponse invokeWithRequestURL(String url) throws Exception{
    	return invokeWithRequest(HttpRequest.createRequest(url));
    }
    
    /**
     * @Signature public static HttpResponse invokeWithRequest(HttpRequest httpRequest)
     */
    
    public static HttpResponse invokeWithRequest(HttpRequest httpRequest) throws Exception {
    	return invokeWithRequest(httpRequest, null, 0);
    }
    
    public static HttpResponse invokeWithRequest(HttpRequest httpRequest, String proxyHostName, int proxyHostPort) throws Exception {
    	// URL.getPort returns -1 when the URL names no port, so "host/-1" and "host/80" are
    	// separate keys even though both reach port 80 over http.
    	String host = (httpRequest.getURL().getHost() + "/" + httpRequest.getURL().getPort());
    	HttpCookieStore cookieStore = HttpConnectionManager.getCookieStore(host);
    	HttpConnection httpConnection = createHttpConnection();
    	httpConnection.setProxyHostName(proxyHostName);
    	httpConnection.setProxyHostPort(proxyHostPort);
    	if(cookieStore != null){
    		httpConnection.setCookieStore(cookieStore);
    	}
    	// Returns once the response headers are in; the cookie store read next is the one the
    	// connection set while executing.
    	HttpResponse response = httpConnection.startAsynchronous(httpRequest);
    	cookieStore = httpConnection.getCookieStore();
    	if(cookieStore != null){
    		setCookieStore(host, cookieStore);
    	}
    	return response;
    }
    
}
