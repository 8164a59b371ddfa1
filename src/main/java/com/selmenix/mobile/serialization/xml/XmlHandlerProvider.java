package com.selmenix.mobile.serialization.xml;

import com.selmenix.mobile.serialization.SerializationHandlerFactory;
import com.selmenix.mobile.serialization.SerializationHandlerProvider;

import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Iterator;

public class XmlHandlerProvider implements SerializationHandlerProvider {
	/** handler factories by class type **/
	private static Hashtable<Class, SerializationHandlerFactory> handlerFactoryMap = new Hashtable();
	
	/**
	 * register default factories
	 */
	static{
		addFactory(Object.class, new XmlHandlerFactory(Object.class));
		// Array.class stands for every array type; getHandlerFactory makes each array type a
		// factory of its own.
		addFactory(Array.class, new XmlArrayHandlerFactory());
		addFactory(String.class, new XmlHandlerFactory(String.class));
		addFactory(boolean.class, new XmlHandlerFactory(boolean.class));
		addFactory(Boolean.class, new XmlHandlerFactory(Boolean.class));
		addFactory(int.class, new XmlHandlerFactory(int.class));
		addFactory(Integer.class, new XmlHandlerFactory(Integer.class));
	}

	/**
	 * @param classType
	 * @param handlerFactory
	 */
	public static synchronized void addFactory(Class classType ,SerializationHandlerFactory handlerFactory){
		// A later registration for the same class replaces the earlier one.
		handlerFactoryMap.put(classType, handlerFactory);
	}
	
	/**
	 * @param classType
	 * @return factory
	 */
	public static SerializationHandlerFactory getFactory(Class classType) {
		return handlerFactoryMap.get(classType);
	}
	/**
	* Get Argument type.
	* @param buffer
	* @param encoding
	* @return type
	*/
	public Class getSupportTypeName(byte[] buffer, String encoding) {
		Class classType = null;
		// Keys are matched to values by position. This relies on keySet() and values() listing
		// entries in the same order, which holds only while the map is not changed in between.
		Object[] keys = handlerFactoryMap.keySet().toArray();
		int count = 0;
		Iterator<SerializationHandlerFactory> it = handlerFactoryMap.values().iterator();
		while(it.hasNext()){
			SerializationHandlerFactory factory = it.next();
			// The first non-null answer wins. Hashtable order is unspecified, so with several
			// matching factories the chosen class is not fixed.
			String handlerName = factory.getSupportHandlerName(buffer, encoding);
			if(null!=handlerName){
				classType = (Class)keys[count];
				break;
			}
			count++;
		}
		return classType;
	}

	/** 
	* Get xml handler
	* @param classType
	* @return handler
		*/
	public SerializationHandlerFactory getHandlerFactory(Class classType) {
		SerializationHandlerFactory factory = getFactory(classType);
		
		if (factory == null) {
			// Every array type gets a factory of its own, so an earlier caller's factory keeps
			// its type.
			if(classType.isArray()){
				factory = new XmlArrayHandlerFactory(classType);
			}else if(classType.getInterfaces().length!=0){
				// Only directly declared interfaces are checked, in declaration order. A class
				// with interfaces never reaches the superclass check.
				Class[] interfaceTypes = classType.getInterfaces();
				for(int i = 0;i<interfaceTypes.length;i++){
					factory = getFactory(interfaceTypes[i]);
					if(null!=factory){
						break;
					}
				}
				
			}else if(classType.getSuperclass()!=null && classType.getSuperclass()!=Object.class){
				// Looks up only the direct superclass, one level up. Primitives and interfaces have
				// none, so they find no factory.
				factory = getFactory(classType.getSuperclass());
			}
		}
		return factory;
	}
}
