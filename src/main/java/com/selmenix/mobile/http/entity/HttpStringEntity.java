/*
 * Text entity that converts between a string and the inherited byte stream, using the entity's
 * encoding.
 */
package com.selmenix.mobile.http.entity;

import com.selmenix.mobile.http.HttpContentType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class HttpStringEntity extends AbstractHttpEntity {
    private String value;

    public HttpStringEntity(String contentType, String encoding) {
        super(new HttpContentType(contentType, encoding), encoding);
    }

    public String getValue()
            throws IOException {
        String text = this.value;
        // The decoded text is not stored in value, so a second call reads the drained stream and
        // returns an empty string.
        if ((this.value == null) && (this.inputStream != null)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int l;
            while ((l = this.inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, l);
            }
            text = new String(outputStream.toByteArray(), this.encoding);
            outputStream.close();
        }
        return text;
    }

    public void setValue(String value)
            throws Exception {
        this.value = value;
        // The stream is built only if none exists, so a later setValue changes value but not the
        // bytes that are sent.
        if ((this.value != null) && (this.inputStream == null))
            this.inputStream = new ByteArrayInputStream(value.getBytes(this.encoding));
    }
}
