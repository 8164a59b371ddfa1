/*
 * Supplies a new JsonMapHandler on every getHandler call, ignoring the handler name asked for.
 */
package com.selmenix.mobile.serialization.json;

import com.selmenix.mobile.serialization.SerializationHandler;
import com.selmenix.mobile.serialization.SerializationHandlerFactory;

public class JsonMapFactory implements SerializationHandlerFactory {

	public SerializationHandler getHandler(String handlerName) {
		return new JsonMapHandler();
	}

	/**
	 * Returns null for any buffer and encoding.
	 */
	public String getSupportHandlerName(byte[] buffer, String encoding) {
		return null;
	}

}
