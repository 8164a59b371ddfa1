/*
 * Computes and checks MD5 signatures by hashing the text with the key appended, giving lowercase
 * hex from DigestUtils.md5Hex.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.alipay;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 签名类
 */
public class MD5 {

    /**
     * 签名字符串
     * @param text 需要签名的字符串
     * @param key 密钥
     * @param input_charset 编码格式
     * @return 签名结果
     */
    public static String sign(String text, String key, String input_charset) {
        // The key is appended, not prepended; sign and verify must join the two in the same order
        // to agree.
        text = text + key;
        return DigestUtils.md5Hex(getContentBytes(text, input_charset));
    }
    
    /**
     * 验证签名字符串
     * @param text 需要签名的字符串
     * @param sign 签名结果
     * @param key 密钥
     * @param input_charset 编码格式
     * @return 签名是否一致
     */
    public static boolean verify(String text, String sign, String key, String input_charset) {
        text = text + key;
        String mysign = DigestUtils.md5Hex(getContentBytes(text, input_charset));
        // Compares the bytes of the two hex strings, so a null sign fails and so does an uppercase
        // hex signature.
        if(sign != null && MessageDigest.isEqual(mysign.getBytes(Charset.forName("UTF-8")),
                sign.getBytes(Charset.forName("UTF-8")))) {
            return true;
        }
        else {
            return false;
        }
    }

    // 按指定编码取字节，未指定编码时使用平台默认编码
    private static byte[] getContentBytes(String content, String charset) {
        // A null or empty charset falls back to the platform default. An unknown charset name is
        // rethrown unchecked, so callers of sign and verify see a RuntimeException.
        if (charset == null || "".equals(charset)) {
            return content.getBytes();
        }
        try {
			return content.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
            throw new RuntimeException("MD5签名过程中出现错误,指定的编码集不对,您目前指定的编码集是:" + charset);
		}
    }
    
}
