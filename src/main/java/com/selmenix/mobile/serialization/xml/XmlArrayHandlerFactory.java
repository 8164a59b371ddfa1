package com.selmenix.mobile.serialization.xml;

import com.selmenix.mobile.serialization.SerializationHandler;
import com.selmenix.mobile.serialization.SerializationHandlerFactory;

/**
 * xml array serialization handler factory
 * 
 */
public class XmlArrayHandlerFactory implements SerializationHandlerFactory {

	/** array class type */
	private Class supportClassType;

	/**
	 * Create XmlArrayHandlerFactory
	 */
	public XmlArrayHandlerFactory() {
	}

	/**
	 * create factory
	 * 
	 * @param classType
	 *            array class type
	 */
	public XmlArrayHandlerFactory(Class classType) {
		// classType must be an array class; XmlArrayHandler reads its component type.
		this.supportClassType = classType;
	}

	/**
	 * Get XmlArrayHandler
	 * 
	 * @param handlerName
	 *            handler name
	 * @return handler
	 */
	public SerializationHandler getHandler(String handlerName) {

		// handlerName is ignored. The handler takes the array type set on this factory, which
		// XmlHandlerProvider makes for each array lookup.
		return new XmlArrayHandler(this.supportClassType);
	}

	/**
	 * it is not supported
	 * 
	 * @param buffer
	 *            analyze content
	 * @param encoding
	 *            encoding define
	 * @return null
	 */
	public String getSupportHandlerName(byte[] buffer, String encoding) {
		// Always null, so content inspection never selects this factory.
		return null;
	}

	/**
	 * set support class type
	 * 
	 * @param supportClassType
	 *            support class type object
	 */
	public void setSupportClassType(Class supportClassType) {
		this.supportClassType = supportClassType;
	}

	public Class getSupportClassType() {
		return supportClassType;

	}

}
