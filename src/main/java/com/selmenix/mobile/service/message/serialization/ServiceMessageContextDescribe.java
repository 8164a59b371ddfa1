package com.selmenix.mobile.service.message.serialization;

import com.selmenix.mobile.serialization.SerializationDescribe;
import com.selmenix.mobile.serialization.SerializationDescribeProvider;

/**
 * 服务消息序列化信息描述接口.
 */
public interface ServiceMessageContextDescribe extends SerializationDescribe {

	/**
	 * Interface fields are implicitly public static final, so both arrays stay null. Anything
	 * reading them must handle null.
	 */
	public static String[] defaultRequestPropertyNames = null;
	public static String[] defaultResponsePropertyNames = null;
	
	/**
	 * 获取序列化实现提供者名称.
	 * @return {@code java.lang.String}
	 */
	String getProviderName();
	
	/**
	 * 获取实际序列化实现、反序列化实现类实例名称.
	 * @return {@code java.lang.String}
	 */
	String getHandlerName();
	
	/**
	 * 获取序列化编码.
	 * @return {@code java.lang.String}
	 */
	String getEncoding();
	
	/**
	 * 获取消息请求序列信息提供者实例.
	 * @return {@code SerializationDescribeProvider}
	 */
	SerializationDescribeProvider getRequestDescribeProvider();
	
	/**
	 * 获取消息响应序列化信息提供者实例.
	 * @return {@code SerializationDescribeProvider}
	 */
	SerializationDescribeProvider getResponseDescribeProvider();
		
}
