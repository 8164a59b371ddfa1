package com.selmenix.mobile.serialization.json;

import com.selmenix.mobile.serialization.SerializationDescribeProvider;
import com.selmenix.mobile.serialization.SerializationFormatter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class JsonFormatter extends SerializationFormatter{

	static{
		// Runs on class load, so JSON handlers are registered before any JsonFormatter is used.
		SerializationFormatter.addProvider(SerializationFormatter.PROVIDER_TYPE_JSON,new JsonHandlerProvider());
	}
	
	public JsonFormatter(){
		this.setDefaultProviderName(SerializationFormatter.PROVIDER_TYPE_JSON);
	}
	
	public Object deserialize(String buffer,Class objectType) throws Exception{
		return this.deserialize(buffer, objectType, null);
	}
	
	public String serialize(Object source,Class objectType) throws Exception{
		return this.serialize(source,objectType, null);
	}

	public Object deserialize(String buffer,Class objectType,SerializationDescribeProvider provider) throws Exception{
		return this.deserialize(new ByteArrayInputStream(buffer.getBytes(SerializationFormatter.ENCODEING_UTF8)),SerializationFormatter.PROVIDER_TYPE_JSON, objectType, SerializationFormatter.DEFAULT_HANDLER_NAME,SerializationFormatter.ENCODEING_UTF8,provider);
	}
	
	public String serialize(Object source,Class objectType,SerializationDescribeProvider provider) throws Exception{
		String json = "";
		// A null source becomes the literal null without consulting any handler.
		if(source == null)
			json = "null";
		else{
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			this.serialize(source, outputStream,SerializationFormatter.PROVIDER_TYPE_JSON, objectType, SerializationFormatter.DEFAULT_HANDLER_NAME,SerializationFormatter.ENCODEING_UTF8, provider);
			outputStream.flush();
			json = new String(outputStream.toByteArray(),SerializationFormatter.ENCODEING_UTF8);
		}
		return json;
	}
	
	/**
	 * Splits the body of an array or object on top-level commas. arrayOff and objectOff give the
	 * bracket and brace depth at which a comma counts. Brackets, braces and commas count only when
	 * an even number of quotes has been seen so far; a quote after a backslash is not counted. The
	 * first and last characters are dropped as delimiters. Empty pieces are skipped, so [] gives an
	 * empty result. For example, with (0,1), {"a":1,"b":[2,3]}
	 * gives "a":1 and "b":[2,3].
	 */
	public static String[] getArrayJson(String jsonSource,int arrayOff,int objectOff){
		char[] chars = jsonSource.toCharArray();
		int arrayCount = 0,objectCount = 0;
		int stringLength = chars.length;
		Vector<String> list = new Vector<String>();
		int startIndex = 0,strCount = 0;
		boolean escaped = false;
		for(int i=0;i<stringLength;i++){
			char c = chars[i];
			if(c == '[' && strCount % 2 == 0){
				arrayCount++;
			}
			if(c == ']' && strCount % 2 == 0){
				arrayCount--;
			}
			if(c == '{' && strCount % 2 == 0){
				objectCount++;
			}
			if(c == '}' && strCount % 2 == 0){
				objectCount--;
			}
			if(c == '"' && !escaped){
				strCount++;
			}
			escaped = c == '\\' && !escaped;
			if(arrayCount == arrayOff && objectCount == objectOff && c == ',' && strCount % 2 == 0){
				String json = jsonSource.substring(startIndex + 1,i);
				if(!json.equals(""))
						list.add(json);
				startIndex = i;
			}
		}
		String json = jsonSource.substring(startIndex + 1,stringLength - 1);
		if(!json.equals(""))
			list.add(json);
		String[] arrayJson = new String[list.size()];
		list.toArray(arrayJson);
		return arrayJson;
	}
	
	/**
	 * Splits at the first colon and strips one pair of surrounding quotes from each side. For
	 * example, "a":"x" gives a and x. Returns an empty array when there is no colon.
	 */
	public static String[] getPropJson(String jsonSource){
		int colonIndex = jsonSource.indexOf(':');
		if(colonIndex != -1){
			String[] json = new String[2];
			json[0] = jsonSource.substring(0, colonIndex);
			if(json[0].indexOf("\"") == 0)
				json[0] = jsonSource.substring(1,colonIndex - 1);
			json[1] = jsonSource.substring(colonIndex + 1);
			if(json[1].indexOf("\"") == 0)
				json[1] = jsonSource.substring(colonIndex + 2,jsonSource.length() - 1);
			return json;
		}else
			return new String[0];
	}
}
