/*
 * Abstract base that adds nothing to SerializationHandlerFactory.
 */
package com.selmenix.mobile.serialization.json;

import com.selmenix.mobile.serialization.SerializationHandlerFactory;

public abstract class AbstractJsonHandlerFactory implements SerializationHandlerFactory{
	
}
