/*
 * Converts a service message context to and from JSON. On output, a context with arguments becomes
 * an "arguments" array of one-key objects, each value written by the formatter; a context with no
 * arguments becomes its execute state and state text. On input, the whole stream is read, the
 * top-level properties are split, and each "results" entry is decoded into the context's result
 * parameter at the same position. The context to fill must be set with setMessageContext before
 * deserialize, which fills and returns that same object. Both methods store the current parameter
 * in a shared field, so one instance handles one message at a time.
 */
package com.selmenix.mobile.service.message.serialization.json;

import com.selmenix.mobile.serialization.GeneralSerializationDescribe;
import com.selmenix.mobile.serialization.GeneralSerializationDescribeProvider;
import com.selmenix.mobile.serialization.SerializationDescribeProvider;
import com.selmenix.mobile.serialization.SerializationFormatter;
import com.selmenix.mobile.serialization.json.AbstractJsonHandler;
import com.selmenix.mobile.serialization.json.JsonFormatter;
import com.selmenix.mobile.serialization.json.JsonSerializationDescribeProvider;
import com.selmenix.mobile.service.message.ServiceMessageContext;
import com.selmenix.mobile.service.message.ServiceMessageParameter;
import com.selmenix.mobile.service.message.serialization.ServiceMessageContextHandler;
import com.selmenix.mobile.service.message.serialization.ServiceMessageParameterDescribeProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class JsonServiceMessageContextHandler extends AbstractJsonHandler
 implements ServiceMessageContextHandler {
	/**
	 * Context that deserialize fills and returns; it must be set before deserialize runs, because
	 * its result list and message state are read there.
	 */
	private ServiceMessageContext message;
	/**
	 * Scratch slot for the parameter being written or read; each loop step overwrites it, so
	 * afterwards it holds the last parameter handled.
	 */
	private ServiceMessageParameter parameter;
	
	public JsonServiceMessageContextHandler() {
	}

	public void setMessageContext(ServiceMessageContext message) {
		this.message = message;
	}

	public ServiceMessageContext getMessageContext() {
		return this.message;
	}

	/**
	 * Only a ServiceMessageContext is written; any other object produces no output. Exceptions,
	 * such as an unsupported encoding or a failing stream, are printed and thrown on, so the
	 * caller does not send a partial object.
	 */
	public void serialize(SerializationFormatter formatter, Object object,
			OutputStream os, String encoding,
			SerializationDescribeProvider describeProvider) throws Exception {
		
		// A plain cast before the try block: null passes, but a provider of another type throws
		// ClassCastException here.
		ServiceMessageParameterDescribeProvider parameterDescribeProvider =
			(ServiceMessageParameterDescribeProvider)describeProvider;
		
		try {
			if (object instanceof ServiceMessageContext) {
				ServiceMessageContext context = (ServiceMessageContext)object;
				
				os.write("{".getBytes(encoding));
				
				// Arguments and state are exclusive: {"arguments":[{"id":5},{"name":"x"}]} when
				// there are arguments, else something like {"state":1,"stateDescribe":"ok"}.
				if (context.getArguments().size() > 0) {
					String[] argumentsPropNames;
					
					if (parameterDescribeProvider == null) {
						argumentsPropNames = new String[]{"arguments"};
					} else {
						GeneralSerializationDescribe describe = (GeneralSerializationDescribe)
							parameterDescribeProvider.getDescribe(ServiceMessageContext.class);
						
						argumentsPropNames = describe.getPropertyNames();
					}

					// Only a property named "arguments" is written; other names from the describe
					// are skipped, and a describe that lists none gives just "{}".
					for (int i=0;i<argumentsPropNames.length;i++) {
						if (argumentsPropNames[i].equals("arguments")) {
							JsonSerializationDescribeProvider parameterProvider;
							
							if (parameterDescribeProvider == null) {
								parameterProvider = null;
							} else {
								parameterProvider = (JsonSerializationDescribeProvider)
								parameterDescribeProvider.getDescribeProvider(argumentsPropNames[i], null);
							}
							
							os.write("\"".getBytes(encoding));
							os.write(argumentsPropNames[i].getBytes(encoding));
							os.write("\":".getBytes(encoding));
							os.write("[".getBytes(encoding));
							
							// Each argument becomes a one-key object {"name":value}, with a comma
							// after every object except the last.
							for (int j=0;j<context.getArguments().size();j++) {
								parameter = context.getArguments().get(j);
								GeneralSerializationDescribe parameterDescribe;
								
								if (parameterProvider == null) {
									parameterDescribe = null;
								} else {
									parameterDescribe = parameterProvider.getDescribe(parameter.getName());
								}
								
								String handlerName = null;
								
								// The handler name comes from the outer describe's entry for
								// "arguments" when there is one; otherwise the default handler
								// name is used.
								if (describeProvider != null) {
									if (((GeneralSerializationDescribeProvider)describeProvider).getDescribe(argumentsPropNames[i]) != null) {
										handlerName = ((GeneralSerializationDescribeProvider)describeProvider).getDescribe(argumentsPropNames[i]).getHandlerName();
									}
								}
								
								os.write("{".getBytes(encoding));
								os.write("\"".getBytes(encoding));
								os.write(parameter.getName().getBytes(encoding));
								os.write("\":".getBytes(encoding));
								
								if (handlerName == null) {
									handlerName = SerializationFormatter.DEFAULT_HANDLER_NAME;
								}
								
								// The parameter's own describe is passed when it is itself a
								// provider; otherwise the provider for the whole list is passed,
								// which may be null.
								formatter.serialize(parameter.getValue(), os, formatter.getDefaultProviderName(),
										parameter.getClassType(), handlerName, encoding,
										(parameterDescribe instanceof SerializationDescribeProvider) ?
												(SerializationDescribeProvider)parameterDescribe : parameterProvider);
								
								os.write("}".getBytes(encoding));
								
								if (j < context.getArguments().size()-1) {
									os.write(",".getBytes(encoding));
								}
							}
							
							os.write("]".getBytes(encoding));
						}
					}
				} else {
					os.write("\"state\":".getBytes(encoding));
					os.write(String.valueOf(context.getMessageState().getExecuteState()).getBytes(encoding));
					os.write(",\"stateDescribe\":\"".getBytes(encoding));
					os.write(context.getMessageState().getExecuteStateDescribe().getBytes(encoding));
					os.write("\"".getBytes(encoding));
				}

				os.write("}".getBytes(encoding));
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public Object deserialize(SerializationFormatter formatter,
			InputStream is, String encoding,
			SerializationDescribeProvider describeProvider) throws Exception {
		// Reads byte by byte to end of stream, so the whole response is held in memory before any
		// parsing.
		int c;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		while ((c=is.read()) != -1) {
			baos.write(c);
		}
		
		// Decoded with the encoding argument, which also re-encodes each result value.
		String json = baos.toString(encoding);
		String[] temp;
		String propName;
		String state = null;
		String stateDescribe = null;
		
		ServiceMessageParameterDescribeProvider resultsDescribeProvider =
			(ServiceMessageParameterDescribeProvider)describeProvider;
		
		String[] arrayJson = JsonFormatter.getArrayJson(json, 0, 1);
		
		for (int i=0;i<arrayJson.length;i++) {
			// Only pieces that split into exactly a name and a value are used; any other piece is
			// ignored.
			temp = JsonFormatter.getPropJson(arrayJson[i]);
			
			if (temp.length == 2) {
				propName = temp[0];
				
				if (propName.equals("results")) {
					GeneralSerializationDescribe resultsDescribe;
					
					if (resultsDescribeProvider == null) {
						resultsDescribe = null;
					} else {
						resultsDescribe = resultsDescribeProvider.getDescribe("results");
					}
					
					// Entries are matched to the context's results by position, not by name, so
					// the context needs at least as many results as the array has entries.
					temp = JsonFormatter.getArrayJson(temp[1], 1, 0);
					
					for (int j=0;j<temp.length;j++) {
						parameter = message.getResults().get(j);
						
						GeneralSerializationDescribe parameterDescribe;
						
						if (resultsDescribe == null) {
							parameterDescribe = null;
						} else {
							parameterDescribe = ((GeneralSerializationDescribeProvider)resultsDescribe).getDescribe(parameter.getName());
						}
						
						// Each entry is taken as a one-key object; the value of its first property
						// is used and the JSON key is not compared with the parameter name.
						String[] argumentValue = JsonFormatter.getPropJson(JsonFormatter.getArrayJson(
								temp[j], 0, 1)[0]);
						
						// The value text is turned back into bytes because the formatter decodes
						// from a stream.
						InputStream bais = new ByteArrayInputStream(argumentValue[1].getBytes(encoding));
						String handlerName;
						
						if (resultsDescribe == null) {
							handlerName = SerializationFormatter.DEFAULT_HANDLER_NAME;
						} else {
							handlerName = resultsDescribe.getHandlerName();
						}
						
						parameter.setValue(formatter.deserialize(bais, formatter.getDefaultProviderName(), parameter.getClassType(),
								handlerName, encoding, (parameterDescribe instanceof SerializationDescribeProvider) ?
										(SerializationDescribeProvider)parameterDescribe : resultsDescribeProvider));
						
					}
				} else if (propName.equals("state")) {
					// State and describe are kept as raw strings, and either stays null if its
					// property is absent.
					state = temp[1];
				} else if (propName.equals("stateDescribe")) {
					stateDescribe = temp[1];
				}
			}
		}
		
		// Called even when neither state property was present, in which case both arguments are
		// null.
		message.getMessageState().fillState(state, stateDescribe);
		
		return message;
	}

}
