package com.selmenix.mobile.service;

/**
 * 连接提供者接口.
 * 
 */
public interface ConnectionProvider {

	/**
	 * 调用连接服务.
	 * @param serviceUrl
	 * @param serviceName
	 * @param portName
	 * @param methodName
	 * @param args
	 * @throws Exception
	 * @return {@code java.lang.String}
	 */
	String invoke(String serviceUrl, String serviceName, String portName, String methodName, String[] args) throws Exception;
}
