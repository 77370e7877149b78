/*
 * Base64 encoding and decoding of byte arrays with the standard Java codec.
 */
package com.doodlemobile.des;

//Base64 (the standard alphabet, padded) over byte arrays
public class DBase64 {
	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	/**
	 * The MIME decoder skips line breaks and other characters outside the alphabet.
	 */
	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
