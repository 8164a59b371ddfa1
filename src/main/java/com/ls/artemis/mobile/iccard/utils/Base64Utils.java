/*
 * Encodes bytes to standard Base64 text with '=' padding and optional line breaks, and decodes
 * such text back. Both directions work on 6-bit groups through lookup tables built once in the
 * static block. Decoding uses the reverse table to skip any character outside the alphabet, such
 * as newlines.
 */
package com.ls.artemis.mobile.iccard.utils;

public class Base64Utils {

	/** 加密Base64字符*/
	private static final char[] base64Chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray(); 
	
	/** 十六进制大写字符串数组 */
	private static final char[] upcaseHexChar = "0123456789ABCDEF".toCharArray(); 
	
	/** 十六进制小写字符串数组 */
	private static final char[] lowerHexChar = "0123456789abcdef".toCharArray(); 
	
	/** 十六进制字符转成颠倒map*/
	private static int[] hexCharCodes = new int [256];
	
	/** 加密BASE64转成颠倒map*/
	private static int[] base64Codes = new int [256];
	static{
		// -1 marks characters outside the alphabet; the reverse tables cover char codes 0–255
		// only, so decodeBase64 input must stay within that range.
		for(int i = 0; i < 256; i++) {
			base64Codes[i] = -1;
			hexCharCodes[i] = -1;
		}
		
		for(int i = 0; i < base64Chars.length; i++) {
			base64Codes[base64Chars[i]] = (byte)i;
		}
    
		for(int i = 0; i < upcaseHexChar.length; i++) {
			hexCharCodes[upcaseHexChar[i]] = (byte)i;
		}
		
		// The hex table maps both upper-case and lower-case digits to 0–15.
		for(int i = 0; i < lowerHexChar.length; i++) {
			hexCharCodes[lowerHexChar[i]] = (byte)i;
		}
	}
	
    /**
     * 加密
     * @param data
     * @return
     */
    public static String encodeBase64(byte[] data){
    	return encodeBase64(data, false);
    }

    /**
     * 加密
     * @param data
     * @param breakLines 是否插入换行符
     * @return
     */
    public static String encodeBase64(byte[] data, boolean breakLines){
        int len = data.length;
      // Upper bound: four characters per started 3-byte group, plus room for a newline after every
      // 57 input bytes and a final newline.
      char[] out = new char[((len / 3) + 1) * 4 + len / 57 + 1];
      int j = 0;
      for (int i = 0; i < len; i++){
        // Example: the single byte 77 gives 77>>2 = 19 ('T') and (77<<4)&0x3F = 16 ('Q'), then two
        // '=' because input has run out, so the result is "TQ==".
        int sixs = (data[i] >> 2) & 0x3F;
        out[j++] = base64Chars[sixs];
        sixs = (data[i] << 4) & 0x3F;
        if(++i < len) sixs |= (data[i] >> 4) & 0x0F;
        out[j++] = base64Chars[sixs];
        if(i < len){
          sixs = (data[i] << 2) & 0x3F;
          if(++i < len) sixs |= (data[i] >> 6) & 0x03;
          out[j++] = base64Chars[sixs];
        }else{
          ++i;
          out[j++] = '=';
        }
        if(i < len){
          sixs = data[i] & 0x3F;
          out[j++] = base64Chars[sixs];
        }else{
          out[j++] = '=';
        }
        // i now sits on the group's last byte, and i % 57 == 56 after every 57 input bytes, that
        // is every 76 output characters.
        if(breakLines && i % 57 == 56) out[j++] = '\n';
      }
      // With breakLines the result always ends in a newline, even for empty input.
      if(breakLines && (j == 0 || out[j - 1] != '\n')) out[j++] = '\n';
      return new String(out, 0, j);
    }
    
    /**
     * 解密
     * @param str
     * @return
     */
    public static byte[] decodeBase64(String str){
    	return decodeBase64(str, 0);
    }
    
    /**
     * 解密
     * @param str
     * @return
     */
    public static byte[] decodeBase64(String str, int beginIndex){
    	int len = str.length();
    	// Four characters yield at most three bytes; the buffer is trimmed to outLen at the end.
    	byte buf[] = new byte[(len * 3) / 4];
    	if (beginIndex < len) {
    		int i;
    	    int end = len;
    	    int outLen = 0;
    	    for(i = beginIndex; i < end; i++){
    	    	// Characters outside the alphabet, such as line breaks, are skipped; each valid
    	    	// one starts a 4-character group.
    	    	int evenCode = base64Codes[str.charAt(i)];
    	    	if(evenCode != -1) {
    	    		i++;
    	    		int oddCode = base64Codes[str.charAt(i)];
    	    		evenCode = (evenCode << 2) | ((oddCode >> 4) & 3);
    	    		buf[outLen++] = (byte)evenCode;
    	    		// Decoding stops at the end of the string or at '=' padding, so "TQ==" decodes
    	    		// (19<<2)|((16>>4)&3) = 77 and then stops.
    	    		if(++i >= end) break;
    	    		evenCode = str.charAt(i);
    	    		if('=' == evenCode) break;
    	    		evenCode = base64Codes[str.charAt(i)];
    	    		oddCode = ((oddCode << 4) & 0xf0) | ((evenCode >> 2) & 0xf);
    	    		buf[outLen++] = (byte) oddCode;
    	    		if(++i >= end) break;
    	    		oddCode = str.charAt(i);
    	    		if('=' == oddCode) break;
    	    		oddCode = base64Codes[str.charAt(i)];
    	    		evenCode = (evenCode << 6) & 0xc0 | oddCode;
    	    		buf[outLen++] = (byte) evenCode;
    	        }
    	    }
    	    if(buf.length != outLen){
    	    	byte copy[] = new byte[outLen];
    	    	System.arraycopy(buf, 0, copy, 0, outLen);
    	    	buf = copy;
    	    }
    	    return buf;
    	}
    	// Returns null rather than an empty array when beginIndex is at or past the end, which
    	// covers any empty string.
    	return null;
    }
}
