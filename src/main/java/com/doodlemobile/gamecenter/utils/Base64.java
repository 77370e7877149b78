package com.doodlemobile.gamecenter.utils;

import com.doodlemobile.des.DBase64;

// The same codec as DBase64, with the String form that Des decodes from.
public class Base64 extends DBase64 {
	public static byte[] decode(String data) {
		return decode(data.getBytes());
	}
}
