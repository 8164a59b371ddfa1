/*
 * Turns a transport name into a ConnectionProvider. A new provider is created on each lookup, and
 * each provider opens a new SOAP or REST connection to the given URL on every invoke, so no
 * connection state is kept between calls.
 */
package com.selmenix.mobile.service;

import com.selmenix.mobile.rest.RESTConnection;
import com.selmenix.mobile.soap.SOAPConnection;

/**
 * 提供连接提供者管理类.
 * 
 */
public class ConnectionProviderManager {
	
	/**
	 * These names are matched with equals, so case matters.
	 */
	public static final String PROVIDER_TYPE_WEBSERVICE = "ws";
	public static final String PROVIDER_TYPE_REST = "rest";
	
	/**
	 * 获取连接提供者接口实例.
	 * @param providerName 提供者名称
	 * @return {@code com.selmenix.mobile.service.ConnectionProvider} 返回连接接口提供者实例
	 */
	protected static ConnectionProvider getProvider(String providerName){
		// Any unknown name falls back to SOAP, so "REST" in upper case also gives a
		// SoapConnectionProvider. A null name throws NullPointerException.
		return providerName.equals(PROVIDER_TYPE_WEBSERVICE) ? new SoapConnectionProvider() : 
			(providerName.equals(PROVIDER_TYPE_REST) ? new RESTConnectionProvider() : 
				new SoapConnectionProvider());
	}
	
	
	/**
	 * SOAP Message连接提供者实现.
	 * 
	 */
	protected static class SoapConnectionProvider implements ConnectionProvider{

		@Override
		public String invoke(String serviceUrl, String serviceName, String portName, String methodName,
				String[] args) throws Exception {
			// Each call builds its own SOAPConnection from the URL and passes the service name,
			// port name, method name and arguments to it.
			SOAPConnection soapConn = new SOAPConnection(serviceUrl);
			return soapConn.invoke(serviceName, portName, methodName, args);
		}
		
	}
	
	/**
	 * REST Message连接提供者实现.
	 * 
	 */
	protected static class RESTConnectionProvider implements ConnectionProvider{

		@Override
		public String invoke(String serviceUrl, String serviceName, String portName, String methodName,
				String[] args) throws Exception {
			// The URL is serviceUrl/serviceName/methodName; a REST call has no port name.
			RESTConnection restConn = new RESTConnection(serviceUrl);
			return restConn.invoke(serviceName, methodName, methodName, args);
		}
		
	}
	
}
