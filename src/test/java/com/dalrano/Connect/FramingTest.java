package com.dalrano.Connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalrano.chesslive.CP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FramingTest {
	private static byte[] frame(String text) {
		return MsgHandleProtocal.msgToByteArray(new MsgCmdKeyValue(text).toProtoMessage());
	}

	@Test
	public void frameRoundTripKeepsCommandAndWellFormedPairs() {
		byte[] frame = frame("abc;request=move;move=e2e4;bad=x=y;flag;limittime=7");
		assertEquals(825373492L, MsgDataTrans.toNetLong(frame, 0));
		assertEquals(frame.length - 8, MsgDataTrans.toNetLong(frame, 4));
		MsgCmdKeyValue got = new MsgCmdKeyValue(MsgHandleProtocal.byteArrayToMsg(frame));
		assertEquals("abc", got.getcmd());
		assertEquals("move", got.getStrValue("request"));
		assertEquals("e2e4", got.getStrValue("move"));
		assertEquals("" + CP.TIME, got.getStrValue("limittime"));
		assertEquals("KEYNOVALUE", got.getStrValue("bad"));
		assertEquals("KEYNOVALUE", got.getStrValue("flag"));
	}

	@Test
	public void badMagicBodyOrChecksumIsRefused() {
		byte[] frame = frame("abc;request=chat;textt=hello");
		for (int at : new int[] { 0, 40, frame.length - 1 }) {
			byte[] bad = frame.clone();
			bad[at] ^= 1;
			assertNull("byte " + at, MsgHandleProtocal.byteArrayToMsg(bad));
		}
	}

	@Test
	public void requestsCarryTheSenderIdAndEscapeChat() {
		UUID.setContext();
		MsgCmdKeyValue chat = new MsgCmdKeyValue(CP.chat("a=b;c"));
		assertEquals(UUID.getUUID(), chat.getcmd());
		assertEquals("chat", chat.getStrValue("request"));
		assertEquals("a>>>L<<<b]]]G[[[c", chat.getStrValue("textt"));
		assertEquals("KEYNOVALUE", new MsgCmdKeyValue(CP.search("=;")).getStrValue("name"));
	}
}
