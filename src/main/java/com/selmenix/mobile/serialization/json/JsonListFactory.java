package com.selmenix.mobile.serialization.json;

import com.selmenix.mobile.serialization.SerializationHandler;

public class JsonListFactory extends JsonArrayFactory{

	public JsonListFactory(){
		
	}
	
	public JsonListFactory(Class classType){
		super(classType);
	}
	
	/**
	 * 根据处理器名称获得可用的处理器实例
	 * 
	 * @param handlerName 处理器名称
	 * @return 处理器实例
	 */
	public SerializationHandler getHandler(String handlerName){
		// Uses the list type that getHandlerFactory made this factory for.
		return new JsonListHander(this.getSupportClassType());
	}
}
