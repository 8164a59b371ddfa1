/*
 * Sets only a content type, optionally with an encoding given to both the type and the base
 * entity; adds no body logic.
 */
package com.selmenix.mobile.http.entity;

import com.selmenix.mobile.http.HttpContentType;

public class HttpInputStreamEntity extends AbstractHttpEntity {
    public HttpInputStreamEntity(String contentType) {
        super(new HttpContentType(contentType), null);
    }

    public HttpInputStreamEntity(String contentType, String encoding) {
        super(new HttpContentType(contentType, encoding), encoding);
    }
}
