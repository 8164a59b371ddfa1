/*
 * Base class for service clients that send one ServiceMessageContext per call and return its
 * result value. invokeMessage picks a JSON or XML formatter by name and writes the context to
 * text. It then sends that text through the connection provider named by the instance field,
 * together with the stored URL, service name and port. The reply text is read back into a context,
 * a failed message state is rethrown, and otherwise the result value is returned. The static block
 * registers the JSON handler factory for ServiceMessageContext when the class loads, before any
 * subclass can call invokeMessage.
 */
package com.selmenix.mobile.service;

import android.util.Log;
import com.selmenix.mobile.serialization.SerializationFormatter;
import com.selmenix.mobile.serialization.json.JsonFormatter;
import com.selmenix.mobile.serialization.json.JsonHandlerProvider;
import com.selmenix.mobile.serialization.xml.XmlFormatter;
import com.selmenix.mobile.service.message.ServiceMessageContext;
import com.selmenix.mobile.service.message.serialization.InvokeServiceMessageContextDescribe;
import com.selmenix.mobile.service.message.serialization.ServiceMessageContextDescribe;
import com.selmenix.mobile.service.message.serialization.ServiceMessageContextHandler;
import com.selmenix.mobile.service.message.serialization.json.JsonServiceMessageContextHandlerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Service基类.
 * 
 */
public abstract class AbstractGeneralService {
	
	static{
		//for json formate(serializable)
		JsonHandlerProvider.addFactory(ServiceMessageContext.class, new JsonServiceMessageContextHandlerFactory());
	}
	
	/**
	 * These three values are passed unchanged to the connection provider on every call; only the
	 * URL has a setter.
	 */
	private String serviceUrl;
	private String serviceName;
	private String portName;
	
	/**
	 * Protected and settable, so the transport can be switched between calls; it is read afresh on
	 * each invokeMessage.
	 */
	protected String connectionProviderName;
	
	/**
	 * 获取连接提供者名称.
	 * @return  {@code 连接提供者名称}
	 */
	public String getConnectionProviderName() {
		return connectionProviderName;
	}
	
	/**
	 * 设置连接提供者名称
	 * @param connectionProviderName  {@code 连接提供者名称}
	 */
	public void setConnectionProviderName(String connectionProviderName) {
		this.connectionProviderName = connectionProviderName;
	}

	/**
	 * 创建AbstractGeneralService的实例.
	 * @param serviceUrl
	 * @param serviceName
	 * @param portName
	 */
	public AbstractGeneralService(String serviceUrl, String serviceName, String portName){
		// Defaults to the web-service (SOAP) transport.
		this(serviceUrl, serviceName, portName, ConnectionProviderManager.PROVIDER_TYPE_WEBSERVICE);
	}
	
	/**
	 * 创建AbstractGeneralService的实例.
	 * @param serviceUrl
	 * @param serviceName
	 * @param portName
	 * @param connectionProviderName
	 */
	public AbstractGeneralService(String serviceUrl, String serviceName, String portName, String connectionProviderName){
		this.serviceUrl = serviceUrl;
		this.serviceName = serviceName;
		this.portName = portName;
		this.connectionProviderName = connectionProviderName;
	}
	
	/**
	 * 设置服务的Url.
	 * @param serviceUrl
	 */
	public void setServiceUrl(String serviceUrl){
		this.serviceUrl = serviceUrl;
	}

	/**
	 * 使用缺省的序列化构造器Json.
	 * @param requestMessage
	 * @throws Exception
	 * @return {@code 返回消息回应对象}
	 */
	public Object invokeMessage(ServiceMessageContext requestMessage) throws Exception{
		// Uses the JSON formatter.
		return invokeMessage(requestMessage, SerializationFormatter.PROVIDER_TYPE_JSON);
	}
	/**
	 * 使用指定名称的序列化构造器.
	 * @param requestMessage
	 * @param formatterName 序列化构造器名称
	 * @throws Exception
	 * @return {@code 返回消息回应对象}
	 */
	public Object invokeMessage(ServiceMessageContext requestMessage, String formatterName) throws Exception{
		// Builds a describe that has the default handler name and encoding and null request and
		// response describe providers.
		return invokeMessage(requestMessage, formatterName, new InvokeServiceMessageContextDescribe(formatterName, null, null));
	}
	/**
	 * 使用指定的序列化构造器.
	 * @param messageContext
	 * @param formatterName 序列化构造器名称
	 * @param serializationDescribe
	 * @throws Exception
	 * @return {@code 返回消息回应对象}
	 */
	public Object invokeMessage(ServiceMessageContext messageContext, String formatterName, 
			ServiceMessageContextDescribe serializationDescribe) throws Exception{
		
		SerializationFormatter formatter = getFormatter(formatterName);
		String requestText = serialize(messageContext, formatter, serializationDescribe);
		
		Log.i(getClass().getSimpleName(), "Request : "+ requestText);
		
		// 连接方式取实例字段, 参数只决定序列化格式
		ConnectionProvider connectionProvider = getConnection(this.connectionProviderName);
		
		// The request variable is reused to hold the reply. The operation name is taken from the
		// message context, and the serialized request is sent as the only argument.
		requestText = connectionProvider.invoke(this.serviceUrl, this.serviceName, this.portName,
				messageContext.getOperationName(), new String[]{requestText});

		Log.i(getClass().getSimpleName(), "Response : "+ requestText);
		
		//响应结果处理
		if(requestText != null){
			messageContext = deserialize(requestText, messageContext, formatter, serializationDescribe);

			// The state counts as successful only when it holds no exception. In that case the
			// exception it holds is thrown here.
			if(!messageContext.getMessageState().executeSucceed()){
				throw messageContext.getMessageState().getException();
			}
		}
		
		// Returns the value inside the result holder, or null when the context has no result.
		return messageContext.getResult() != null ? messageContext.getResult().getValue() : null;
	}
	
	/**
	 * 获取连接提供者.
	 * @param connectionProviderName
	 * @return {@code ConnectionProvider}
	 */
	protected ConnectionProvider getConnection(String connectionProviderName){
		return ConnectionProviderManager.getProvider(connectionProviderName);
	}
	
	/**
	 * 获取序列化构造器.
	 * @param formatterName 序列化构造器名称
	 * @return {@code SerializationFormatter}
	 */
	protected SerializationFormatter getFormatter(String formatterName){
		// Names are compared exactly. Any name other than the JSON or XML constant gives null, and
		// a null name throws NullPointerException here.
		return formatterName.equals(SerializationFormatter.PROVIDER_TYPE_JSON) ? new JsonFormatter() : 
			(formatterName.equals(SerializationFormatter.PROVIDER_TYPE_XML) ? new XmlFormatter() : null);
	}
	
	/**
	 * 使用指定构造器序列化服务信息.
	 * @param requestMessage
	 * @param formatter
	 * @param serializationDescribe
	 * @throws Exception
	 * @return {@code 字符信息}
	 */
	protected String serialize(ServiceMessageContext requestMessage, SerializationFormatter formatter, 
			ServiceMessageContextDescribe serializationDescribe) throws Exception{
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		formatter.serialize(
				requestMessage, 
				outstream, 
				formatter.getDefaultProviderName(), 
				requestMessage.getClass(), 
				serializationDescribe.getHandlerName(), 
				serializationDescribe.getEncoding(), 
				serializationDescribe.getRequestDescribeProvider());
		// Decodes with the same encoding that was passed to the formatter, so the bytes
		// round-trip; the encoding must be a charset the platform supports or an exception is
		// thrown.
		return new String(outstream.toByteArray(), serializationDescribe.getEncoding());
	}
	
	/**
	 * 同步序列化服务调用结果信息对象.
	 * @param source
	 * @param responseMessage
	 * @param formatter
	 * @param serializationDescribe
	 * @throws Exception
	 * @return {@code 响应消息内容}
	 */
	protected ServiceMessageContext deserialize(String source, ServiceMessageContext responseMessage, 
			SerializationFormatter formatter, ServiceMessageContextDescribe serializationDescribe) throws Exception{
		// The reply text is encoded with the same charset used for the request before it is
		// parsed.
		ByteArrayInputStream instream = new ByteArrayInputStream(source.getBytes(serializationDescribe.getEncoding()));		    
		// The cast requires the formatter to return a ServiceMessageContextHandler for the
		// context's class and handler name; any other handler type throws ClassCastException.
		ServiceMessageContextHandler handler = (ServiceMessageContextHandler)formatter.getHandler(responseMessage.getClass(), serializationDescribe.getHandlerName());
		// The handler is given the request context before deserializing, and the context it
		// returns replaces the caller's reference.
		handler.setMessageContext(responseMessage);
		
		responseMessage = (ServiceMessageContext)handler.deserialize(formatter, instream, serializationDescribe.getEncoding(), serializationDescribe.getResponseDescribeProvider());
		return responseMessage;
	}
}
