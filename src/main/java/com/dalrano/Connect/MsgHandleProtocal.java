/*
 * Frames ProtoMessage bytes for the socket and unframes them again. Both methods use one layout:
 * 4-byte magic value, 4-byte length of the rest, 4-byte type-name length, the name, the protobuf
 * body, and an Adler-32 checksum over everything from offset 8 up to the checksum.
 */
package com.dalrano.Connect;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.Adler32;

public class MsgHandleProtocal {
	public static byte[] msgToByteArray(ProtocalMessage.ProtoMessage.Builder protomessage)
	{
		// For a 10-byte body the frame is 32+10+4 = 46 bytes, and the length field holds 38.
		int protomessagelength = protomessage.build().toByteArray().length;
		// 32-byte header, message body, 4-byte checksum
		int totallength = 32+protomessagelength+4;
		byte[] smsbyte = new byte[totallength];
		System.arraycopy(MsgDataTrans.toNetByte(825373492L), 0, smsbyte, 0, 4);
		System.arraycopy(MsgDataTrans.toNetByte(totallength-8), 0, smsbyte, 4, 4);
		System.arraycopy(MsgDataTrans.toNetByte(20), 0, smsbyte, 8, 4);
		System.arraycopy("dalrano.ProtoMessage".getBytes(), 0, smsbyte, 12, 19);
		smsbyte[31] = 0;
		System.arraycopy(protomessage.build().toByteArray(), 0, smsbyte, 32, protomessagelength);
		
		Adler32 adler32 = new Adler32();		
		// Covers bytes 8 through totallength-5, the same span that byteArrayToMsg checks again.
		adler32.update(smsbyte, 8, totallength-4-8);
		System.arraycopy(MsgDataTrans.toNetByte(adler32.getValue()), 0, smsbyte, totallength-4, 4);
		
		return smsbyte;
	}
	public static ProtocalMessage.ProtoMessage byteArrayToMsg(byte[]smsbyte)
	{
		// 16 bytes is the smallest accepted frame: 12 header bytes plus the 4-byte checksum, with
		// an empty name and body.
		if (smsbyte == null || smsbyte.length < 16)
		{
			Log.e("Read Error", "Check Length Error.");
			return null;
		}
		long headv = MsgDataTrans.toNetLong(smsbyte, 0);
		if (825373492L != headv)
		{
			Log.e("Read Error", "Check Head Error.");
			return null;
		}
			
		Adler32 adler32 = new Adler32();
		adler32.update(smsbyte, 8, smsbyte.length-8-4);
		long adler = MsgDataTrans.toNetLong(smsbyte, smsbyte.length-4);
		if (adler != adler32.getValue())
		{
			Log.e("Read Error", "Check Sum Error.");
			return null;
		}
		
		// length of the type name that precedes the message body
		long namelengthvalue = MsgDataTrans.toNetLong(smsbyte, 8);
		if (namelengthvalue < 0 || namelengthvalue > smsbyte.length-16)
		{
			Log.e("Read Error", "Check Body Length Error.");
			return null;
		}
		int namelength = (int)namelengthvalue;
		// The body runs from the end of the name to the start of the checksum; with name length 20
		// in a 46-byte frame it starts at 32 and is 10 bytes long.
		byte[]msgbyte = new byte[smsbyte.length-namelength-16];
		System.arraycopy(smsbyte, namelength+12, msgbyte, 0, msgbyte.length);

		try {
			return ProtocalMessage.ProtoMessage.parseFrom(new ByteArrayInputStream(msgbyte));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
