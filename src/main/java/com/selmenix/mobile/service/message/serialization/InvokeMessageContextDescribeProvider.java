package com.selmenix.mobile.service.message.serialization;

import com.selmenix.mobile.serialization.GeneralSerializationDescribe;
import com.selmenix.mobile.serialization.GeneralSerializationDescribeProvider;
import com.selmenix.mobile.serialization.SerializationDescribeProvider;
import com.selmenix.mobile.serialization.SerializationFormatter;
import com.selmenix.mobile.serialization.SimpleSerializationDescribeProvider;
import com.selmenix.mobile.service.message.ServiceMessageContext;

/**
 * 消息上下文参数序列化信息提供.
 * 
 */
public class InvokeMessageContextDescribeProvider extends SimpleSerializationDescribeProvider
		implements SerializationDescribeProvider
		,GeneralSerializationDescribeProvider
		,GeneralSerializationDescribe
		,ServiceMessageParameterDescribeProvider{

	/**
	 * This array is public, static and mutable, so any change to it affects every instance later
	 * built with the default names.
	 */
	public static String[] DEFAULT_PROPNAMES = new String[]{
		"arguments",
		"results"
	};

	/**
	 * 创建消息上下文参数序列化信息提供对象.
	 * @param propDescribes {@code 属性序列化信息}
	 */
	public InvokeMessageContextDescribeProvider(SimpleSerializationDescribeProvider[] propDescribes){
		// The constructors chain down to the default handler name, the "arguments"/"results"
		// property names and ServiceMessageContext as the bound type.
		this(SerializationFormatter.DEFAULT_HANDLER_NAME, propDescribes);
	}
	
	/**
	 * 创建消息上下文参数序列化信息提供对象, 指定序列化构造器名称.
	 * @param handlerName {@code 序列化构造器名称}
	 * @param propDescribes {@code 属性序列化信息}
	 */
	public InvokeMessageContextDescribeProvider(String handlerName, SimpleSerializationDescribeProvider[] propDescribes){
		this(handlerName, DEFAULT_PROPNAMES, propDescribes);
	}
	
	/**
	 * 创建消息上下文参数序列化信息提供对象, 指定序列化构造器名称, 序列对象默认属性集合名称.
	 * @param handlerName {@code 序列化构造器名称}
	 * @param propNames {@code 默认属性集合名称}
	 * @param propDescribes {@code 属性序列化信息}
	 */
	public InvokeMessageContextDescribeProvider(String handlerName, String[] propNames, SimpleSerializationDescribeProvider[] propDescribes){
		this(handlerName, propNames, propDescribes, ServiceMessageContext.class);
	}
	
	/**
	 * 创建消息上下文参数序列化信息提供对象, 指定序列化构造器名称, 序列对象默认属性集合名称 , 绑定到实体类型.
	 * @param handlerName {@code 序列化构造器名称}
	 * @param propNames {@code 默认属性集合名称}
	 * @param propDescribes {@code 属性序列化信息}
	 * @param classType {@code 序列化对象类型}
	 */
	public InvokeMessageContextDescribeProvider(String handlerName, String[] propNames, SimpleSerializationDescribeProvider[] propDescribes, Class classType){
		super(handlerName, propNames, propDescribes, classType);
	}

	/**
	 * The interface method takes a classType, but this implementation ignores it.
	 */
	@Override
	public SerializationDescribeProvider getDescribeProvider(String propName, Class classType) {
		// The lookup goes by property name only. An entry that is not a
		// SerializationDescribeProvider throws ClassCastException.
		return (SerializationDescribeProvider)getDescribe(propName);
	}

}
