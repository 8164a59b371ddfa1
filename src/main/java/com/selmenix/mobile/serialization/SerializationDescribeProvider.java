/*
 * Supplies the serialization describe for a given class type.
 */
package com.selmenix.mobile.serialization;

public abstract interface SerializationDescribeProvider
{
  public abstract SerializationDescribe getDescribe(Class classType);
}
