/*
 * Adds a handler name and a property-name list to a serialization describe.
 */
package com.selmenix.mobile.serialization;

public abstract interface GeneralSerializationDescribe
  extends SerializationDescribe
{
  public abstract String getHandlerName();

  public abstract String[] getPropertyNames();
}
