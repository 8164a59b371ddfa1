/*
 * Supplies the JSON describe for a service invocation, built from two inner describe providers.
 * The request side puts the given request property names and parameter providers under a single
 * "arguments" property. The response side puts the response ones under a single "results"
 * property. Both sides use the default handler name.
 */
package com.selmenix.mobile.service.message.serialization.json;

import com.selmenix.mobile.serialization.SerializationFormatter;
import com.selmenix.mobile.serialization.json.JsonSerializationDescribeProvider;
import com.selmenix.mobile.service.message.serialization.InvokeMessageContextDescribeProvider;
import com.selmenix.mobile.service.message.serialization.InvokeServiceMessageContextDescribe;

public class JsonInvokeMessageContextDescribe extends
		InvokeServiceMessageContextDescribe {
	
	public JsonInvokeMessageContextDescribe() {
		// Passes null for all four arguments, so both inner JSON providers get null names and null
		// parameter providers.
		this(null, null, null, null);
	}
	
	public JsonInvokeMessageContextDescribe(
			String[] requestPropNames, JsonSerializationDescribeProvider[] requestParameterProviders,
			String[] responsePropNames, JsonSerializationDescribeProvider[] responseParameterProviders) {
		// These two property names are the ones the JSON message handler uses: serialize writes
		// only a property named "arguments", and deserialize reads only "results", "state" and
		// "stateDescribe".
		super(SerializationFormatter.PROVIDER_TYPE_JSON, new InvokeMessageContextDescribeProvider(
				SerializationFormatter.DEFAULT_HANDLER_NAME, new String[]{"arguments"},
				new JsonSerializationDescribeProvider[]{
						new JsonSerializationDescribeProvider(SerializationFormatter.DEFAULT_HANDLER_NAME, requestPropNames,
								requestParameterProviders)
				}
		),
		new InvokeMessageContextDescribeProvider(
				SerializationFormatter.DEFAULT_HANDLER_NAME, new String[]{"results"},
				new JsonSerializationDescribeProvider[]{
						new JsonSerializationDescribeProvider(SerializationFormatter.DEFAULT_HANDLER_NAME, responsePropNames,
								responseParameterProviders)
				}
		));
	}
}
