/*
 * Adds a per-property describe lookup to the class-based provider.
 */
package com.selmenix.mobile.serialization;

public abstract interface GeneralSerializationDescribeProvider
  extends SerializationDescribeProvider
{
  public abstract GeneralSerializationDescribe getDescribe(String propName);
}
