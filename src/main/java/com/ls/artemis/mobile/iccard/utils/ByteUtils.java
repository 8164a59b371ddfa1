/*
 * Byte helpers for building frames: they join field arrays, convert 2-byte little-endian lengths,
 * and hand Base64 and hex conversion to Base64Utils and DigitalUtils.
 */
package com.ls.artemis.mobile.iccard.utils;

import java.util.Arrays;

/**
 * 字符工具类
 */
public class ByteUtils {

	
	/**
	 * 拼接帧
	 * 
	 * @param dates
	 * @return
	 */
	public static byte[] linkDate(byte[][] dates) {
		// Scratch buffer of 2048 bytes; if the inputs total more than that,
		// ArrayIndexOutOfBoundsException is thrown, and smaller results are trimmed to sumCount.
		byte[] bytes = new byte[1024 * 2];
		int sumCount = 0;
		int offset = 0;
		for (int i = 0; i < dates.length; i++) {
			byte[] date = dates[i];
			sumCount += date.length;
			for (int n = 0; n < date.length; n++) {
				bytes[offset + n] = date[n];
			}
			offset += date.length;
		}
		bytes = Arrays.copyOf(bytes, sumCount);
		return bytes;
	}

	/**
	 * Only the low 16 bits of n are kept, so 4660 (0x1234) becomes {0x34, 0x12}.
	 */
	public static byte[] toLH(int n) {
		byte[] b = new byte[2];
		b[0] = (byte) (n & 0xff);
		b[1] = (byte) (n >> 8 & 0xff);
		return b;
	}

	/**
	 * Inverse of toLH that reads bb[1] as the high byte and bb[0] as the low byte, both unsigned:
	 * {0x34, 0x12} gives 0x12*256 + 0x34 = 4660, and bytes past index 1 are ignored.
	 */
	public static int formLH(byte[] bb) {
		int value = 0;
		int b = 1;
		int i = 0;
		for (i = 0; i < b; i++) {
			if (bb[b - i] >= 0) {
				value = value + bb[b - i];
			} else {
				value = ((256 + bb[b - i]) + value);
			}
			value = value * 256;
		}
		if (bb[0] >= 0) {
			value = value + bb[0];
		} else {
			value = ((256 + bb[0]) + value);
		}
		return value;
	}

	
	public static String toBase64(byte[] bytes) {
		return Base64Utils.encodeBase64(bytes);
	}
	
	public static byte[] formBase64(String base64) {
		return Base64Utils.decodeBase64(base64);
	}
	
	public static String toHex(byte[] bytes) {
		return DigitalUtils.byte2hex(bytes);
	}

	public static byte[] formHex(String hex) {
		return DigitalUtils.hex2byte(hex);
	}
	
    /**
     * The same reference counts as equal; otherwise the contents are compared through their hex
     * strings.
     */
    public static boolean comparison(byte[] data1, byte[] data2){
    	return data1 == data2 ? true : toHex(data1).equals(toHex(data2));
    }
    

}
