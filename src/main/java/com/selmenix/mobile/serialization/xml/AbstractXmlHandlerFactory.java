package com.selmenix.mobile.serialization.xml;

import com.selmenix.mobile.serialization.SerializationHandlerFactory;

/**
 * abstract xml handler factory
 * 
 */
public abstract class AbstractXmlHandlerFactory implements
		SerializationHandlerFactory {

	/**
	 * Get default xml handler
	 * 
	 * @return xml handler
	 */
	public abstract AbstractXmlHandler getDefaultXmlHandler();

}
