/*
 * Holds the settings that AbstractGeneralService reads when it serializes a request and
 * deserializes the reply: a provider name, a handler name, an encoding, and separate describe
 * providers for the request and the response. The handler-name and encoding getters replace a null
 * with the formatter defaults, so passing null to the full constructor still yields usable values.
 * The two describe providers are returned as stored and may be null.
 */
package com.selmenix.mobile.service.message.serialization;

import com.selmenix.mobile.serialization.SerializationDescribeProvider;
import com.selmenix.mobile.serialization.SerializationFormatter;

/**
 * 调用服务消息上下文序列化描述提供类.
 * 
 */
public class InvokeServiceMessageContextDescribe implements ServiceMessageContextDescribe {
	/**
	 * Only this field has a setter; the other four are fixed at construction.
	 */
	private String providerName;
	private String handlerName;
	private String encoding;
	private InvokeMessageContextDescribeProvider requestProvider;
	private InvokeMessageContextDescribeProvider responseProvider;
	
	/**
	 * 创建此实例.
	 * @param providerName
	 * @param requestProvider
	 * @param responseProvider
	 */
	public InvokeServiceMessageContextDescribe(String providerName,
			InvokeMessageContextDescribeProvider requestProvider, InvokeMessageContextDescribeProvider responseProvider){
		// Fills in the default handler name and the default encoding.
		this(providerName, SerializationFormatter.DEFAULT_HANDLER_NAME, SerializationFormatter.DEFAULT_ENCODEING, 
				requestProvider, responseProvider);
	}
	
	/**
	 * 创建此实例.
	 * @param providerName
	 * @param handlerName
	 * @param encoding
	 * @param requestProvider
	 * @param responseProvider
	 */
	public InvokeServiceMessageContextDescribe(String providerName, String handlerName, String encoding, 
			InvokeMessageContextDescribeProvider requestProvider, InvokeMessageContextDescribeProvider responseProvider){
		this.providerName = providerName;
		this.handlerName = handlerName;
		this.encoding = encoding;
		this.requestProvider = requestProvider;
		this.responseProvider = responseProvider;
	}

	/* (non-Javadoc)
	 * @see ServiceMessageContextDescribe#getProviderName()
	 */
	@Override
	public String getProviderName() {
		return providerName;
	}
	
	public void setProviderName(String providerName){
		this.providerName = providerName;
	}

	/* (non-Javadoc)
	 * @see ServiceMessageContextDescribe#getHandlerName()
	 */
	@Override
	public String getHandlerName() {
		// A null handler name gives the formatter default.
		return handlerName != null ? handlerName : SerializationFormatter.DEFAULT_HANDLER_NAME;
	}

	/* (non-Javadoc)
	 * @see ServiceMessageContextDescribe#getEncoding()
	 */
	@Override
	public String getEncoding() {
		// A null encoding gives the default; this value is used both to read the serialized bytes
		// and to encode the reply text.
		return encoding != null ? encoding : SerializationFormatter.DEFAULT_ENCODEING;
	}

	/* (non-Javadoc)
	 * @see ServiceMessageContextDescribe#getRequestDescribeProvider()
	 */
	@Override
	public SerializationDescribeProvider getRequestDescribeProvider() {
		// May be null, as in the describe built by the two-argument invokeMessage, and null is
		// passed to the formatter as is.
		return requestProvider;
	}

	/* (non-Javadoc)
	 * @see ServiceMessageContextDescribe#getResponseDescribeProvider()
	 */
	@Override
	public SerializationDescribeProvider getResponseDescribeProvider() {
		// Returned without a null check, like the request provider.
		return responseProvider;
	}

}
