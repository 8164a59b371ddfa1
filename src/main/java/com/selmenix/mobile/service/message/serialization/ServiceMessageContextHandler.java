package com.selmenix.mobile.service.message.serialization;

import com.selmenix.mobile.serialization.SerializationHandler;
import com.selmenix.mobile.service.message.ServiceMessageContext;

/**
 * 抽象服务消息上下文信息序列化操作接口.
 * 
 */
public interface ServiceMessageContextHandler extends SerializationHandler {
	
	/**
	 * 获取服务消息上下文对象.
	 * @return {@code ServiceMessageContext} 消息上下文
	 */
	public ServiceMessageContext getMessageContext();
	
	/**
	 * 设置服务消息上下文对象.
	 * @param messageContext
	 */
	public void setMessageContext(ServiceMessageContext messageContext);

}
