/*
 * Pairs a form field name with the entity holding its content; both references are fixed at
 * construction.
 */
package com.selmenix.mobile.http.entity;

import com.selmenix.mobile.http.HttpEntity;

/**
 * 表单中的一个字段: 字段名与其内容实体.
 */
public class HttpFormField {
    private String fieldName;
    private HttpEntity entity;

    public HttpFormField(String fieldName, HttpEntity entity) {
        this.fieldName = fieldName;
        this.entity = entity;
    }

    public String getFieldName() {
        return fieldName;
    }

    public HttpEntity getEntity() {
        return entity;
    }
}
