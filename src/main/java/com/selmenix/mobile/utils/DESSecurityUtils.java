/*
 * Performs Triple-DES (DESede) encryption and decryption over bytes or strings, using either a
 * generated key or a key built from a string. String keys are turned into UTF-8 bytes and fitted
 * into a 24-byte key spec by loadKey. All cipher calls share the two public static settings. The
 * String-to-String pair adds a Base64 layer: ciphertext is returned as Base64 text without line
 * breaks, and decrypt expects the same form.
 */
package com.selmenix.mobile.utils;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * JCE实现 DESede算法
 * 入口参数: 以String 类型传入
 * 
 */
public class DESSecurityUtils {

	/**
	 * 定义 加密算法
	 */
	public static String CIPHER_ALGORITHM = "DESede";
	// DESede/ECB/PKCS5Padding表示使用DESede算法,ECB加密模式,PKCS5填充方式
	public static String CIPHER_PADDING = "DESede/ECB/PKCS5Padding";

	/**
	 * 初始化密钥
	 * 
	 * @return
	 * @throws Exception
	 */
	public static Key newKey() throws Exception {
		SecureRandom sr = new SecureRandom(); // 生成一个可信任的随机数源
		KeyGenerator keyGen = KeyGenerator.getInstance(CIPHER_ALGORITHM); // 提供（对称）密钥生成器的功能
		// A 112-bit size requests the two-key variant of DESede.
		keyGen.init(112, sr); // 初始化密钥生成器(第一个参数为密钥长度)
		return keyGen.generateKey(); // 生成密钥
	}

	/**
	 * 转换密钥
	 * 
	 * @param rawkey
	 * @return
	 * @throws Exception
	 */
	public static Key loadKey(byte[] rawkey) throws Exception {
		byte[] desKey = new byte[24]; // 创建一个空的24字节数组（192位）
		// Shorter keys are zero-padded and longer ones cut to 24 bytes. A 16-byte key leaves bytes
		// 16–23 at zero, and a 30-byte key drops its last 6 bytes.
		System.arraycopy(rawkey, 0, desKey, 0, (rawkey.length <= 24 ? rawkey.length : 24));
		DESedeKeySpec dks = new DESedeKeySpec(desKey);
		// 创建一个密钥工厂，然后用它将DESedeKeySpec转换为SecretKey对象
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(CIPHER_ALGORITHM);
		Key key = keyFactory.generateSecret(dks);
		return key;
	}

	/**
	 * 加密
	 * 
	 * @param source
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static byte[] encrypt(byte[] source, String key) throws Exception {
		String encoding = "utf-8";
		// The key string is encoded as UTF-8, so non-ASCII characters take several of the 24 key
		// bytes.
		Key sKey = loadKey(key.getBytes(encoding));
		return encrypt(source, sKey);
	}

	/**
	 * 解密
	 * 
	 * @param source
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static byte[] decrypt(byte[] source, String key) throws Exception {
		String encoding = "utf-8";
		Key sKey = loadKey(key.getBytes(encoding));
		return decrypt(source, sKey);
	}

	/**
	 * 加密
	 * 
	 * @param source
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static byte[] encrypt(byte[] source, Key key) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER_PADDING);
		cipher.init(Cipher.ENCRYPT_MODE, key); // Cipher对象实际完成加密操作
		return cipher.doFinal(source); // 现在，获取数据并加密
	}

	/**
	 * 解密
	 * 
	 * @param source
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static byte[] decrypt(byte[] source, Key key) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER_PADDING);
		cipher.init(Cipher.DECRYPT_MODE, key);// Cipher对象实际完成解密操作
		return cipher.doFinal(source);
	}

	/**
	 * 加密
	 * 
	 * @param source
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static String encrypt(String source, String key) throws Exception {
		String encoding = "utf-8";
		Key sKey = loadKey(key.getBytes(encoding));
		// The plaintext is encoded as UTF-8 and the ciphertext as single-line Base64;
		// decrypt(String, String) reverses both steps in the opposite order.
		return Base64Utils.encodeBase64(encrypt(source.getBytes(encoding), sKey));
	}

	/**
	 * 解密
	 * 
	 * @param source
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static String decrypt(String source, String key) throws Exception {
		String encoding = "utf-8";
		Key sKey = loadKey(key.getBytes(encoding));
		return new String(decrypt(Base64Utils.decodeBase64(source), sKey), encoding);
	}

}
