/*
 * Encodes bytes to Base64 text and decodes Base64 text back to bytes, using the standard alphabet
 * with '=' padding. A static block builds the reverse lookup tables once, when the class loads,
 * and both decoders read them. The encoder walks the input in 3-byte groups and writes 4
 * characters per group, with an optional newline after every 57 input bytes. The decoder reads
 * from an offset, skips characters outside the alphabet and stops at the first '=' found inside a
 * group. It returns a trimmed copy of its buffer.
 */
package com.selmenix.mobile.utils;

/**
 * Base64实用工具
 * 
 * 
 */
public class Base64Utils {

	// 编码表
	private final static char[] base64Chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();
	// 大写16进制编码表
	private final static char[] upcaseHexChar = "0123456789ABCDEF".toCharArray();
	// 小写16进制编码表
	private final static char[] lowerHexChar = "0123456789abcdef".toCharArray();

	// 解码表
	private static int[] base64Codes = new int[256];
	// 16进制解码表（大小写均可）
	private static int[] hexCharCodes = new int[256];

	static {
		// Every slot starts at -1, so any character outside the alphabet reads as invalid; the
		// decoder relies on this to skip newlines and other separators.
		for (int i = 0; i < 256; i++) {
			base64Codes[i] = -1;
			hexCharCodes[i] = -1;
		}

		for (int i = 0; i < base64Chars.length; i++) {
			// Maps each alphabet character to its 6-bit index 0–63, so 'A' maps to 0 and '/' maps
			// to 63.
			base64Codes[base64Chars[i]] = (byte) i;
		}

		for (int i = 0; i < upcaseHexChar.length; i++) {
			hexCharCodes[upcaseHexChar[i]] = (byte) i;
		}

		// Runs after the upper-case loop, so both 'A' and 'a' map to 10.
		for (int i = 0; i < lowerHexChar.length; i++) {
			hexCharCodes[lowerHexChar[i]] = (byte) i;
		}
	}

	/**
	 * 将字节数组编码为base64编码字符串
	 * 由于此方法是encodeBase64(byte[] input,boolean lineBreaks)的重载方法，所以添加lineBreaks参数为false
	 * 
	 * @param input
	 *            字节数组
	 * @return base64编码字符串
	 */
	public static String encodeBase64(byte[] input) {
		return encodeBase64(input, false);
	}

	/**
	 * 将字节数组编码为base64编码字符串
	 * 
	 * @param input
	 *            字节数组
	 * @param lineBreaks
	 *            是否加换行符
	 * @return base64编码字符串
	 */
	public static String encodeBase64(byte[] input, boolean lineBreaks) {
		int inputLength = input.length;
		int outputIndex = 0;

		// 预留编码字符、每行换行符以及末尾换行符的空间
		char[] output = new char[((inputLength / 3) + 1) * 4 + inputLength / 57 + 1];

		for (int inputIndex = 0; inputIndex < inputLength; inputIndex++) {
			int value;
			// Worked example for "Ma" (0x4D 0x61): 0x4D>>2 = 19 'T'; (0x4D<<4)&0x3f = 16, OR
			// 0x61>>4 = 6 gives 22 'W'; (0x61<<2)&0x3f = 4 'E'; no third byte, so '='. Result
			// "TWE=". The masks also strip the sign extension of negative bytes.
			value = (input[inputIndex] >> 2) & 0x3f;
			output[outputIndex++] = base64Chars[value];

			value = (input[inputIndex] << 4) & 0x3f;
			if (++inputIndex < inputLength) {
				value |= (input[inputIndex] >> 4) & 0x0f;
			}
			output[outputIndex++] = base64Chars[value];

			// 剩余字节不足3个时以等号补齐
			if (inputIndex < inputLength) {
				value = (input[inputIndex] << 2) & 0x3f;
				if (++inputIndex < inputLength) {
					value |= (input[inputIndex] >> 6) & 0x03;
				}
				output[outputIndex++] = base64Chars[value];
			} else {
				// Advances past the missing second byte, so the next check also fails and a second
				// '=' is written.
				inputIndex++;
				output[outputIndex++] = '=';
			}
			if (inputIndex < inputLength) {
				value = input[inputIndex] & 0x3F;
				output[outputIndex++] = base64Chars[value];
			} else {
				output[outputIndex++] = '=';
			}
			// After a group, inputIndex points at its last byte, so a break follows bytes 56, 113,
			// … This gives one newline per 57 input bytes, which is 76 output characters.
			if (lineBreaks && (inputIndex % 57) == 56) {
				output[outputIndex++] = '\n';
			}
		}

		// With lineBreaks, the text always ends in exactly one newline, even for empty input.
		if (lineBreaks && (outputIndex == 0 || output[outputIndex - 1] != '\n')) {
			output[outputIndex++] = '\n';
		}

		return new String(output, 0, outputIndex);
	}

	/**
	 * 将base64编码字符串解码为字节数组
	 * 此方法是decodeBase64(String input, int offset)的重载方法，所以添加offset参数为0
	 * 
	 * @param input
	 *            base64编码字符串
	 * @return 字节数组
	 */
	public static byte[] decodeBase64(String input) {
		return decodeBase64(input, 0);
	}

	/**
	 * 将base64编码字符串解码为字节数组
	 * 
	 * @param input
	 *            base64编码字符串
	 * @param offset
	 *            起始偏移量
	 * @return 字节数组
	 */
	public static byte[] decodeBase64(String input, int offset) {
		int inputLength = input.length();
		int outputIndex = 0;
		// 3/4 of the character count is enough for padded or unbroken input. The array is cut to
		// the bytes actually written at the end.
		byte[] output = new byte[(3 * inputLength) / 4];

		// Returns null rather than an empty array, so an empty string with offset 0 yields null.
		if (offset >= inputLength) {
			return null;
		}

		int inputIndex = offset;
		while (inputIndex < inputLength) {

			// Characters that map to -1, including '\n' and a leading '=', are skipped one at a
			// time.
			int first = base64Codes[input.charAt(inputIndex)];
			// 跳过非base64字符
			if (-1 != first) {
				// The character after a valid first character is read without a bounds check.
				int second = base64Codes[input.charAt(++inputIndex)];
				output[outputIndex++] = (byte) ((first << 2) | ((second >> 4) & 0x03));

				int third = 0;
				if (++inputIndex < inputLength) {
					// A '=' ends decoding entirely, and any text after it is ignored. For "TWE=",
					// 'T' and 'W' give 0x4D, 'W' and 'E' give 0x61, and '=' stops with "Ma".
					if ('=' == input.charAt(inputIndex)) {
						break;
					}

					third = base64Codes[input.charAt(inputIndex)];
					output[outputIndex++] = (byte) (((second << 4) & 0xf0) | ((third >> 2) & 0x0f));
				}

				if (++inputIndex < inputLength) {
					if ('=' == input.charAt(inputIndex)) {
						break;
					}

					int fourth = base64Codes[input.charAt(inputIndex)];
					output[outputIndex++] = (byte) (((third << 6) & 0xc0) | fourth);
				}
			}
			inputIndex++;
		}

		if (output.length != outputIndex) {
			byte[] result = new byte[outputIndex];
			System.arraycopy(output, 0, result, 0, outputIndex);
			output = result;
		}
		return output;
	}

}
