/*
 * Names whether an HTTP result is read as text or as raw bytes.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.alipay;

/**
 * HTTP返回结果的类型， STRING为文本类型结果，BYTES为二进制类型结果
 *
 */
public enum HttpResultType {
    STRING,BYTES
}
