/*
 * Body of a request or response: content type, charset, content encoding, length, and either an
 * input stream or a writeTo method.
 */
package com.selmenix.mobile.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface HttpEntity {
	public String getEncoding();
	public void setEncoding(String encoding);
	public HttpContentType getContentType();
	public void setContentType(HttpContentType contentType);
	public HttpContentEncoding getContentEncoding();
	public void setContentEncoding(HttpContentEncoding contentEncoding);
	public InputStream getContent();
	public void setContent(InputStream inputStream);
	public long getContentLength();
	public void setContentLength(long length);
    /**
     * ApacheHttpConnection calls this to send a request body when getContent returns null.
     */
    public void writeTo(OutputStream outstream) throws IOException;
}
