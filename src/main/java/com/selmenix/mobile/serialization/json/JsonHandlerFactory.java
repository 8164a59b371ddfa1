package com.selmenix.mobile.serialization.json;

import com.selmenix.mobile.serialization.SerializationHandler;
import com.selmenix.mobile.serialization.SerializationHandlerFactory;

public class JsonHandlerFactory implements SerializationHandlerFactory{

	private Class supportClassType;
	
	public JsonHandlerFactory(Class classType){
		this.supportClassType = classType;
	}
	
	/**
	 * 根据处理器名称获得可用的处理器实例
	 * 
	 * @param handlerName 处理器名称
	 * @return 处理器实例
	 */
	public SerializationHandler getHandler(String handlerName){
		// The handler name is ignored. Each call returns a new handler for the type given at
		// construction.
		return new JsonHandler(this.supportClassType);
	}
	
	/**
	 * 根据数据内容获取支持的处理器名称
	 * 
	 * @param rawBuffer 源数据内容
	 * @param encoding 数据编码
	 * @return 支持的处理器名称
	 */
	public String getSupportHandlerName(byte[] rawBuffer,String encoding){
		// Returns an empty name whatever the content.
		return "";
	}
}
