/*
 * Converts between a long and four big-endian bytes, and only the low 32 bits take part.
 */
package com.dalrano.Connect;

//4-byte values in network byte order (big-endian), read as unsigned
public class MsgDataTrans {
	public static byte[] toNetByte(long value)
	{
		byte[] bytes = new byte[4];
		for (int i=0; i<4; i++)
			bytes[i] = (byte)(value >>> (8*(3-i)));
		return bytes;
	}

	public static long toNetLong(byte[] bytes, int offset)
	{
		long value = 0;
		for (int i=0; i<4; i++)
			value = (value << 8) | (bytes[offset+i] & 0xFF);
		return value;
	}
}
