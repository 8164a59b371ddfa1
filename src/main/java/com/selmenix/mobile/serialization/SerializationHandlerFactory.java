/*
 * Returns handlers by name, and names the handler that supports given raw bytes.
 */
package com.selmenix.mobile.serialization;

public abstract interface SerializationHandlerFactory
{
  public abstract String getSupportHandlerName(byte[] buffer, String encoding);

  public abstract SerializationHandler getHandler(String handlerName);
}
