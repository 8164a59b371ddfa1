package com.selmenix.mobile.serialization;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Converts between objects and streams. Each call receives the calling formatter, the text
 * encoding, and a describe provider, which is null from the short overloads.
 */
public abstract interface SerializationHandler
{
  public abstract Object deserialize(SerializationFormatter paramSerializationFormatter, InputStream paramInputStream, String paramString, SerializationDescribeProvider paramSerializationDescribeProvider)
    throws Exception;

  public abstract void serialize(SerializationFormatter paramSerializationFormatter, Object paramObject, OutputStream paramOutputStream, String paramString, SerializationDescribeProvider paramSerializationDescribeProvider)
    throws Exception;
}
