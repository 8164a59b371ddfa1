package com.selmenix.mobile.serialization.xml;

import com.selmenix.mobile.serialization.SerializationHandler;
import com.selmenix.mobile.serialization.SerializationHandlerFactory;

/**
 * xml serialization handler factory for simple value types
 * 
 */
public class XmlHandlerFactory implements SerializationHandlerFactory {

	/** support class type */
	private Class supportClassType;

	/**
	 * create xml handler factory
	 * 
	 * @param classType
	 *            support class type
	 */
	public XmlHandlerFactory(Class classType) {
		this.supportClassType = classType;
	}

	/** 
	 * Get XmlHandler
	* @param handlerName
	* @return handler
	*/
	public SerializationHandler getHandler(String handlerName) {
		// handlerName is ignored; every call returns a new handler for the fixed type.
		return new XmlHandler(this.supportClassType);
	}

	/**
	 * get support content name.
	 */
	public String getSupportHandlerName(byte[] buffer, String encoding) {
		// Always non-null, so XmlHandlerProvider.getSupportTypeName treats this factory as
		// matching any buffer.
		return "";
	}

}
