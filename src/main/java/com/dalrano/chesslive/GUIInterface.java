/*
 * The controller drives its screen only through these calls. A shown move arrives as setAnimMove
 * followed by setPosition. A promotion is a round trip: requestPromotePiece here, then the answer
 * back through the controller's reportPromotePiece. Clock updates name the delay until the next
 * one, so the screen can schedule its own tick.
 */
package com.dalrano.chesslive;

import com.dalrano.chesslive.gamelogic.Move;
import com.dalrano.chesslive.gamelogic.Position;

import java.util.List;

/** What a game controller calls on its game screen. */
public interface GUIInterface {
	/** Show a board position. */
	void setPosition(Position pos, String variantInfo, List<Move> variantMoves);

	/** Mark a square, or -1 for none. */
	void setSelection(int sq);

	void setStatusString(String str);

	/** The move list or the current move changed. */
	void moveListUpdated();

	void setThinkingInfo(String pvStr, String bookInfo, List<Move> pvMoves, List<Move> bookMoves);

	/** Ask which piece a pawn promotes to; the answer comes back through reportPromotePiece. */
	void requestPromotePiece();

	/**
	 * Lets the controller hand work from its own threads to the UI thread.
	 */
	void runOnUIThread(Runnable runnable);

	void reportInvalidMove(Move m);

	/** Remaining clock times in ms, both 0 without a clock; nextUpdate ms until the next call. */
	void setRemainingTime(long wTime, long bTime, long nextUpdate);

	/** Animate move: forward from sourcePos, or backward into sourcePos. Comes before setPosition. */
	void setAnimMove(Position sourcePos, Move move, boolean forward);

	boolean whiteBasedScores();

	void showMateToast(String msg);

	void computerMoveMade();

	/** The game ended: 1 white won, -1 black won, 0 a draw. */
	void checkWin(int result);
}
