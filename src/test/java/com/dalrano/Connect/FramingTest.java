package com.dalrano.Connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalrano.chesslive.CP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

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
	public void aHeaderArrivingInTwoPiecesStillMakesOneFrame() throws Exception {
		UUID.setContext();
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		System.setProperty("chesslive.server.port", "" + server.getLocalPort());
		List<String> news = new ArrayList<String>();
		Connect.add(m -> news.add(m.getcmd()));
		try {
			Connect.createSocket();
			Socket client = server.accept();
			byte[] frame = frame("abc;request=chat;textt=hello");
			client.getOutputStream().write(frame, 0, 4);
			client.getOutputStream().flush();
			Thread.sleep(100);
			client.getOutputStream().write(frame, 4, frame.length - 4);
			for (int i = 0; i < 500 && news.size() < 2; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("[CONNSUCCESSED, abc]", news.toString());
		} finally {
			Connect.clear();
			Connect.closesocket();
			server.close();
			System.clearProperty("chesslive.server.port");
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
