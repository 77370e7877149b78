/*
 * Runs rtChessController under Robolectric with the recording Gui proxy from ChessControllerTest
 * and a main-looper Handler that copies every message it receives into a list. Local moves go
 * through makeMove with true and are expected to reach the handler; remote moves use false and
 * only change the board. The recorded GUI calls show status text, animated moves and game-end
 * reports.
 */
package com.dalrano.chesslive.gamelogic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The online controller: local moves to the handler, remote moves, browsing and every end. */
@RunWith(RobolectricTestRunner.class)
public class rtChessControllerTest {
	private final ChessControllerTest.Gui gui = new ChessControllerTest.Gui();
	private final List<Message> sent = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// Message.obtain(msg) keeps a copy because the looper recycles the original once
			// handleMessage returns.
			sent.add(Message.obtain(msg));
		}
	};
	private final rtChessController ctrl = new rtChessController(gui.proxy, handler);

	/**
	 * Every game here is begun in this fixed order: time limit, start position with the local
	 * colour, preferences, start.
	 */
	private void start(boolean localWhite) {
		ctrl.setTimeLimit(0, 2, 0);
		ctrl.continueGame(TextIO.START_FEN, localWhite);
		ctrl.prefsChanged();
		ctrl.startGame();
	}

	private void local(String s) {
		ctrl.makeMove(TextIO.UCIstringToMove(s), true);
		// Posts to the handler are only delivered once the main looper is idled, so sent can be
		// checked right after a local move.
		ShadowLooper.idleMainLooper();
	}

	private void remote(String s) {
		ctrl.makeMove(TextIO.UCIstringToMove(s), false);
	}

	@Test
	public void localMovesArePostedAndRemoteMovesApplied() {
		assertTrue(gui.calls.isEmpty());
		start(false);
		assertEquals("whitemove", gui.last("setStatusString")[0]);
		assertFalse(ctrl.humansTurn());
		// Black tries to move before white has moved: it is refused and nothing is posted.
		local("e7e5");
		assertTrue(sent.isEmpty());
		// The remote e2e4 is applied; "zz" parses to a null move, which like the explicit null
		// leaves the position unchanged.
		remote("e2e4");
		remote("zz");
		ctrl.makeMove(null, false);
		assertEquals("blackmove", gui.last("setStatusString")[0]);
		assertTrue(ctrl.humansTurn());
		local("e7e5");
		assertEquals(1, sent.size());
		assertEquals(100, sent.get(0).what);
		// The posted message carries the local Move as its obj.
		assertEquals("e7e5", TextIO.moveToUCIString((Move) sent.get(0).obj));
		// a move of the wrong side from the network is dropped
		remote("d7d5");
		assertEquals("whitemove", gui.last("setStatusString")[0]);
	}

	@Test
	public void browsingBackAndForwardAndARemoteMoveMeanwhile() {
		start(true);
		assertFalse(ctrl.isundoMove() || ctrl.isredoMove());
		local("e2e4");
		remote("e7e5");
		local("g1f3");
		assertTrue(ctrl.isundoMove() && !ctrl.isredoMove());
		// undoMove only browses back: g1f3 stays in the list, so redo is available, and the human
		// may not move at the earlier position.
		ctrl.undoMove();
		assertTrue(ctrl.isundoMove() && ctrl.isredoMove());
		assertFalse(ctrl.humansTurn());
		ctrl.redoMove();
		assertFalse(ctrl.isredoMove());
		ctrl.undoMove();
		// A remote move arriving while browsing is played on the live position: the browse ends,
		// redo disappears and the move is animated.
		remote("b8c6");
		assertFalse(ctrl.isredoMove());
		assertTrue(ctrl.humansTurn());
		assertEquals(TextIO.UCIstringToMove("b8c6"), gui.last("setAnimMove")[1]);
		assertTrue(gui.count("moveListUpdated") >= 7);
	}

	@Test
	public void everyEndReachesCheckWinOnce() {
		start(false);
		// Moves are routed by whose turn it is, so black's moves go out as local and white's
		// arrive as remote.
		for (String s : new String[] { "f2f3", "e7e5", "g2g4", "d8h4" }) {
			if (ctrl.humansTurn())
				local(s);
			else
				remote(s);
		}
		assertEquals("blackmate", gui.last("setStatusString")[0]);
		assertArrayEquals(new Object[] { -1 }, gui.last("checkWin"));
		// Message 1 is black's second local move, the mating queen; message 0 was e7e5.
		assertEquals("d8h4", TextIO.moveToUCIString((Move) sent.get(1).obj));

		// Each end reports checkWin once, with 1 for a white win, -1 for black and 0 for a draw;
		// setdraw after black's timeout adds nothing, so mate, two timeouts and one draw make four
		// reports.
		start(true);
		ctrl.setBlackTimeout();
		ctrl.setdraw();
		assertArrayEquals(new Object[] { 1 }, gui.last("checkWin"));
		start(false);
		ctrl.setWhiteTimeout();
		assertArrayEquals(new Object[] { -1 }, gui.last("checkWin"));
		start(false);
		ctrl.setdraw();
		assertArrayEquals(new Object[] { 0 }, gui.last("checkWin"));
		assertEquals("draw", gui.last("setStatusString")[0]);
		assertEquals(4, gui.count("checkWin"));
	}
}
