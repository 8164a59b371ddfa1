/*
 * Checked exception that carries a reader error-code string, such as those listed in ICCardErrors,
 * instead of a message; getErrorCode returns that string.
 */
package com.ls.pegasus.optimus.api;

/**
 * 读卡器异常类，在读卡器操作过程中需要主动捕获并对错误码做出具体描述
 */
public class ICCardException extends Exception{

	private static final long serialVersionUID = 5397764576016987977L;
	private String errorCode;
	
	/**
	 * 设置读卡器异常的错误码
	 * @param errorCode 错误码
	 */
	public ICCardException(String errorCode) {
		super();
		this.errorCode = errorCode;
	}
	
	/**
	 * 获得异常错误码
	 * @return 错误码
	 */
	public String getErrorCode() {
		return errorCode;
	}
}
