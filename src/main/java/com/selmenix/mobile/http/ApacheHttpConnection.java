/*
 * Sends one HTTP request through Apache HttpClient and turns the reply into the package's own
 * HttpResponse and HttpEntity types. Setters fill the proxy, timeout and cookie fields first.
 * startAsynchronous then builds a new client from them, maps the request to a POST or GET with its
 * headers and body, and runs it. It copies the status, headers and body stream into the result.
 * The cookieStore field is the state carried between calls: when it wraps a HttpClient store, that
 * store is given to the new client, and after the call the field is replaced by a wrapper around
 * the client's store.
 */
package com.selmenix.mobile.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ApacheHttpConnection implements HttpConnection {
	private int version = HttpConstants.HttpVersion_1_1;
	private String userAgent;
	private String proxyHostName;
	private int proxyHostPort;
	/**
	 * Either set by the caller (HttpConnectionManager passes the one saved for the host) or
	 * replaced after each request by a wrapper around the client's cookie store.
	 */
	private HttpCookieStore cookieStore;
	/**
	 * Milliseconds; the defaults are 10 minutes to connect and 5 minutes of socket inactivity.
	 */
	private int connectionTimeout = HttpConstants.DefaultConnectionTimeout;
	private int soTimeout = HttpConstants.DefaultSoTimeout;

	@Override
	public String getProxyHostName() {
		return proxyHostName;
	}
	@Override
	public void setProxyHostName(String proxyHostName) {
		this.proxyHostName = proxyHostName;
	}
	@Override
	public int getProxyHostPort() {
		return proxyHostPort;
	}
	@Override
	public void setProxyHostPort(int proxyHostPort) {
		this.proxyHostPort = proxyHostPort;
	}
	@Override
	public String getUserAgent() {
		return userAgent;
	}
	@Override
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
	@Override
	public int getVersion() {
		return version;
	}
	@Override
	public void setVersion(int version) {
		this.version = version;
	}
	@Override
	public int getConnectionTimeout() {
		return connectionTimeout;
	}
	@Override
	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}
	@Override
	public int getSoTimeout() {
		return soTimeout;
	}
	@Override
	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}
	

	@Override
	public HttpResponse startAsynchronous(final HttpRequest request) throws Exception {
		HttpClient httpClient = createHttpClient(request);
		HttpRequestBase httpRequest;
		// Only "post", in any letter case, becomes a POST; every other method string, including
		// null-safe values such as "put", is sent as a GET.
		if(request.getMethod().equalsIgnoreCase(HttpConstants.HttpMethod_Post)){
			httpRequest = new HttpPost(request.getURL().toURI());
			InputStreamEntity entity = null;
			// With no entity the POST goes out with a null entity, so it has no body.
			if(request.getEntity()!=null){
				if(request.getEntity().getContentType() != null){
					// Added to the caller's own header collection so the copy loop below sends it
					// as a normal header.
					request.getHeaders().addHeader(request.getEntity().getContentType().getName(), request.getEntity().getContentType().getValue());
				}
				if(request.getEntity().getContent() == null){
					/* 无内容流时由请求实体直接写出 */
					entity = new InputStreamEntity(new ByteArrayInputStream(new byte[0]), request.getEntity().getContentLength()) {
						
						// Overrides writing so the empty stream above is never read; the bytes come
						// from the request entity's own writeTo, chunked when its length is unknown.
						@Override
						public void writeTo(OutputStream outstream) throws IOException {
							request.getEntity().writeTo(outstream);
						}
				    };
				}else{
					// The request's stream is read once while HttpClient writes the body.
					entity = new InputStreamEntity(request.getEntity().getContent(), request.getEntity().getContentLength());
				}
			}
			((HttpEntityEnclosingRequestBase)httpRequest).setEntity(entity);
		}else{
			httpRequest = new HttpGet(request.getURL().toURI());
		}
		
		HttpHeaderCollection requestHeaders = request.getHeaders();
		for(int i=0;i<requestHeaders.getCount();i++){
			HttpHeader requestHeader = requestHeaders.getHeader(i);
			// setHeader replaces an earlier header of the same name, so when the collection holds
			// a name twice the later value is the one sent.
			httpRequest.setHeader(requestHeader.getName(), requestHeader.getValue());
		}
		
		// Both a host name and a non-zero port are needed; invokeWithRequest's plain overload
		// passes null and 0, which means a direct connection.
		if(this.proxyHostName != null && this.proxyHostPort != 0){
			HttpHost proxy=new HttpHost(this.proxyHostName,this.proxyHostPort);
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		
		// Only this class's own wrapper can be handed to HttpClient; a store of any other
		// HttpCookieStore type does not reach the request and is replaced at the end of the call.
		if(this.cookieStore != null && this.cookieStore instanceof ApacheHttpCookieStore){
			if(((ApacheHttpCookieStore)this.cookieStore).proxyCookieStore != null){
				((DefaultHttpClient)httpClient).setCookieStore(((ApacheHttpCookieStore)this.cookieStore).proxyCookieStore);
			}
		}
		
		// Blocks until the status line and headers have arrived; the body is left unread on the
		// connection.
		org.apache.http.HttpResponse httpResponse = httpClient.execute(httpRequest);
		// If a store was set above this wraps that same object, so cookies keep building up in it
		// across calls that share it; otherwise it wraps the client's fresh store.
		this.cookieStore = new ApacheHttpCookieStore(((DefaultHttpClient)httpClient).getCookieStore());
		
		HttpResponse response = new HttpResponse(request.getURL());
		response.setStatusCode(httpResponse.getStatusLine().getStatusCode());
		Header[] headers = httpResponse.getAllHeaders();
		if(headers != null){
			for(int i=0;i<headers.length;i++){
				response.getHeaders().addHeader(headers[i].getName(), headers[i].getValue());
			}
		}
		
		// A response without a body (204, 304) keeps a null entity.
		if(httpResponse.getEntity() == null){
			// Status and headers are already filled, so callers still see them with a null entity.
			return response;
		}
		// These defaults stay in force when the response has no Content-Type header or no charset
		// parameter.
		String contentCharset="utf-8";/*响应内容的字符编码*/
		String contentMimeType="text/plain"; /*响应内容的MIME类型*/
		String contentEncoding = null; /*响应内容的编码方式*/
		
		Header contentTypeHeader = httpResponse.getEntity().getContentType();
		if(contentTypeHeader != null){
			// Only the first element is read: "text/html; charset=GBK" gives MIME type text/html
			// and charset GBK, while "text/html" alone leaves the charset at utf-8.
			HeaderElement element = contentTypeHeader.getElements()[0];
			contentMimeType = element.getName();
			if(element.getParameterByName("charset")!=null){
				contentCharset = element.getParameterByName("charset").getValue();
			}
		}
		Header contentEncodingHeader = httpResponse.getEntity().getContentEncoding();
		if(contentEncodingHeader != null){
			contentEncoding = contentEncodingHeader.getValue();
		}
		
		// The MIME type decides between a string entity and a stream entity (see
		// HttpConnectionManager.createEntity).
		HttpEntity entity = HttpConnectionManager.createEntity(contentMimeType, contentCharset);
		if(contentEncoding !=null){
			entity.setContentEncoding(new HttpContentEncoding(contentEncoding));
		}
		// HttpClient reports a negative length when the response gives none, for example a chunked
		// body.
		entity.setContentLength(httpResponse.getEntity().getContentLength());
		// The body stream is handed over unread; reading it pulls bytes from the still-open
		// connection.
		entity.setContent(httpResponse.getEntity().getContent());
		
		response.setEntity(entity);
		
		return response;
	}

	@Override
	public void startSynchronous(HttpRequest request) throws Exception{
		
	}
	
    /**
     * Builds a new client and connection manager for every request, so no pooled connection is
     * reused between calls.
     */
    private HttpClient createHttpClient(HttpRequest request) {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // With expect-continue a POST sends its headers with "Expect: 100-continue" and waits for
        // the server's go-ahead before writing the body.
        HttpProtocolParams.setUseExpectContinue(params, true);
        
        // The wait for a free connection from the manager reuses the socket timeout value.
        ConnManagerParams.setTimeout(params, getSoTimeout());
        HttpConnectionParams.setConnectionTimeout(params, getConnectionTimeout());
        HttpConnectionParams.setSoTimeout(params, getSoTimeout());

        SchemeRegistry schReg = new SchemeRegistry();
        // Each scheme takes its own standard port as the default for URLs (and redirects) without one.
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
        return new DefaultHttpClient(conMgr, params);
    }

    private int getHttpPort(URL url) {
        int port = 0;
        if (url != null) {
            String protocol = url.getProtocol();
            port = url.getPort();
            if (protocol.equals("http")) {
                if (port == 0 || port == -1) {
                    port = 80;
                }
            } else if (protocol.equals("https")) {
                if (port == 0 || port == -1) {
                    port = 443;
                }
            }
        }
        return port;
    }
    
	@Override
	public HttpCookieStore getCookieStore() {
		return this.cookieStore;
	}
	@Override
	public void setCookieStore(HttpCookieStore cookieStore) {
		this.cookieStore = cookieStore;
	}
	
	/**
	 * Adapts HttpClient's CookieStore to HttpCookieStore; reads copy the cookies out, while
	 * clearExpired and clear act on the wrapped store.
	 */
	private static class ApacheHttpCookieStore implements HttpCookieStore {
		private CookieStore proxyCookieStore;
		public ApacheHttpCookieStore(CookieStore cookieStore){
			this.proxyCookieStore = cookieStore;
		}
		@Override
		public void addCookie(HttpCookie cookie) {
			
		}

		@Override
		public List<HttpCookie> getCookies() {
			List<Cookie> cookies = proxyCookieStore.getCookies();
			List<HttpCookie> httpcookies = new ArrayList<HttpCookie>();
			// A null list from the wrapped store yields an empty result; only name, value and path
			// are copied into each HttpCookie.
			for(int i=0;cookies != null && i<cookies.size();i++){
				Cookie cookie = cookies.get(i);
				HttpCookie httpCookie = new HttpCookie();
				httpCookie.setName(cookie.getName());
				httpCookie.setValue(cookie.getValue());
				httpCookie.setPath(cookie.getPath());
				httpcookies.add(httpCookie);
			}
			return httpcookies;
		}

		@Override
		public boolean clearExpired(Date date) {
			return proxyCookieStore.clearExpired(date);
		}

		@Override
		public void clear() {
			proxyCookieStore.clear();
		}
	}
}
