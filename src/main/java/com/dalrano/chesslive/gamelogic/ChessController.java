/*
 * Keeps the GameTree, the game mode and two clocks, and drives the GUI through showPosition,
 * updateMoveList and updateStatus. Human moves enter via makeHumanMove and computer moves via
 * startComputer's background thread; both end in doMove, which charges the clock, adds the move
 * and starts the next search when the computer is to move. chargeClock is called before and after
 * every state change: the first call charges elapsed time to the side that was moving, the second
 * restarts or stops the clock for the new state.
 */
package com.dalrano.chesslive.gamelogic;

import com.dalrano.chesslive.ComputerAI;
import com.dalrano.chesslive.GUIInterface;
import com.dalrano.chesslive.GameMode;
import com.dalrano.chesslive.PGNOptions;
import com.dalrano.chesslive.engine.ComputerPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The local game: human and computer moves, undo/redo, clocks and the end of the game. The GUI is
 * only called from startGame on, and from the UI thread (computer moves come through
 * gui.runOnUIThread).
 */
public class ChessController {
	/** Game ends the position does not show, after GameTree's states. */
	static final int WHITE_TIMEOUT = 7;
	static final int BLACK_TIMEOUT = 8;
	static final int DRAW_AGREED = 9;

	private static final String[] STATUS = { null, "Game over, white mates!", "Game over, black mates!",
			"Game over, draw by stalemate!", "Game over, draw by repetition!", "Game over, draw by 50 move rule!",
			"Game over, draw, no mating material!", "Game over, white lost on time!", "Game over, black lost on time!" };

	final GUIInterface gui;
	private final PgnToken.PgnTokenReceiver gameTextListener;
	GameTree game;
	GameMode gameMode;
	private GameMode preMode;
	/** An end set from outside (timeout, agreed draw), or 0. */
	private int endState;
	/** A pawn move waiting for reportPromotePiece. */
	private Move promoteMove;

	private int timePerMove;
	private long timeLimit;
	private int increment;
	private long whiteTime, blackTime;
	/** Since when the side to move's clock runs, or -1. */
	private long turnStart = -1;
	private boolean guiPaused;
	private boolean started;
	/** Numbers the computer's searches; only the latest one's move is played. */
	private int searchId;

	/** options: the receiver reads them itself. */
	public ChessController(GUIInterface gui, PgnToken.PgnTokenReceiver gameTextListener, PGNOptions options) {
		this.gui = gui;
		this.gameTextListener = gameTextListener;
	}

	/** A new game from the start position; the GUI follows at startGame. */
	public void newGame(GameMode mode) {
		newGame(mode, TextIO.readFEN(TextIO.START_FEN));
	}

	void newGame(GameMode mode, Position start) {
		stopComputer();
		game = new GameTree(start);
		gameMode = mode;
		endState = 0;
		promoteMove = null;
		// The clocks take timeLimit only here, so a limit set after newGame waits for the next
		// game.
		whiteTime = blackTime = timeLimit;
		turnStart = -1;
		started = false;
	}

	/** The mode to return to after a hint move (GameMode 5). */
	public void setPreMode(GameMode mode) {
		preMode = mode;
	}

	public void setGameMode(GameMode mode) {
		gameMode = mode;
		stopComputer();
		updateStatus();
		startComputer();
	}

	/** ms per computer move, or the levels -3, -1, -2, 0 of ComputerPlayer.getMove. */
	public void setTimePerMove(int value) {
		timePerMove = value;
	}

	/** time: ms on each clock, 0 for none; inc: ms added per move. The clocks cover the whole game, so moves is not read. */
	public void setTimeLimit(int time, int moves, int inc) {
		timeLimit = time;
		increment = inc;
	}

	public void startGame() {
		started = true;
		showPosition(null, null, true);
		startComputer();
	}

	public void setGuiPaused(boolean paused) {
		if (paused == guiPaused)
			return;
		chargeClock();
		guiPaused = paused;
		// Charging with the old pause state, then again with the new one, stops or restarts the
		// running clock at this instant.
		chargeClock();
		if (paused)
			stopComputer();
		else
			startComputer();
		updateRemainingTime();
	}

	public void prefsChanged() {
		updateMoveList();
	}

	public boolean humansTurn() {
		return gameMode != null && gameState() == GameTree.ALIVE && isHumanSide();
	}

	boolean isHumanSide() {
		// Which colour a human plays comes from the game mode; both, one or neither side may be
		// human.
		return game.currPos.whiteMove ? gameMode.playerWhite() : gameMode.playerBlack();
	}

	/** A move from the board, unchecked and without promotion piece. */
	public void makeHumanMove(Move m) {
		if (!humansTurn())
			return;
		Move legal = null;
		boolean promotion = false;
		for (Move lm : MoveGen.legalMoves(game.currPos)) {
			if (lm.from == m.from && lm.to == m.to) {
				// A board move without a piece matches all four promotion moves, so the GUI is
				// asked for the piece first.
				if (lm.promoteTo != 0 && m.promoteTo == 0)
					promotion = true;
				else if (lm.promoteTo == m.promoteTo)
					legal = lm;
			}
		}
		if (promotion) {
			promoteMove = m;
			gui.requestPromotePiece();
		} else if (legal == null) {
			gui.reportInvalidMove(m);
			gui.setSelection(-1);
		} else {
			promoteMove = null;
			doMove(legal, true);
		}
	}

	/** choice 0..3: Queen, Rook, Bishop, Knight. */
	public void reportPromotePiece(int choice) {
		if (promoteMove == null)
			return;
		Move m = new Move(promoteMove.from, promoteMove.to, Piece.promotion(choice, game.currPos.whiteMove));
		promoteMove = null;
		// Goes through makeHumanMove again, which now finds the move with its promoteTo among the
		// legal moves.
		makeHumanMove(m);
	}

	/** Back to the last position where a human is to move. */
	public void undoMove() {
		if (!game.canGoBack())
			return;
		stopComputer();
		promoteMove = null;
		chargeClock();
		Move m;
		do {
			m = game.currentNode.move;
			game.goBack();
		} while (game.canGoBack() && !isHumanSide());
		chargeClock();
		showPosition(game.currPos, m, false);
		startComputer();
	}

	/** Forward to the next position where a human is to move, or to the end. */
	public void redoMove() {
		if (!game.canGoForward())
			return;
		stopComputer();
		promoteMove = null;
		chargeClock();
		Position before;
		do {
			before = new Position(game.currPos);
			game.goForward();
		} while (game.canGoForward() && !isHumanSide());
		chargeClock();
		// before is the position ahead of the last step, which the animation starts from.
		showPosition(before, game.currentNode.move, true);
		startComputer();
	}

	/** A clock reached 0; the screen shows the result itself. */
	public void setTimeout(boolean whiteFlagged) {
		endGame(whiteFlagged ? WHITE_TIMEOUT : BLACK_TIMEOUT);
	}

	void endGame(int state) {
		chargeClock();
		endState = state;
		promoteMove = null;
		stopComputer();
		chargeClock();
		updateMoveList();
		updateStatus();
	}

	/** Reports both clocks, both 0 without a clock; not again once a flag has fallen. */
	public void updateRemainingTime() {
		if (endState == WHITE_TIMEOUT || endState == BLACK_TIMEOUT)
			return;
		long w = 0, b = 0, next = 0;
		if (timeLimit > 0) {
			chargeClock();
			w = whiteTime;
			b = blackTime;
			if (turnStart >= 0) {
				// next is how long until the shown second changes: 61350 ms left gives 350, while
				// 61000 gives 0, which is raised to 1000.
				next = (game.currPos.whiteMove ? w : b) % 1000;
				if (next <= 0)
					next += 1000;
			}
		}
		gui.setRemainingTime(w, b, next);
	}

	public byte[] toByteArray() {
		chargeClock();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			// Only the main line is stored, so variations are lost; the current node is kept as a
			// ply count.
			ArrayList<Move> moves = game.mainLine();
			dos.writeInt(moves.size());
			for (Move m : moves) {
				dos.writeByte(m.from);
				dos.writeByte(m.to);
				dos.writeByte(m.promoteTo);
			}
			dos.writeInt(game.currentPly());
			dos.writeLong(whiteTime);
			dos.writeLong(blackTime);
			dos.writeInt(endState);
			dos.flush();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return bos.toByteArray();
	}

	/** Restores a game of toByteArray; data that does not read leaves the game as it is. */
	public void fromByteArray(byte[] data) {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
		try {
			GameTree g = new GameTree(TextIO.readFEN(TextIO.START_FEN));
			int n = dis.readInt();
			for (int i = 0; i < n; i++) {
				Move m = new Move(dis.readByte(), dis.readByte(), dis.readByte());
				// Each stored move is checked against the rebuilt position; an illegal move, or
				// data that ends early and throws an IOException, returns before any field
				// changes.
				if (!MoveGen.legalMoves(g.currPos).contains(m))
					return;
				g.addMove(m);
			}
			// Goes back from the end of the line to the saved ply: 10 moves with ply 7 means three
			// steps back.
			for (int ply = dis.readInt(); ply < n && g.canGoBack(); ply++)
				g.goBack();
			long w = dis.readLong(), b = dis.readLong();
			int end = dis.readInt();
			stopComputer();
			game = g;
			whiteTime = w;
			blackTime = b;
			endState = end;
			promoteMove = null;
		} catch (IOException e) {
		}
	}

	int gameState() {
		// An end set from outside takes precedence over what the position shows.
		return endState != 0 ? endState : game.getGameState();
	}

	/** 1 white won, -1 black won, 0 a draw. */
	static int result(int state) {
		switch (state) {
		case GameTree.WHITE_MATE:
		case BLACK_TIMEOUT:
			return 1;
		case GameTree.BLACK_MATE:
		case WHITE_TIMEOUT:
			return -1;
		default:
			return 0;
		}
	}

	/** Play a legal move and show it; the game's end goes to gui.checkWin. */
	void doMove(Move m, boolean human) {
		Position before = new Position(game.currPos);
		chargeClock();
		if (timeLimit > 0) {
			// The increment goes to the side that just moved, after its thinking time was charged.
			if (before.whiteMove)
				whiteTime += increment;
			else
				blackTime += increment;
		}
		game.addMove(m);
		// The turn has passed, so this call starts the opponent's clock, or stops it when the game
		// is over.
		chargeClock();
		showPosition(before, m, true);
		if (human)
			humanMoveMade(m);
		int state = gameState();
		if (state != GameTree.ALIVE)
			gui.checkWin(result(state));
		else
			startComputer();
	}

	/** Called after each move a human made here. */
	void humanMoveMade(Move m) {
	}

	/** The animation (when m is not null) comes before the position; a move forward stays marked. */
	void showPosition(Position animPos, Move m, boolean forward) {
		if (m != null)
			gui.setAnimMove(animPos, m, forward);
		gui.setPosition(game.currPos, "", null);
		gui.setSelection(m != null && forward ? m.to : -1);
		updateMoveList();
		updateStatus();
		updateRemainingTime();
	}

	void updateMoveList() {
		if (gameTextListener != null) {
			int state = gameState();
			String result = null;
			if (state != GameTree.ALIVE)
				result = result(state) == 1 ? "1-0" : result(state) == -1 ? "0-1" : "1/2-1/2";
			game.sendTokens(gameTextListener, result);
			gameTextListener.setCurrent(game.currentNode);
		}
		gui.moveListUpdated();
	}

	void updateStatus() {
		gui.setStatusString(statusString(gameState()));
	}

	String statusString(int state) {
		if (state != GameTree.ALIVE)
			return STATUS[state];
		return game.currPos.whiteMove ? "White's move" : "Black's move";
	}

	/** Charges the running clock up to now, and starts it again if it still runs. */
	private void chargeClock() {
		long now = System.currentTimeMillis();
		if (turnStart >= 0) {
			if (game.currPos.whiteMove)
				whiteTime -= now - turnStart;
			else
				blackTime -= now - turnStart;
		}
		// The clock runs only with a limit, after startGame, while the GUI is not paused and the
		// game is not over.
		boolean runs = timeLimit > 0 && started && !guiPaused && gameState() == GameTree.ALIVE;
		turnStart = runs ? now : -1;
	}

	private void stopComputer() {
		// Bumping searchId drops the move of any search still running, since a stopped search
		// still returns a move.
		searchId++;
		if (ComputerAI.computer != null)
			ComputerAI.computer.stopSearch();
	}

	/** Lets the computer search if it is to move; its move comes back on the UI thread. */
	void startComputer() {
		final ComputerPlayer computer = ComputerAI.computer;
		if (!started || guiPaused || computer == null || gameState() != GameTree.ALIVE || isHumanSide())
			return;
		// The UI-thread callback plays the move only if no later start or stop has changed
		// searchId.
		final int id = ++searchId;
		final Position pos = new Position(game.currPos);
		int time = timePerMove;
		if (time > 0 && timeLimit > 0)
			time = (int) Math.max(100, Math.min(time, (pos.whiteMove ? whiteTime : blackTime) / 20));
		final int searchTime = time;
		new Thread(new Runnable() {
			public void run() {
				final Move m = computer.getMove(pos, searchTime);
				gui.runOnUIThread(new Runnable() {
					public void run() {
						if (id != searchId || m == null)
							return;
						// A hint move (no human side) goes back to the user's mode.
						if (!gameMode.playerWhite() && !gameMode.playerBlack() && preMode != null)
							gameMode = preMode;
						doMove(m, false);
						gui.computerMoveMade();
					}
				});
			}
		}).start();
	}
}
