/*
 * Converts between Java arrays and JSON array text. deserialize reads the whole stream, splits out
 * the top-level elements with JsonFormatter.getArrayJson, decodes each one through the formatter
 * using the component type, and stores it with setArrayItem. serialize walks the elements with
 * getArrayLength and getArrayItem and joins their JSON with commas inside brackets. Every element
 * goes back through the formatter, so nested values are handled by whatever handler fits the
 * component type.
 */
package com.selmenix.mobile.serialization.json;

import com.selmenix.mobile.serialization.SerializationDescribeProvider;
import com.selmenix.mobile.serialization.SerializationFormatter;
import com.selmenix.mobile.serialization.SerializationHandler;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;

public class JsonArrayHandler extends AbstractJsonHandler implements SerializationHandler{

	private Class supportClassType;
	
	public Class getSupportClassType() {
		return supportClassType;
	}

	public void setSupportClassType(Class supportClassType) {
		this.supportClassType = supportClassType;
	}
	
	public JsonArrayHandler(Class classType){
		this.supportClassType = classType;
	}

	/**
	 * Sizes the array by component type: for String[] with length 3 this builds a String[3].
	 */
	protected Object createArrayObject(int arrayLength){
		return Array.newInstance(this.supportClassType.getComponentType(), arrayLength);
	}
	
	/**
	 * The source must be an Object[]; a primitive array fails this cast.
	 */
	protected int getArrayLength(Object array){
		return ((Object[])array).length;
	}
	
	protected Object getArrayItem(Object array,int index){
		return ((Object[])array)[index];
	}
	
	protected void setArrayItem(Object array,int index,Object item){
		// int[] and boolean[] slots can't be filled through an Object[] cast, so the decoded
		// Integer or Boolean is unboxed; other arrays take the object as is.
		if(supportClassType.equals(int[].class))
			((int[])array)[index] = ((Integer) item).intValue();
		else if(supportClassType.equals(boolean[].class))
			((boolean[])array)[index] = ((Boolean) item).booleanValue();
		else
			((Object[])array)[index] = item;
	}
	
	protected Class getItemClass(){
		return this.supportClassType.getComponentType();
	}
	
	public Object deserialize(SerializationFormatter formatter,InputStream inputStream,String encoding,SerializationDescribeProvider describeProvider) throws java.lang.Exception{
		// Reads everything in one call sized by available(), so the stream must report its full
		// length up front.
		byte[] buffer = new byte[inputStream.available()];
		inputStream.read(buffer);
		inputStream.close();
		
		JsonFormatter jsonformatter = (JsonFormatter) formatter;
		// Decodes as UTF-8 whatever the encoding argument says.
		String jsonString = new String(buffer,SerializationFormatter.ENCODEING_UTF8);
		Object result = null;
		// Text with no [ anywhere returns null, so the literal null gives a null array.
		if(jsonString.indexOf("[") != -1){
			// With (1,0) commas count at bracket depth 1 outside objects, so [1,[2,3],{"a":4}]
			// gives 1, [2,3] and {"a":4}.
			String[] arrayJson = JsonFormatter.getArrayJson(jsonString,1,0);
			result = this.createArrayObject(arrayJson.length);
			for(int i=0;i<arrayJson.length;i++){
				String objJson = arrayJson[i];
				// null and empty elements are skipped, leaving the slot at its default of null, 0
				// or false.
				if(!objJson.equals("null")&&!objJson.equals(""))
					this.setArrayItem(result,i,jsonformatter.deserialize(objJson,this.getItemClass(),describeProvider));
			}
		}
		return result;
	}

	public void serialize(SerializationFormatter formatter,Object source,OutputStream outputStream,String encoding,SerializationDescribeProvider describeProvider) throws java.lang.Exception{
		JsonFormatter jsonformatter = (JsonFormatter) formatter;
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		int length = this.getArrayLength(source);
		for(int i=0;i<length;i++){
			// Each element is written with the component type; a null element becomes null through
			// the formatter.
			sb.append(jsonformatter.serialize(this.getArrayItem(source,i),this.getItemClass(),describeProvider));
			sb.append(",");
		}
		// Removes the trailing comma only if an element was written, so an empty array gives [].
		if(length > 0)
			sb.setLength(sb.length() - 1);
		sb.append("]");
		outputStream.write(sb.toString().getBytes(SerializationFormatter.ENCODEING_UTF8));
	}
}
