package com.ls.artemis.mobile.iccard.action;

import java.util.Vector;

public class JSONUtils {

	/**
	 * Splits JSON text into pieces at commas that lie outside quotes, with bracket depth arrayOff and
	 * brace depth objectOff. The first and last characters are dropped. For example, {"a":1,"b":2} with
	 * 0,1 gives "a":1 and "b":2. Null or blank text gives null.
	 */
	public static String[] getArrayJson(String jsonStr, int arrayOff, int objectOff) {
		if (jsonStr != null && !jsonStr.replaceAll(" ", "").equals("")) {
			char c;
			char[] chars = jsonStr.toCharArray();
			int i = 0;
			int arrayCount = 0;
			int objectCount = 0;
			int strCount = 0;
			int startIndex = 0;
			int len = chars.length;
			Vector<String> list = new Vector<String>();
			for (i = 0; i < len; i++) {
				c = chars[i];
				if (c == '[') {
					arrayCount++;
				}
				if (c == ']') {
					arrayCount--;
				}
				if (c == '{') {
					objectCount++;
				}
				if (c == '}') {
					objectCount--;
				}
				if (c == '"') {
					strCount++;
				}
				if (arrayCount == arrayOff && objectCount == objectOff) {
					if (c == ',' && strCount % 2 == 0) {
						list.add(jsonStr.substring(startIndex + 1, i));
						startIndex = i;
					}
				}
			}
			list.add(jsonStr.substring(startIndex + 1, len - 1));
			String[] ls = new String[list.size()];
			list.toArray(ls);
			return ls;
		} else {
			return null;
		}
	}

	/**
	 * Splits at the first colon and strips surrounding quotes. For example, "cardNo":"123" gives
	 * cardNo and 123. Text without a colon gives an empty array.
	 */
	public static String[] getPropJson(String propJson) {
		String[] ls;
		int i = propJson.indexOf(':');
		if (i != -1) {
			ls = new String[2];
			ls[0] = propJson.substring(0, i);
			if (ls[0].indexOf("\"") == 0) {
				ls[0] = propJson.substring(1, i - 1);
			}
			ls[1] = propJson.substring(i + 1);
			if (ls[1].indexOf("\"") == 0) {
				ls[1] = propJson.substring(i + 2, propJson.length() - 1);
			}
		} else {
			ls = new String[0];
		}
		return ls;
	}

}
