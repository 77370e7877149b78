/*
 * Base for the online tests. Before each test it starts a GameServer on a free loopback port,
 * points the app's host, port and game-center system properties at it, grants the needed
 * permissions, sizes SCscreen and resets the static session state, then reads this device's id
 * into me. After each test it stops the game clock threads, closes the server and the app's
 * connection, and restores the properties it changed. Its helpers reach private fields by
 * reflection, pump the main looper until a condition holds, and find shown dialogs. Wire is a
 * second player that speaks the binary protocol over its own socket.
 */
package com.dalrano.chesslive;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrano.Connect.Connect;
import com.dalrano.Connect.MsgCmdKeyValue;
import com.dalrano.Connect.MsgDataTrans;
import com.dalrano.Connect.MsgHandleProtocal;
import com.dalrano.Connect.UUID;
import com.dalrano.server.GameServer;
import com.dalrano.viewelement.SCscreen;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The stand-in server on a loopback port, the app's connection settings pointing at it, and helpers. */
public abstract class Online {
	GameServer server;
	/**
	 * This device's player id as UUID.getUUID reports it; subclasses use it to address the app's
	 * player.
	 */
	String me;
	// the settings as they were before, for the test classes that follow
	private final HashMap<String, String> settings = new HashMap<String, String>();

	@Before
	public void startServer() throws Exception {
		server = new GameServer("127.0.0.1", 0);
		server.start();
		setting("chesslive.server.host", "127.0.0.1");
		// The port is known only after start, because port 0 was requested.
		setting("chesslive.server.port", "" + server.getPort());
		// the lobby's game-center look-up for the icon meets a closed loopback port
		setting("gamecenter.url", "http://127.0.0.1:9/");
		// Granted before any screen is built, so no screen under test meets a missing permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// the main screen has sized the design grid before the lobby opens
		SCscreen.init(Robolectric.buildActivity(Activity.class).setup().get());
		// a fresh session: CP and the screens keep theirs in statics
		CP.state = CP.freedom;
		CP.opid = CP.nokey;
		CP.TIME = 300;
		CP.isHomeQuit = false;
		CP.setUserInfo(CP.nokey, CP.nokey);
		// Set through reflection, which also reaches fields that are not accessible from here.
		for (String f : new String[] { "winscore", "drawscore", "losescore" })
			set(CP.class, null, f, 0);
		set(ActivityRealTimeGame.class, null, "isReconn", true);
		UUID.setContext();
		me = UUID.getUUID();
	}

	@After
	public void stopServer() throws Exception {
		CP.istimeloop = false;
		// a game's clock thread looks at that only after its 1 s sleep: the next test's game would keep it ticking
		for (Thread t : Thread.getAllStackTraces().keySet())
			for (StackTraceElement f : t.getStackTrace())
				if (f.getClassName().startsWith(ActivityRealTimeGame.class.getName())) {
					t.interrupt();
					t.join(2000);
				}
		// The 200 ms pause and the idle give the app's connection code time to react to the server
		// closing, and run what it posted, before its socket is closed.
		Connect.clear();
		server.stop();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		Connect.closesocket();
		// A key that had no value before the test is cleared rather than set, so later test
		// classes see it unset.
		for (String key : settings.keySet())
			if (settings.get(key) == null)
				System.clearProperty(key);
			else
				System.setProperty(key, settings.get(key));
	}

	/**
	 * Only the first original value of a key is kept, so a key set twice in one test (as
	 * gamecenter.url is) is still restored to its value from before the test.
	 */
	void setting(String key, String value) {
		if (!settings.containsKey(key))
			settings.put(key, System.getProperty(key));
		System.setProperty(key, value);
	}

	/**
	 * Pass null as o for a static field.
	 */
	static void set(Class<?> c, Object o, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** A view that the screen registered under this name. */
	@SuppressWarnings("unchecked")
	static <T extends View> T view(Activity a, String name) throws Exception {
		// clicklist is the screen's own map from view names to views. getDeclaredField looks only
		// at the runtime class, not its superclasses.
		Field f = a.getClass().getDeclaredField("clicklist");
		f.setAccessible(true);
		return (T) ((HashMap<String, View>) f.get(a)).get(name);
	}

	/**
	 * Like view, this finds only fields declared on the object's own class; an inherited field
	 * throws NoSuchFieldException.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The texts shown in a view tree, one a line. */
	static String texts(View v) {
		// A TextView (buttons included) returns its text and is not searched further. Groups are
		// walked depth-first, and other views add nothing.
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		String s = "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** Runs the main looper until the condition holds. */
	static void pump(Callable<Boolean> until) throws Exception {
		// At most 1000 rounds with 10 ms sleeps, about 10 s plus idling time. The looper is idled
		// before each check, so a condition that already holds still gets one idle.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (until.call())
				return;
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** The shown dialog whose message holds the text. */
	static AlertDialog dialog(String text) throws Exception {
		// A one-element array because the lambda cannot assign a local variable. If several
		// dialogs match, the last shown wins. The "" + turns a null message into "null" instead of
		// throwing.
		AlertDialog[] found = new AlertDialog[1];
		pump(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && d.isShowing() && ("" + shadowOf((AlertDialog) d).getMessage()).contains(text))
					found[0] = (AlertDialog) d;
			return found[0] != null;
		});
		return found[0];
	}

	static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Idling after the click runs whatever the button's handler posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static final int YES = DialogInterface.BUTTON_POSITIVE, NO = DialogInterface.BUTTON_NEGATIVE;

	/** The lobby, connected and registered. */
	static ActivityRealTimeMain lobby() throws Exception {
		final ActivityRealTimeMain a = Robolectric.buildActivity(ActivityRealTimeMain.class).setup().get();
		// The lobby counts as ready once its private isloadingShow turns false.
		pump(() -> field(a, "isloadingShow").equals(false));
		return a;
	}

	/** The other player, speaking the wire protocol from the test. */
	static class Wire {
		final String id;
		final Socket sock;
		/**
		 * Filled by the reader thread and drained by expect; messages that expect skips are lost.
		 */
		final BlockingQueue<MsgCmdKeyValue> inbox = new LinkedBlockingQueue<MsgCmdKeyValue>();

		Wire(GameServer server, String id, String name) throws Exception {
			this.id = id;
			sock = new Socket("127.0.0.1", server.getPort());
			Thread reader = new Thread(() -> {
				try {
					DataInputStream in = new DataInputStream(sock.getInputStream());
					while (true) {
						byte[] head = new byte[8];
						in.readFully(head);
						// The 8-byte head carries the body length at offset 4, and the frame is
						// that plus the head. For a length of 20, a 28-byte frame is built, 8
						// bytes are copied and 20 are read.
						byte[] frame = new byte[(int) MsgDataTrans.toNetLong(head, 4) + 8];
						System.arraycopy(head, 0, frame, 0, 8);
						in.readFully(frame, 8, frame.length - 8);
						inbox.add(new MsgCmdKeyValue(MsgHandleProtocal.byteArrayToMsg(frame)));
					}
				} catch (IOException e) {
				}
			});
			// Daemon, so a reader still blocked on its socket never keeps the JVM alive.
			reader.setDaemon(true);
			reader.start();
			send("register");
			// The register answer is awaited before changeuser, so the identity is sent only after
			// registration is answered.
			expect("register");
			send("changeuser;userid=" + id + ";username=" + name);
		}

		/** "request;key=value;..." sent as this player */
		synchronized void send(String request) throws IOException {
			sock.getOutputStream().write(MsgHandleProtocal.msgToByteArray(new MsgCmdKeyValue(id + ";request=" + request).toProtoMessage()));
		}

		/** The next message with this request; others are skipped. */
		MsgCmdKeyValue expect(String request) throws Exception {
			// One 10 s deadline covers all polls. Once it has passed, poll returns null at once
			// and the AssertionError is thrown.
			long end = System.currentTimeMillis() + 10000;
			MsgCmdKeyValue m;
			while ((m = inbox.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
				// The main looper is idled for each message, so the app keeps handling its own
				// traffic while the test waits.
				shadowOf(Looper.getMainLooper()).idle();
				if (m.getStrValue("request").equals(request))
					return m;
			}
			throw new AssertionError("no " + request);
		}
	}
}
