/*
 * Holds one HTTP response as headers plus a body kept as bytes, as a string, or as both. Each body
 * getter falls back to converting the other form when its own is unset.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.alipay;

import java.io.UnsupportedEncodingException;

import org.apache.commons.httpclient.Header;

/**
 * 响应对象
 */
public class HttpResponse {
	
	private Header[] responseHeaders;

	/**
	 * 二进制响应结果
	 */
    private byte[] byteResult;
    
    /**
     * 字符串响应结果
     */
    private String stringResult;
    
    public HttpResponse(){
    }
    public Header[] getResponseHeaders() {
		return responseHeaders;
	}
	public void setResponseHeaders(Header[] responseHeaders) {
		this.responseHeaders = responseHeaders;
	}
	/**
	 * Prefers the stored bytes; otherwise it encodes the string with the platform default charset,
	 * which need not match AlipayConfig.input_charset used in the opposite direction.
	 */
	public byte[] getByteResult(){
        if(byteResult != null){
            return byteResult;
        }else{
            if(stringResult != null){
                return stringResult.getBytes();
            }else{
                return null;
            }
        }
    }

    /**
     * 设置二进制响应结果
     */
    public void setByteResult(byte[] byteResult) {
        this.byteResult = byteResult;
    }

    /**
     * 获取字符串形式的响应结果
     * @throws UnsupportedEncodingException 
     */
    public String getStringResult() throws UnsupportedEncodingException {
        // Prefers the stored string; otherwise it decodes the bytes with
        // AlipayConfig.input_charset. Returns null when neither form was set.
        if(stringResult != null){
            return stringResult;
        }else{
            if(byteResult != null){
                return new String(byteResult, AlipayConfig.input_charset);
            }else{
                return null;
            }
        }
    }
    
    public void setStringResult(String stringResult) {
        this.stringResult = stringResult;
    }
}
