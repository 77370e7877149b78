/*
 * Turns a string's bytes into one big integer, cuts it into fixed-width bit blocks, raises each
 * block to E or D modulo N, and packs the results side by side before Base64 encoding. encrypt
 * reads blocks one bit narrower than N and writes each result at N's full width; decrypt reads
 * full-width blocks and writes results at the narrower width. Bytes come from getBytes and go back
 * through new String, both in the platform default charset.
 */
package com.dalrano.chesslive;

import com.doodlemobile.des.DBase64;

import java.math.BigInteger;

public class RSA {
	private static final BigInteger E = new BigInteger("139");
	private static final BigInteger N = new BigInteger("4030117739");
	private static final BigInteger D = new BigInteger("550857763");
	
	
	public static String encrypt(String message) {
		BigInteger E_message = new BigInteger(message.getBytes());
		
		BigInteger e  = new BigInteger("0");
		// N is 32 bits long, so this mask keeps the low 31 bits and each plain block is below
		// 2^31, which is below N.
		BigInteger mask = new BigInteger("2").pow(N.bitLength() - 1).subtract(new BigInteger("1"));
		
		
		int intNumber = 0;
		// Loops while more than 31 bits remain; a 40-bit input gives one block here and its top 9
		// bits in the final step below.
		while(E_message.compareTo(mask) == 1) {
			BigInteger b = E_message.and(mask);
			b = b.modPow(E, N);
			// Result i lands at bit 32 * i, the full width of N, because a result can use all 32
			// bits.
			b = b.shiftLeft(N.bitLength() * intNumber);
			e = b.or(e);
			E_message = E_message.shiftRight(N.bitLength() - 1);
			intNumber++;
		}
		
		BigInteger b = E_message.modPow(E, N);
		b = b.shiftLeft(N.bitLength() * intNumber);
		e = b.or(e);
		
		return new String(DBase64.encode(e.toByteArray()));
	}
	
	
	public static String decrypt(String message) {
		BigInteger N_message = new BigInteger(DBase64.decode(message.getBytes())); 
		
		BigInteger n = new BigInteger("0");
		// Uses the full 32-bit width and places each result at 31 * i, matching the layout encrypt
		// wrote.
		BigInteger mask = new BigInteger("2").pow(N.bitLength()).subtract(new BigInteger("1"));
		
		int intNumber = 0;
		while (N_message.compareTo(mask) == 1) {
			BigInteger b =N_message.and(mask);
			b = b.modPow(D, N);
			b = b.shiftLeft((N.bitLength() - 1) * intNumber);
			n = b.or(n);
			N_message  = N_message.shiftRight(N.bitLength());
			intNumber++;
		}
		
		BigInteger b = N_message.modPow(D, N);
		b = b.shiftLeft((N.bitLength() - 1) * intNumber);
		n = b.or(n);
		String result = new String(n.toByteArray());
		System.out.println(n);
		return result;
	}
}
