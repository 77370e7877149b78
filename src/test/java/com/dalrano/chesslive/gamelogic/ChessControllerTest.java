/*
 * Drives the local chess controller through the calls the game screen makes, with a proxy in place
 * of the GUI that records every call by method name and arguments. Tests assert on the latest or
 * counted calls, such as setPosition, setStatusString and setRemainingTime, not on the
 * controller's internals. Moves the computer makes are posted through runOnUIThread and run only
 * when a test calls runPosted, so each test decides when a search result is applied. The last test
 * calls the engine directly to compare search levels.
 */
package com.dalrano.chesslive.gamelogic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalrano.chesslive.ComputerAI;
import com.dalrano.chesslive.GUIInterface;
import com.dalrano.chesslive.GameMode;
import com.dalrano.chesslive.engine.ComputerPlayer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The local game controller through the calls the game screen makes. */
public class ChessControllerTest {
	/** Records the GUI calls; runOnUIThread queues the runnable for runPosted. */
	static class Gui implements InvocationHandler {
		/**
		 * Each entry holds a method name and its argument array, in call order.
		 */
		final List<Object[]> calls = new ArrayList<Object[]>();
		/**
		 * Runnables the controller posts are held here instead of being run, so a computer move
		 * applies only on runPosted.
		 */
		final LinkedBlockingQueue<Runnable> posted = new LinkedBlockingQueue<Runnable>();
		final GUIInterface proxy = (GUIInterface) Proxy.newProxyInstance(GUIInterface.class.getClassLoader(),
				new Class<?>[] { GUIInterface.class }, this);

		/**
		 * Methods returning boolean get false and all others get null; the lock keeps the log
		 * consistent when calls come from more than one thread.
		 */
		public synchronized Object invoke(Object p, Method m, Object[] args) {
			if (m.getName().equals("runOnUIThread"))
				posted.add((Runnable) args[0]);
			else
				calls.add(new Object[] { m.getName(), args });
			return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
		}

		/**
		 * Searches from the end so the most recent call's arguments are returned, or null if the
		 * method was never called.
		 */
		synchronized Object[] last(String name) {
			for (int i = calls.size() - 1; i >= 0; i--)
				if (calls.get(i)[0].equals(name))
					return (Object[]) calls.get(i)[1];
			return null;
		}

		synchronized int count(String name) {
			int n = 0;
			for (Object[] c : calls)
				n += c[0].equals(name) ? 1 : 0;
			return n;
		}

		/** Runs what the computer's search posted. */
		void runPosted() throws InterruptedException {
			// Waits up to 20 seconds for the search to post its move and fails if none comes.
			Runnable r = posted.poll(20, TimeUnit.SECONDS);
			assertNotNull(r);
			r.run();
		}
	}

	private final Gui gui = new Gui();
	/**
	 * JUnit builds a new instance for each test, so every test starts with an empty call log and a
	 * fresh controller.
	 */
	private final ChessController ctrl = new ChessController(gui.proxy, null, null);

	private void start(int mode, int timeLimit) {
		// Mirrors the game screen's start: set the clocks, create the game, set the mode, pause
		// and resume, then start; newGameLeavesTheGuiAloneUntilStart shows that nothing reaches
		// the GUI before startGame.
		ctrl.setTimePerMove(-1);
		ctrl.setTimeLimit(timeLimit, 2, 0);
		ctrl.newGame(new GameMode(mode));
		ctrl.setPreMode(new GameMode(mode));
		ctrl.setGuiPaused(true);
		ctrl.setGuiPaused(false);
		ctrl.startGame();
	}

	/**
	 * Each UCI string is applied as a human move; an illegal move is reported through the GUI.
	 */
	private void play(String... moves) {
		for (String s : moves)
			ctrl.makeHumanMove(TextIO.UCIstringToMove(s));
	}

	/**
	 * Despite the name, this is not a FEN string: it is the position's Zobrist hash plus w or b,
	 * enough to compare two positions.
	 */
	private String fen() {
		Position p = (Position) gui.last("setPosition")[0];
		return p.zobristHash() + (p.whiteMove ? "w" : "b");
	}

	@Test
	public void newGameLeavesTheGuiAloneUntilStart() {
		ctrl.setTimeLimit(60000, 2, 0);
		ctrl.newGame(new GameMode(3));
		assertTrue(gui.calls.isEmpty());
		ctrl.startGame();
		assertEquals(TextIO.readFEN(TextIO.START_FEN), gui.last("setPosition")[0]);
		assertEquals("White's move", gui.last("setStatusString")[0]);
		assertEquals(60000L, gui.last("setRemainingTime")[0]);
	}

	@Test
	public void humanMovesInvalidMovesAndPromotion() {
		// Mode 3 lets the test make every move for both sides.
		start(3, 0);
		// e2e5 is not legal from the start, so it goes to reportInvalidMove and no animation is
		// set.
		play("e2e5");
		assertEquals(TextIO.UCIstringToMove("e2e5"), gui.last("reportInvalidMove")[0]);
		assertNull(gui.last("setAnimMove"));
		play("e2e4");
		Object[] anim = gui.last("setAnimMove");
		assertEquals(TextIO.readFEN(TextIO.START_FEN), anim[0]);
		assertEquals(TextIO.UCIstringToMove("e2e4"), anim[1]);
		assertEquals(Piece.WPAWN, ((Position) gui.last("setPosition")[0]).getPiece(TextIO.getSquare("e4")));
		assertEquals("Black's move", gui.last("setStatusString")[0]);

		// The white pawn takes on d5, c6 and b7, ending one step from a8.
		play("d7d5", "e4d5", "c7c6", "d5c6", "g8f6", "c6b7", "f6d5");
		// Taking on a8 needs a promotion piece, so the move waits on requestPromotePiece and it
		// stays the human's turn.
		play("b7a8");
		assertEquals(1, gui.count("requestPromotePiece"));
		assertTrue(ctrl.humansTurn());
		// Choice 1 gives a rook, as the assertion shows, and black is then to move.
		ctrl.reportPromotePiece(1);
		Position p = (Position) gui.last("setPosition")[0];
		assertEquals(Piece.WROOK, p.getPiece(TextIO.getSquare("a8")));
		assertFalse(p.whiteMove);
	}

	@Test
	public void undoRedoStepOverTheComputersMoves() throws Exception {
		ComputerAI.set();
		start(3, 0);
		play("e2e4", "e7e5");
		// With both sides human, undo takes back one ply, e7e5, and the animation's third argument
		// is false.
		ctrl.undoMove();
		Object[] anim = gui.last("setAnimMove");
		assertEquals(Boolean.FALSE, anim[2]);
		assertEquals(TextIO.UCIstringToMove("e7e5"), anim[1]);
		assertFalse(((Position) gui.last("setPosition")[0]).whiteMove);
		ctrl.redoMove();
		assertTrue(((Position) gui.last("setPosition")[0]).whiteMove);

		// In mode 1 the computer answers g1f3 once its posted move runs.
		ctrl.setGameMode(new GameMode(1));
		play("g1f3");
		gui.runPosted();
		assertTrue(ctrl.humansTurn());
		String afterReply = fen();
		// Undo takes back the computer's reply and the human's move together, so g1f3 is animated
		// and it is the human's turn again.
		ctrl.undoMove();
		assertEquals(TextIO.UCIstringToMove("g1f3"), gui.last("setAnimMove")[1]);
		assertTrue(ctrl.humansTurn());
		ctrl.redoMove();
		assertEquals(afterReply, fen());
		// Redo restores the reply without posting a new search.
		assertEquals(0, gui.posted.size());
	}

	@Test
	public void computerRepliesAndPlaysAHintForTheHuman() throws Exception {
		ComputerAI.set();
		// In mode 2 the computer moves first as white; running its posted move hands black to the
		// human.
		start(2, 0);
		gui.runPosted();
		assertTrue(ctrl.humansTurn());
		assertFalse(((Position) gui.last("setPosition")[0]).whiteMove);
		// Mode 5 posts two moves, one played for the human and the computer's reply, which reaches
		// ply 3 with black to move and three computerMoveMade calls in all.
		ctrl.setGameMode(new GameMode(5));
		gui.runPosted();
		gui.runPosted();
		Position p = (Position) gui.last("setPosition")[0];
		assertEquals(3, ctrl.game.currentPly());
		assertFalse(p.whiteMove);
		assertTrue(ctrl.humansTurn());
		assertEquals(3, gui.count("computerMoveMade"));
	}

	@Test
	public void mateAndStalemateReachCheckWin() {
		start(3, 0);
		// Fool's mate: the queen mates on h4, checkWin gets -1, and it is no longer the human's
		// turn.
		play("f2f3", "e7e5", "g2g4", "d8h4");
		assertArrayEquals(new Object[] { -1 }, gui.last("checkWin"));
		assertEquals("Game over, black mates!", gui.last("setStatusString")[0]);
		assertFalse(ctrl.humansTurn());

		start(3, 0);
		play("e2e3", "a7a5", "d1h5", "a8a6", "h5a5", "h7h5", "h2h4", "a6h6", "a5c7", "f7f6", "c7d7", "e8f7",
				"d7b7", "d8d3", "b7b8", "d3h7", "b8c8", "f7g6", "c8e6");
		// This line ends in stalemate, and checkWin gets 0.
		assertArrayEquals(new Object[] { 0 }, gui.last("checkWin"));
		// Both games share one GUI, so the count covers the mate and the stalemate.
		assertEquals(2, gui.count("checkWin"));
	}

	@Test
	public void saveAndRestoreKeepMovesCurrentMoveAndClocks() {
		// A limit of 600000 ms, ten minutes.
		start(3, 600000);
		play("e2e4", "e7e5", "g1f3");
		ctrl.undoMove();
		// Saved after the undo, so the data holds all three moves with the current move before
		// g1f3.
		byte[] saved = ctrl.toByteArray();
		ChessController other = new ChessController(gui.proxy, null, null);
		other.setTimeLimit(600000, 2, 0);
		other.newGame(new GameMode(3));
		other.fromByteArray(saved);
		other.startGame();
		assertEquals(TextIO.readFEN("rnbqkbnr/pppp1ppp/8/4p3/4P3/8/PPPP1PPP/RNBQKBNR w KQkq e6 0 2"), gui.last("setPosition")[0]);
		long w = (Long) gui.last("setRemainingTime")[0];
		// Little time has passed since the restore, so white has between 590000 and 600000 ms.
		assertTrue(w <= 600000 && w > 590000);
		other.redoMove();
		assertEquals(TextIO.UCIstringToMove("g1f3"), gui.last("setAnimMove")[1]);
		// Two bytes that are not saved data; the last position the GUI received still has black to
		// move.
		other.fromByteArray(new byte[] { 1, 2 });
		assertFalse(((Position) gui.last("setPosition")[0]).whiteMove);
	}

	@Test
	public void clocksRunOutAndTheGameStops() throws Exception {
		// A 300 ms limit so the clock can run out within a short test.
		start(3, 300);
		play("e2e4");
		ctrl.setGuiPaused(true);
		// Paused time is not charged: after 400 ms both clocks are still positive.
		Thread.sleep(400);
		ctrl.setGuiPaused(false);
		ctrl.updateRemainingTime();
		Object[] t = gui.last("setRemainingTime");
		assertTrue((Long) t[1] > 0 && (Long) t[2] > 0);
		Thread.sleep(400);
		ctrl.updateRemainingTime();
		// 400 ms unpaused exceeds the 300 ms limit, so the second value, black's according to the
		// status text, drops to zero or below.
		assertTrue((Long) gui.last("setRemainingTime")[1] <= 0);
		// setTimeout ends the game; after it, updateRemainingTime sends nothing more, and a time
		// loss never calls checkWin.
		ctrl.setTimeout(false);
		assertFalse(ctrl.humansTurn());
		assertEquals("Game over, black lost on time!", gui.last("setStatusString")[0]);
		int n = gui.count("setRemainingTime");
		ctrl.updateRemainingTime();
		assertEquals(n, gui.count("setRemainingTime"));
		assertEquals(0, gui.count("checkWin"));

		start(3, 0);
		ctrl.updateRemainingTime();
		// With no limit, all three values stay at zero.
		assertArrayEquals(new Object[] { 0L, 0L, 0L }, gui.last("setRemainingTime"));
	}

	@Test
	public void levelsRiseInStrength() {
		ComputerPlayer computer = new ComputerPlayer();
		// the pawn on e5 is defended by d6
		Position pos = TextIO.readFEN("4k3/8/3p4/4p3/8/8/8/4QK2 w - - 0 1");
		// Level -3 only has to return a legal move.
		assertTrue(MoveGen.legalMoves(pos).contains(computer.getMove(pos, -3)));
		// Level -1 takes the pawn even though d6 recaptures the queen; level -2 does not.
		assertEquals("e1e5", TextIO.moveToUCIString(computer.getMove(pos, -1)));
		assertFalse("e1e5".equals(TextIO.moveToUCIString(computer.getMove(pos, -2))));
		// level 0 sees a mate in two: after any reply a mate in one is left
		Position p = TextIO.readFEN("k7/8/1K6/8/8/8/8/1R6 w - - 0 1");
		// After level 0's first move, every black reply leaves a mate in one that level -1 finds.
		p.makeMove(computer.getMove(p, 0), new UndoInfo());
		for (Move reply : MoveGen.legalMoves(p)) {
			GameTree g = new GameTree(p);
			g.addMove(reply);
			g.addMove(computer.getMove(g.currPos, -1));
			assertEquals(GameTree.WHITE_MATE, g.getGameState());
		}
		long t0 = System.currentTimeMillis();
		Move m = computer.getMove(TextIO.readFEN(TextIO.START_FEN), 300);
		// With 300, the search returns a move in under 1.5 seconds.
		assertTrue(System.currentTimeMillis() - t0 < 1500 && m != null);
	}
}
