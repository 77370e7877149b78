/*
 * Runs an online game on top of ChessController. Local moves go to makeHumanMove; humanMoveMade,
 * the superclass hook, posts message 100 with the Move on the handler. Moves from the other player
 * are played at the latest position, and only if the game is still alive and the move is legal
 * there. Timeouts and agreed draws end the game once and report the result to gui.checkWin.
 * startComputer does nothing, because the opponent moves over the network.
 */
package com.dalrano.chesslive.gamelogic;

import android.os.Handler;

import com.dalrano.chesslive.GUIInterface;
import com.dalrano.chesslive.GameMode;

/**
 * The online game: the local player against moves that come over the network. Local moves go to
 * the handler as message 100 (obj the Move); every end of the game reaches gui.checkWin.
 */
public class rtChessController extends ChessController {
	private final Handler handler;

	public rtChessController(GUIInterface gui, Handler handler) {
		super(gui, null, null);
		this.handler = handler;
	}

	/** Play on from fen, the local player having white if localIsWhite. */
	public void continueGame(String fen, boolean localIsWhite) {
		// The game mode is 1 when the local player is white and 2 otherwise; a bad fen throws
		// IllegalArgumentException from readFEN.
		newGame(new GameMode(localIsWhite ? 1 : 2), TextIO.readFEN(fen));
	}

	/** The local player may move: their turn, at the latest position. */
	@Override
	public boolean humansTurn() {
		// While the player is viewing earlier moves, canGoForward is true and the local player may
		// not move.
		return !game.canGoForward() && super.humansTurn();
	}

	/** local: a move from the board; otherwise one from the network or the saved game, played at the latest position. */
	public void makeMove(Move m, boolean local) {
		if (local) {
			makeHumanMove(m);
			return;
		}
		if (m == null || gameState() != GameTree.ALIVE)
			return;
		// Steps to the end first, so the move applies to the latest position even if an earlier
		// one is on screen.
		while (game.canGoForward())
			game.goForward();
		// A move not legal there, such as one received twice, is dropped silently.
		if (MoveGen.legalMoves(game.currPos).contains(m))
			doMove(m, false);
	}

	@Override
	void humanMoveMade(Move m) {
		handler.sendMessage(handler.obtainMessage(100, m));
	}

	/** The other side plays over the network. */
	@Override
	void startComputer() {
	}

	public boolean isundoMove() {
		return game.canGoBack();
	}

	public boolean isredoMove() {
		return game.canGoForward();
	}

	public void setWhiteTimeout() {
		endOnline(WHITE_TIMEOUT);
	}

	public void setBlackTimeout() {
		endOnline(BLACK_TIMEOUT);
	}

	public void setdraw() {
		endOnline(DRAW_AGREED);
	}

	private void endOnline(int state) {
		// An ended game is left alone, so a late timeout or draw never reports a second result.
		if (gameState() != GameTree.ALIVE)
			return;
		endGame(state);
		gui.checkWin(result(state));
	}

	/** The codes the online screen reads. */
	@Override
	String statusString(int state) {
		if (state == GameTree.ALIVE)
			return game.currPos.whiteMove ? "whitemove" : "blackmove";
		// A result of 1 shows as whitemate and -1 as blackmate; anything else shows as draw.
		int r = result(state);
		return r == 1 ? "whitemate" : r == -1 ? "blackmate" : "draw";
	}
}
