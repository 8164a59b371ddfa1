package com.selmenix.mobile.service.message.serialization;

import com.selmenix.mobile.serialization.GeneralSerializationDescribeProvider;
import com.selmenix.mobile.serialization.SerializationDescribeProvider;

/**
 * 
 * 服务消息参数序列化信息描述提供接口.
 * 
 */
public interface ServiceMessageParameterDescribeProvider extends GeneralSerializationDescribeProvider {
	/**
	 * 获取属性序列化信息描述提供者对象.
	 * @param propName {@code 属性名称}
	 * @param classType {@code 属性对应类型}
	 * @return {@code 属性序列化信息描述提供者} 
	 */
	SerializationDescribeProvider getDescribeProvider(String propName, Class classType);
}
