/*
 * Encrypts and decrypts byte arrays with AES in ECB mode without cipher padding, using either a
 * caller-supplied key or the fixed PASSWORD key. encrypt zero-fills the input up to a block
 * boundary before calling the cipher. decrypt does not remove that fill, so the original bytes
 * come back followed by zero bytes. Every failure is printed and returned as null rather than
 * thrown.
 */
package com.ls.pegasus.optimus.api;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESCipher {
	
	private static final String Mode = "AES/ECB/NoPadding"; 
	public static final byte[] PASSWORD = new byte[]{
		0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0
	};
	
	public static byte[] encrypt(byte[] needToCipher) {
		try {
			return encrypt(PASSWORD, needToCipher);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static byte[] decrypt(byte[] needToDecipher){
		try {
			return decrypt(PASSWORD, needToDecipher);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static byte[] encrypt(byte[] pwab,byte[] needToCipher){
		byte[] ciphered = null;
		
		

		try {
			// zero-pad to the next multiple of 16 bytes (always adds at least one block)
			byte[] tmp = new byte[(needToCipher.length/16+1)*16];
			System.arraycopy(needToCipher, 0, tmp, 0, needToCipher.length);
			for (int i = needToCipher.length; i < tmp.length; i++) {
				tmp[i] = 0;
			}
			needToCipher = tmp;
			SecretKeySpec skeySpec = new SecretKeySpec(pwab,"AES");
			Cipher cipher = Cipher.getInstance(Mode);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			ciphered = cipher.doFinal(needToCipher); 
		}catch (Exception e) {
			e.printStackTrace();
		}

		return ciphered;

	}

	/**
	 * Because NoPadding is used, the input length must be a multiple of 16; any other length makes
	 * doFinal fail, and null is returned.
	 */
	public static byte[] decrypt(byte[] pwab,byte[] needToDecipher){

		byte[] deciphered = null;

		SecretKeySpec skeySpec = new SecretKeySpec(pwab,"AES");
		Cipher cipher;
		try {

			cipher = Cipher.getInstance(Mode);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			deciphered = cipher.doFinal(needToDecipher);
		}catch (Exception e) {
			e.printStackTrace();
		}

		return deciphered;

	}
}
