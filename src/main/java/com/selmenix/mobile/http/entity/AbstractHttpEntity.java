/*
 * Base for HTTP bodies that holds a content type, a content encoding, a charset name and a content
 * stream, and copies that stream to an output in writeTo. The length starts at -1 meaning unknown
 * until something sets it, and the stream stays null until setContent.
 */
package com.selmenix.mobile.http.entity;

import com.selmenix.mobile.http.HttpContentEncoding;
import com.selmenix.mobile.http.HttpContentType;
import com.selmenix.mobile.http.HttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * HttpEntity的基类: 保存内容类型, 编码与内容流. 长度未知时为-1, 此时按分块发送.
 */
public abstract class AbstractHttpEntity implements HttpEntity {
    protected HttpContentType contentType;
    protected HttpContentEncoding contentEncoding;
    /**
     * Charset name given to the constructor, kept apart from contentEncoding.
     */
    protected String encoding;
    /**
     * Must be set through setContent before writeTo, or the read fails with NullPointerException.
     */
    protected InputStream inputStream;
    protected long contentLength = -1;

    public AbstractHttpEntity(HttpContentType contentType, String encoding) {
        this.contentType = contentType;
        this.encoding = encoding;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public HttpContentType getContentType() {
        return contentType;
    }

    public void setContentType(HttpContentType contentType) {
        this.contentType = contentType;
    }

    public HttpContentEncoding getContentEncoding() {
        return contentEncoding;
    }

    public void setContentEncoding(HttpContentEncoding contentEncoding) {
        this.contentEncoding = contentEncoding;
    }

    public InputStream getContent() {
        return inputStream;
    }

    public void setContent(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long length) {
        this.contentLength = length;
    }

    /**
     * 把内容流写到输出流.
     */
    public void writeTo(OutputStream outstream) throws IOException {
        // Reads through getContent, so a subclass that overrides it supplies the stream.
        InputStream content = getContent();
        // Copies in 4096-byte chunks until read returns -1; neither stream is closed or flushed
        // here, which stays the caller's job.
        byte[] buffer = new byte[4096];
        int l;
        while ((l = content.read(buffer)) != -1) {
            // Writes only the l bytes just read, since the final chunk is usually shorter than the
            // buffer.
            outstream.write(buffer, 0, l);
        }
    }
}
