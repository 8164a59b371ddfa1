/*
 * Creates a new JsonServiceMessageContextHandler on every request, whatever handler name is asked
 * for, and reports the default handler name for any buffer.
 */
package com.selmenix.mobile.service.message.serialization.json;

import com.selmenix.mobile.serialization.SerializationFormatter;
import com.selmenix.mobile.serialization.SerializationHandler;
import com.selmenix.mobile.serialization.json.AbstractJsonHandlerFactory;

public class JsonServiceMessageContextHandlerFactory extends
		AbstractJsonHandlerFactory {

	public SerializationHandler getHandler(String handlerName) {
		return new JsonServiceMessageContextHandler();
	}

	public String getSupportHandlerName(byte[] buffer, String encoding) {
		return SerializationFormatter.DEFAULT_HANDLER_NAME;
	}

}
