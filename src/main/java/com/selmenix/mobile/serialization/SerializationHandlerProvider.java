/*
 * Maps a class to its handler factory, and detects a supported class from raw bytes.
 */
package com.selmenix.mobile.serialization;

public abstract interface SerializationHandlerProvider
{
  public abstract Class getSupportTypeName(byte[] buffer, String encoding);

  public abstract SerializationHandlerFactory getHandlerFactory(Class classType);
}
