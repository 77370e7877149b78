/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding, using one class-wide key.
 * Text goes UTF-8 → cipher → Base64 one way and back the other way. Any failure is printed and
 * produces an empty string.
 */
package com.doodlemobile.gamecenter.api;

import com.doodlemobile.gamecenter.utils.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Des {
	/**
	 * Built once when the class loads and shared by both cipher helpers, so a decrypt only
	 * succeeds on data encrypted with this same key.
	 */
	public static Key key = getKey("DES_KEY_PLACEHOLDER");
	public static Key getKey(String keyrules) {
		Key key = null;
		try {
			// getBytes uses the platform default charset. Only the first 8 bytes of the result are
			// used.
			byte[] keyAsBytes = keyrules.getBytes();
			byte[] keyByte = new byte[8];// DES密钥必须是8的倍数
			// 构造长度为8的密钥
			for (int i = 0; i < keyAsBytes.length && i < keyByte.length; i++) {
				// A longer rule string is cut to 8 bytes. A 5-byte string fills bytes 0–4, and
				// bytes 5–7 keep their initial 0.
				keyByte[i] = keyAsBytes[i];
			}
			// 产生密钥
			key = new SecretKeySpec(keyByte, "DES");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return key;
	}
	public static String getEncString(String source) {
		String str = "";
		try {
			byte[] s =  source.getBytes("UTF8");
			byte[] res = getEncCode(s);
			str = new String(Base64.encode(res));
		} catch(Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	public static String getDesString(String data) {
		String str = "";
		try {
			byte[] s =  Base64.decode(data);
			byte[] res = getDesCode(s);
			str = new String(res,"UTF8");
		} catch(Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	private static byte[] getEncCode(byte[] s) {
		byte[] result = null;
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// The output is padded up to the next multiple of 8 bytes. A 10-byte input gives 16
			// bytes, and an 8-byte input gives 16 bytes because a full padding block is added.
			result = cipher.doFinal(s);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return result;
	}
	
	private static byte[] getDesCode(byte[] s) {
		byte[] result = null;
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			// Data from a different key or damaged data fails the padding check; the exception is
			// caught and null is returned.
			result = cipher.doFinal(s);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return result;
	}
	
}
