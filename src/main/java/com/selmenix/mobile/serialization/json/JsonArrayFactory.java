/*
 * Supplies a JsonArrayHandler bound to the array type held in supportClassType. The handler name
 * is ignored, so each getHandler call returns a new handler for that same type.
 */
package com.selmenix.mobile.serialization.json;

import com.selmenix.mobile.serialization.SerializationHandler;
import com.selmenix.mobile.serialization.SerializationHandlerFactory;

public class JsonArrayFactory implements SerializationHandlerFactory{

	private Class supportClassType;
	
	/**
	 * Leaves supportClassType null until setSupportClassType is called; handlers made before then
	 * carry a null type.
	 */
	public JsonArrayFactory(){
		
	}
	
	public void setSupportClassType(Class supportClassType){
		this.supportClassType = supportClassType;
	}
	
	public Class getSupportClassType(){
		return this.supportClassType;
	}
	
	public JsonArrayFactory(Class classType){
		this.supportClassType = classType;
	}
	
	/**
	 * 根据处理器名称获得可用的处理器实例
	 * 
	 * @param handlerName 处理器名称
	 * @return 处理器实例
	 */
	public SerializationHandler getHandler(String handlerName){
		// Builds a new handler on every call, so handlers share no state with each other.
		return new JsonArrayHandler(supportClassType);
	}
	
	/**
	 * 根据数据内容获取支持的处理器名称
	 * 
	 * @param rawBuffer 源数据内容
	 * @param encoding 数据编码
	 * @return 支持的处理器名称
	 */
	public String getSupportHandlerName(byte[] rawBuffer,String encoding){
		// Returns an empty name whatever the content, so the data never selects a handler here.
		return "";
	}
}
