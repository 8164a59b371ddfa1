/*
 * Converts objects to and from streams in a given encoding. Each call receives the calling
 * formatter and a describe provider, which the shorter formatter overloads pass as null.
 */
package com.selmenix.mobile.serialization;

import java.io.InputStream;
import java.io.OutputStream;

public abstract interface SerializationHandler
{
  public abstract Object deserialize(SerializationFormatter formatter, InputStream inputStream, String encoding, SerializationDescribeProvider describeProvider)
    throws Exception;

  public abstract void serialize(SerializationFormatter formatter, Object source, OutputStream outputStream, String encoding, SerializationDescribeProvider describeProvider)
    throws Exception;
}
