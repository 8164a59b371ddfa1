/*
 * Provides a JSON serialization describe built on SimpleSerializationDescribeProvider; both
 * constructors pass handler name, property names and nested providers to it, then set the handler
 * name once more through setHandlerName.
 */
package com.selmenix.mobile.serialization.json;

import com.selmenix.mobile.serialization.GeneralSerializationDescribe;
import com.selmenix.mobile.serialization.GeneralSerializationDescribeProvider;
import com.selmenix.mobile.serialization.SerializationDescribe;
import com.selmenix.mobile.serialization.SerializationDescribeProvider;
import com.selmenix.mobile.serialization.SimpleSerializationDescribeProvider;

/**
 * json序列化说明提供者
 *  Json描述提供者对象
 */
public class JsonSerializationDescribeProvider extends
		SimpleSerializationDescribeProvider implements
		SerializationDescribeProvider, SerializationDescribe,
		GeneralSerializationDescribe, GeneralSerializationDescribeProvider {
	/**
	 * Nested providers are typed to this class, so every property describe is a JSON provider too.
	 */
	public JsonSerializationDescribeProvider(String handlerName,
			String[] propNames,
			JsonSerializationDescribeProvider[] propDescProviders) {
		super(handlerName, propNames, propDescProviders);
		this.setHandlerName(handlerName);
	}

	/**
	 * The extra supportClass goes to the four-argument superclass constructor.
	 */
	public JsonSerializationDescribeProvider(String handlerName,
			String[] propNames,
			JsonSerializationDescribeProvider[] propDescProviders,
			Class supportClass) {

		super(handlerName, propNames, propDescProviders, supportClass);
		this.setHandlerName(handlerName);
	}
	
	
}
