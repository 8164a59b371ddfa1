/*
 * Converts between byte arrays and hex text; byte2hex writes two uppercase digits per byte and
 * hex2byte reads two characters per byte, so the two round-trip.
 */
package com.ls.artemis.mobile.iccard.utils;

/**
 * 数字工具类: 字节与十六进制字符串互转
 */
public class DigitalUtils {

	/**
	 * 字节数组转十六进制字符串(大写, 每字节两位)
	 */
	public static String byte2hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff makes a negative byte such as -1 print as FF instead of a
			// sign-extended value.
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 十六进制字符串(每字节两位)转字节数组
	 */
	public static byte[] hex2byte(String hex) {
		// Integer division drops an odd trailing character, so "ABC" gives one byte; a non-hex
		// pair makes parseInt throw NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
