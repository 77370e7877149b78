/*
 * Filled by Position.makeMove, and read back by unMakeMove with the same move.
 */
package com.dalrano.chesslive.gamelogic;

/** What Position.makeMove needs to take the move back. */
public class UndoInfo {
	int capturedPiece;
	int castleMask;
	int epSquare;
	int halfMoveClock;
}
