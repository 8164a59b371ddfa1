/*
 * Converts single values and bean-style objects to and from JSON text. deserialize reads the
 * stream and picks a path by the target type: Object infers a type from the text, simple types are
 * parsed directly, and any other type goes to deserializeObject, which creates an instance and
 * fills its properties through PropertyFieldUtils. serialize mirrors this, with serializeObject
 * writing each non-null property as a key and value pair. Nested values go back through the
 * formatter with their declared type, so other handlers can take over. getPropName and
 * getMappingName let subclasses rename keys, and needPropertyName filters properties by the
 * describe's name list.
 */
package com.selmenix.mobile.serialization.json;

import com.selmenix.mobile.serialization.GeneralSerializationDescribe;
import com.selmenix.mobile.serialization.GeneralSerializationDescribeProvider;
import com.selmenix.mobile.serialization.SerializationDescribe;
import com.selmenix.mobile.serialization.SerializationDescribeProvider;
import com.selmenix.mobile.serialization.SerializationFormatter;
import com.selmenix.mobile.serialization.SerializationHandler;
import com.selmenix.mobile.utils.PropertyFieldDescriptor;
import com.selmenix.mobile.utils.PropertyFieldUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class JsonHandler extends AbstractJsonHandler implements SerializationHandler{

	/**
	 * Target type fixed at construction; it chooses the conversion path in both directions.
	 */
	protected Class supportClassType;
	
	public JsonHandler(Class classType){
		this.supportClassType = classType;
	}
	
	public Object deserialize(SerializationFormatter formatter,InputStream inputStream,String encoding,SerializationDescribeProvider describeProvider) throws java.lang.Exception{
		Object result = null;
		// A null encoding defaults to UTF-8.
		if(encoding == null)
			encoding = SerializationFormatter.ENCODEING_UTF8;
		
		byte[] buffer = new byte[inputStream.available()];
		inputStream.read(buffer);
		// reset rewinds the stream before it is closed; the formatter's own calls pass a
		// ByteArrayInputStream, which supports reset.
		inputStream.reset();
		inputStream.close();
		
		String jsonString = new String(buffer,encoding);
		// The literal null gives a null result whatever the target type.
		if(jsonString.equals("null")){
		}else if(this.supportClassType == Object.class){
			// For Object, the type is chosen from the text. Quoted text becomes a String without
			// its enclosing quotes. true, false, True and False become a Boolean. Text starting
			// with { becomes a Map, and text starting with [ becomes a List. Anything else is
			// parsed as a Double when it has a decimal point, and as an Integer otherwise.
			if(jsonString.startsWith("\""))
				result = jsonString.substring(1, jsonString.length() - 1);
			else if(jsonString.equals("true") || jsonString.equals("false") || jsonString.equals("True") || jsonString.equals("False"))
				result = Boolean.valueOf(jsonString);
			else if(jsonString.startsWith("{")){
				// Nested objects and arrays go back through the formatter as Map or List, so the
				// provider's map and list factories decode them.
				InputStream is = new ByteArrayInputStream(jsonString.getBytes(encoding));
				result = formatter.deserialize(is, formatter.getDefaultProviderName(),Map.class,SerializationFormatter.DEFAULT_HANDLER_NAME,encoding,describeProvider);
				is.close();
			}else if(jsonString.startsWith("[")){
				InputStream is = new ByteArrayInputStream(jsonString.getBytes(encoding));
				result = formatter.deserialize(is,formatter.getDefaultProviderName(),List.class,SerializationFormatter.DEFAULT_HANDLER_NAME,encoding, describeProvider);
				is.close();
			}else if(jsonString.indexOf('.') != -1)
				result = Double.valueOf(jsonString);
			else
				result = Integer.valueOf(jsonString);
		}else if(SerializationFormatter.isSimpleType(this.supportClassType)){
			// Boxed and primitive forms share a branch. The parse methods throw
			// NumberFormatException on non-numeric text, such as a quoted "5" for an int. Any
			// other simple type falls to the last branch, which strips surrounding quotes only
			// when both ends are quotes and the length is over 1: "ab" with its quotes gives ab,
			// and a lone quote stays as it is.
			if(boolean.class.isAssignableFrom(this.supportClassType) || Boolean.class.isAssignableFrom(this.supportClassType))
				result = Boolean.valueOf(jsonString);
			else if(byte.class.isAssignableFrom(this.supportClassType) || Byte.class.isAssignableFrom(this.supportClassType))
				result = Byte.parseByte(jsonString);
			else if(double.class.isAssignableFrom(this.supportClassType) || Double.class.isAssignableFrom(this.supportClassType))
				result = Double.parseDouble(jsonString);
			else if(float.class.isAssignableFrom(this.supportClassType) || Float.class.isAssignableFrom(this.supportClassType))
				result = Float.parseFloat(jsonString);
			else if(int.class.isAssignableFrom(this.supportClassType) || Integer.class.isAssignableFrom(this.supportClassType))
				result = Integer.parseInt(jsonString);
			else if(long.class.isAssignableFrom(this.supportClassType) || Long.class.isAssignableFrom(this.supportClassType))
				result = Long.parseLong(jsonString);
			else if(short.class.isAssignableFrom(this.supportClassType) || Short.class.isAssignableFrom(this.supportClassType))
				result = Short.parseShort(jsonString);
			else 
				if(jsonString.length() > 1 && jsonString.charAt(0) == '\"' && jsonString.charAt(jsonString.length() - 1) == '\"')
					result = jsonString.subSequence(1,jsonString.length() - 1);
				else 	
					result = jsonString;
		}else{
			// Other types get the text in a fresh stream, because deserializeObject reads and
			// closes the stream it is given.
			InputStream is = new ByteArrayInputStream(jsonString.getBytes(encoding));
			result = this.deserializeObject(formatter,is,encoding,describeProvider);
			is.close();
		}
			
		return result;
	}

	public void serialize(SerializationFormatter formatter,Object source,OutputStream outputStream,String encoding,SerializationDescribeProvider describeProvider) throws java.lang.Exception{
		if(encoding == null)
			encoding = SerializationFormatter.ENCODEING_UTF8;
		StringBuffer sb = new StringBuffer();
		// A null source writes the literal null for any target type.
		if(source == null){
			sb.append("null");
			outputStream.write(sb.toString().getBytes(encoding));
		}else if(this.supportClassType == Object.class){
			// For Object targets the runtime class decides. Strings are quoted, other simple
			// values use toString, and anything else is sent back through the formatter under its
			// actual class so the matching factory writes it.
			if(SerializationFormatter.isSimpleType(source.getClass())){
				if(String.class.isAssignableFrom(source.getClass())){
					sb.append("\"");
					sb.append(source.toString());
					sb.append("\"");
				}else
					sb.append(source.toString());
				outputStream.write(sb.toString().getBytes(encoding));
			}else{
				formatter.serialize(source,outputStream,formatter.getDefaultProviderName(),source.getClass(),SerializationFormatter.DEFAULT_HANDLER_NAME,encoding, describeProvider);
			}
		}else{
			// Here the declared type decides, so a String-typed value ab is written as "ab" and
			// other simple values as their toString.
			if(SerializationFormatter.isSimpleType(this.supportClassType)){
				if(String.class.isAssignableFrom(this.supportClassType)){
					sb.append("\"");
					sb.append(source.toString());
					sb.append("\"");
				}else
					sb.append(source.toString());
				outputStream.write(sb.toString().getBytes(encoding));
			}else
				this.serializeObject(formatter,source,outputStream,encoding,describeProvider);
		}
	}
	
	/**
	 * A property named class, in any case, is never included. A null list includes every other
	 * property, while a non-null list includes only the names it holds, ignoring case, so an empty
	 * list includes none.
	 */
	protected boolean needPropertyName(String[] propertyNames,String propName){
		boolean needed = false;
		if(!propName.equalsIgnoreCase("class")){
			if(propertyNames != null){
				if(propertyNames.length > 0){
					for(int i=0;i<propertyNames.length;i++){
						if(propertyNames[i].equalsIgnoreCase(propName)){
							needed = true;
							break;
						}
					}
				}
			}else
				needed = true;
		}
		return needed;
	}
	
	/**
	 * Class.newInstance needs an accessible no-argument constructor; subclasses can override this
	 * to build instances another way.
	 */
	protected Object createInstance(Class classType) throws Exception{
		return classType.newInstance();
	}
	
	protected Object deserializeObject(SerializationFormatter formatter,InputStream inputStream,String encoding,SerializationDescribeProvider describeProvider) throws java.lang.Exception{
		GeneralSerializationDescribeProvider generalDescribeProvider = null;
		if(describeProvider instanceof GeneralSerializationDescribeProvider)
			generalDescribeProvider = (GeneralSerializationDescribeProvider) describeProvider;
		// Looks up the describe for the target type; its property names limit which keys are read.
		SerializationDescribe describe = (describeProvider == null)? null : describeProvider.getDescribe(this.supportClassType);
		String[] propertyNames = null;
		if(describe instanceof GeneralSerializationDescribe)
			propertyNames = ((GeneralSerializationDescribe)describe).getPropertyNames();
		byte[] buffer = new byte[inputStream.available()];
       	inputStream.read(buffer);
       	inputStream.close();
       	
       	String jsonString = new String(buffer,encoding);
       	// The instance exists before parsing so each property can be set as soon as it is read.
       	Object instance = this.createInstance(supportClassType);
		PropertyFieldUtils util = new PropertyFieldUtils(instance);
		// With (0,1) commas count at object depth 1, so {"n":"x","m":{"k":1}} gives "n":"x" and
		// "m":{"k":1}.
		String[] jsonArray = JsonFormatter.getArrayJson(jsonString, 0, 1);
		for(int i=0;i<jsonArray.length;i++){
			// Splits at the first colon and strips quotes from both sides, so "n":"x" gives n and
			// x.
			String[] propValues = JsonFormatter.getPropJson(jsonArray[i]);
			String propName = propValues[0];
			final String propValue = propValues[1];
			// Maps the JSON key back to a property name; this must undo getMappingName for a round
			// trip to match.
			propName = this.getPropName(propName,generalDescribeProvider);
			if(this.needPropertyName(propertyNames, propName)){
				GeneralSerializationDescribe propDescribe = null;
				if(generalDescribeProvider != null)
					propDescribe = generalDescribeProvider.getDescribe(propName);
				InputStream is = new ByteArrayInputStream(propValue.getBytes(encoding));
				try{
					// Decodes with the property's declared type. An exception while decoding or
					// setting one property is printed and that property skipped, so the rest still
					// load.
					Object value = 	formatter.deserialize(is, formatter.getDefaultProviderName(),util.getFieldDescriptor(propName).getPropertyType(), SerializationFormatter.DEFAULT_HANDLER_NAME, encoding, (propDescribe instanceof SerializationDescribeProvider)?(SerializationDescribeProvider)propDescribe:describeProvider);
					util.setPropertyField(propName,value);
				}catch(java.lang.Exception e){
					e.printStackTrace();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Identity here; serializeObject uses it to turn a property name into a JSON key.
	 */
	protected String getMappingName(String propName,GeneralSerializationDescribeProvider describeProvider){
		return propName;
	}
	
	/**
	 * Identity here; deserializeObject uses it to turn a JSON key back into a property name.
	 */
	protected String getPropName(String mappingName,GeneralSerializationDescribeProvider describeProvider){
		return mappingName;
	}

	protected void serializeObject(SerializationFormatter formatter,Object source,OutputStream outputStream,String encoding,SerializationDescribeProvider describeProvider) throws java.lang.Exception{
		StringBuffer sb = new StringBuffer();
		GeneralSerializationDescribeProvider generalDescribeProvider = null;
		if(describeProvider instanceof GeneralSerializationDescribeProvider)
			generalDescribeProvider = (GeneralSerializationDescribeProvider) describeProvider;
		// Looks the describe up by the source's runtime class, not by supportClassType.
		SerializationDescribe describe = (describeProvider == null)? null : describeProvider.getDescribe(source.getClass());
		String[] propertyNames = null;
		if(describe instanceof GeneralSerializationDescribe)
			propertyNames = ((GeneralSerializationDescribe)describe).getPropertyNames();
		PropertyFieldUtils propUtil = new PropertyFieldUtils(source);
		sb.append("{");
		PropertyFieldDescriptor[] props = propUtil.getFieldDescriptor();
		boolean propertyWritten = false;
		for(int i=0;i<props.length;i++){
			PropertyFieldDescriptor prop = props[i];
			if(this.needPropertyName(propertyNames,prop.getPropertyName())){
				GeneralSerializationDescribe propDescribe = null;
				if(generalDescribeProvider != null)
					propDescribe = generalDescribeProvider.getDescribe(prop.getPropertyName());
				// Null values are left out, so they produce no key at all.
				Object propValue = prop.get(source);
				if(propValue != null){
					propertyWritten = true;
					sb.append("\"");
					// A property age holding 5 is written as "age":5 followed by a comma.
					sb.append(this.getMappingName(prop.getPropertyName(),generalDescribeProvider));
					sb.append("\":");
					ByteArrayOutputStream propOutputStream = new ByteArrayOutputStream();
					// Each value is written into its own buffer using the declared property type,
					// then decoded with the same encoding and appended.
					formatter.serialize(propValue,propOutputStream,formatter.getDefaultProviderName(),prop.getPropertyType(),SerializationFormatter.DEFAULT_HANDLER_NAME,encoding, (propDescribe instanceof SerializationDescribeProvider)?(SerializationDescribeProvider)propDescribe:describeProvider);
					sb.append(new String(propOutputStream.toByteArray(),encoding));
					sb.append(",");
				}
			}
		}
		// propertyWritten records whether any property was written, so a trailing comma exists to remove.
		// With no properties written, the output is {}.
		if(propertyWritten)
			sb.setLength(sb.length() - 1);
		sb.append("}");
		outputStream.write(sb.toString().getBytes(encoding));
	}	
}
