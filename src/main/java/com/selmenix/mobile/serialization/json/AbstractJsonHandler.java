/*
 * Gives JSON handlers empty defaults for both SerializationHandler methods: serialize writes
 * nothing to the stream and deserialize returns null. Subclasses override only the directions they
 * support, and whatever they leave alone keeps these no-op results.
 */
package com.selmenix.mobile.serialization.json;

import com.selmenix.mobile.serialization.SerializationDescribeProvider;
import com.selmenix.mobile.serialization.SerializationFormatter;
import com.selmenix.mobile.serialization.SerializationHandler;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class AbstractJsonHandler implements SerializationHandler{

	public void serialize(SerializationFormatter formatter,Object source,OutputStream outputStream,String encoding,SerializationDescribeProvider describeProvider) throws java.lang.Exception{
		
	}

	public Object deserialize(SerializationFormatter formatter,InputStream inputStream,String encoding,SerializationDescribeProvider describeProvider) throws java.lang.Exception{
		return null;
	}
}
