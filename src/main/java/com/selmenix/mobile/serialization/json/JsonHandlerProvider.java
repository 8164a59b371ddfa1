/*
 * Maps Java types to JSON handler factories. A static registry keyed by class is filled when the
 * class loads with array, list, map, String, boolean and int entries. A lookup tries the exact
 * class, then its interfaces, then its superclass, recursively. When nothing matches, a new array
 * or plain factory is built for the type, and a matched list factory is replaced by one bound to
 * the requested type.
 */
package com.selmenix.mobile.serialization.json;

import com.selmenix.mobile.serialization.SerializationHandlerFactory;
import com.selmenix.mobile.serialization.SerializationHandlerProvider;
import com.selmenix.mobile.utils.ListType;

import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class JsonHandlerProvider implements SerializationHandlerProvider{

	/**
	 * Hashtable methods are synchronized, so getFactory reads need no extra lock. Adding a factory
	 * for a class that is already registered replaces the old one.
	 */
	private static Hashtable<Class, SerializationHandlerFactory> handlerFactoryMap = new Hashtable<Class, SerializationHandlerFactory>();
	
	static{
		// Registered factories are shared by every lookup that lands on them.
		JsonHandlerProvider.addFactory(Array.class, new JsonArrayFactory());
		JsonHandlerProvider.addFactory(ListType.class, new JsonListFactory());
		JsonHandlerProvider.addFactory(List.class, new JsonListFactory());
		JsonHandlerProvider.addFactory(String.class, new JsonHandlerFactory(String.class));
		JsonHandlerProvider.addFactory(boolean.class, new JsonHandlerFactory(boolean.class));
		JsonHandlerProvider.addFactory(Boolean.class, new JsonHandlerFactory(Boolean.class));
		JsonHandlerProvider.addFactory(int.class, new JsonHandlerFactory(int.class));
		JsonHandlerProvider.addFactory(Integer.class, new JsonHandlerFactory(Integer.class));
		JsonHandlerProvider.addFactory(Map.class, new JsonMapFactory());
	}
	
	public static synchronized void addFactory(Class class_,SerializationHandlerFactory factory){
		handlerFactoryMap.put(class_, factory);
	}
	
	public static SerializationHandlerFactory getFactory(Class class_){
		return handlerFactoryMap.get(class_);
	}
	
	/**
	 * For ArrayList there is no exact entry, so its interfaces are tried and List yields the list
	 * factory. Array types skip the hierarchy search and return null here.
	 */
	private SerializationHandlerFactory getClassHandlerFactory(Class classType){
		SerializationHandlerFactory factory = getFactory(classType);
		if(factory == null && (!classType.isArray())){
			Class[] interfaces = classType.getInterfaces();
			for(int i=0;i<interfaces.length;i++){
				factory = this.getClassHandlerFactory(interfaces[i]);
				if(factory != null)
					break;
			}
			if(factory == null){
				// The search stops at classes with no superclass, such as Object and interfaces.
				if(classType.getSuperclass() != null)
					factory = this.getClassHandlerFactory(classType.getSuperclass());
			}
		}
		return factory;
	}
	
	/**
	 * 根据数据类型获取支持的格式化器
	 * 
	 * @param classType 数据类型
	 * @return 格式化器实例
	 */
	public SerializationHandlerFactory getHandlerFactory(Class classType){
		SerializationHandlerFactory factory = this.getClassHandlerFactory(classType);
		if(factory == null){
			// With no registered match, String[] gets a JsonArrayFactory(String[].class) and a
			// bean class gets a JsonHandlerFactory for that class.
			if(classType.isArray())
				factory = new JsonArrayFactory(classType);
			else
				factory = new JsonHandlerFactory(classType);
		}else{
			// The registered list factory is shared, so a list type gets a factory of its own.
			if(JsonListFactory.class.isAssignableFrom(factory.getClass()))
				factory = new JsonListFactory(classType);
		}
		return factory;
	}
	
	/**
	 * 根据数据内容获取支持的数据类型
	 * 
	 * @param rawBuffer 源数据内容
	 * @param encoding 数据编码
	 * @return 支持的数据类型
	 */
	public Class getSupportTypeName(byte[] rawBuffer,String encoding){
		// Returns null for any content, so the data never selects a type.
		return null;
	}
}
