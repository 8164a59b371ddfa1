/*
 * Routes serialization through three lookups: the provider name picks a registered handler
 * provider, the class picks its handler factory, and the handler name picks the handler. The
 * provider registry is static, so all instances share it, and providers must be registered before
 * use. Each handler call receives this formatter. Overloads without a provider name use the
 * per-instance default, which must be set first.
 */
package com.selmenix.mobile.serialization;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Hashtable;

public class SerializationFormatter
{
  public static String PROVIDER_TYPE_XML = "xml";
  public static String PROVIDER_TYPE_BINARY = "binary";
  public static String PROVIDER_TYPE_JSON = "json";
  public static String ENCODEING_UTF8 = "utf-8";
  public static String DEFAULT_HANDLER_NAME = "default";
  public static String DEFAULT_ENCODEING = ENCODEING_UTF8;
  /**
   * A Hashtable rejects null keys, so a null provider name throws NullPointerException on put or
   * get.
   */
  private static Hashtable<String, SerializationHandlerProvider> handlerProviderMap = new Hashtable();
  private String defaultProviderName;

  public static synchronized void addProvider(String providerName, SerializationHandlerProvider handlerProvider)
  {
    // Registering an existing name replaces the earlier provider.
    handlerProviderMap.put(providerName, handlerProvider);
  }

  public static SerializationHandlerProvider getProvider(String providerName)
  {
    return handlerProviderMap.get(providerName);
  }

  public static boolean isSimpleType(Object value)
  {
    // A null value throws NullPointerException at getClass.
    return isSimpleType(value.getClass());
  }

  public static boolean isSimpleType(Class classType) {
    // True for String, the primitive byte, double, float, int, long, short and boolean types, any
    // Number subclass, any Date subclass and Boolean. Integer.class passes through Number, while
    // char and Character match none of these.
    return (String.class.isAssignableFrom(classType)) || 
      (Byte.TYPE.isAssignableFrom(classType)) || 
      (Double.TYPE.isAssignableFrom(classType)) || 
      (Float.TYPE.isAssignableFrom(classType)) || 
      (Integer.TYPE.isAssignableFrom(classType)) || 
      (Long.TYPE.isAssignableFrom(classType)) || 
      (Short.TYPE.isAssignableFrom(classType)) || 
      (Number.class.isAssignableFrom(classType)) || 
      (Date.class.isAssignableFrom(classType)) || 
      (Boolean.class.isAssignableFrom(classType)) || 
      (Boolean.TYPE.isAssignableFrom(classType));
  }

  public void setDefaultProviderName(String defaultProviderName)
  {
    this.defaultProviderName = defaultProviderName;
  }

  public String getDefaultProviderName() {
    return this.defaultProviderName;
  }

  public Object deserialize(InputStream inputStream, String providerName, Class classType, String handlerName, String encoding)
    throws Exception
  {
    return deserialize(inputStream, providerName, classType, handlerName, encoding, null);
  }

  public Object deserialize(InputStream inputStream, String providerName, Class classType, String handlerName, String encoding, SerializationDescribeProvider describeProvider)
    throws Exception
  {
    SerializationHandler handler = getHandler(providerName, classType, handlerName);
    // Reached only when the provider exists; an unregistered provider name fails earlier with
    // NullPointerException inside getHandlerFactory.
    if (handler == null) {
      throw new SerializationException(classType.getName());
    }
    // Passing this gives the handler access to this formatter's lookups and default provider.
    return handler.deserialize(this, inputStream, encoding, describeProvider);
  }

  public void serialize(Object source, OutputStream outputStream, String providerName, Class classType, String handlerName, String encoding)
    throws Exception
  {
    serialize(source, outputStream, providerName, classType, handlerName, encoding, null);
  }

  public void serialize(Object source, OutputStream outputStream, String providerName, Class classType, String handlerName, String encoding, SerializationDescribeProvider describeProvider)
    throws Exception
  {
    SerializationHandler handler = getHandler(providerName, classType, handlerName);
    if (handler == null) {
      throw new SerializationException(classType.getName());
    }
    handler.serialize(this, source, outputStream, encoding, describeProvider);
  }

  public SerializationHandlerProvider getHandlerProvider(String providerName)
  {
    return getProvider(providerName);
  }

  public SerializationHandlerFactory getHandlerFactory(String providerName, Class classType) {
    return getHandlerProvider(providerName).getHandlerFactory(classType);
  }

  public SerializationHandlerFactory getHandlerFactory(Class classType) {
    return getHandlerFactory(this.defaultProviderName, classType);
  }

  public SerializationHandler getHandler(String providerName, Class classType, String handlerName) {
    SerializationHandlerFactory factory = getHandlerFactory(providerName, classType);
    // A class with no factory yields null, which serialize and deserialize turn into
    // SerializationException.
    if (factory != null) {
      return factory.getHandler(handlerName);
    }
    return null;
  }

  public SerializationHandler getHandler(Class classType, String handlerName) {
    return getHandler(this.defaultProviderName, classType, handlerName);
  }

  /**
   * Inner, non-static class, so it is created from formatter instance methods; the message names
   * the class that has no handler.
   */
  public class SerializationException extends Exception
  {
	private static final long serialVersionUID = 5249963417306649645L;

	public SerializationException(String message)
    {
      super("dont hava " + message + " serialization handler,please first registry.");
    }
  }
}
