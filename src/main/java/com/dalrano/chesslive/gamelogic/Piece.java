/*
 * Integer piece codes with small helpers: a colour test, the white code of any piece (black codes
 * minus 6), the reverse (white code plus 6), and promotion choices mapped onto queen through
 * knight.
 */
package com.dalrano.chesslive.gamelogic;

/**
 * Piece codes, as PiecesType: 0 empty, white 1..6 and black 7..12 (king, queen, rook, bishop,
 * knight, pawn).
 */
public class Piece {
	public static final int EMPTY = 0;

	public static final int WKING = 1;
	public static final int WQUEEN = 2;
	public static final int WROOK = 3;
	public static final int WBISHOP = 4;
	public static final int WKNIGHT = 5;
	public static final int WPAWN = 6;

	public static final int BKING = 7;
	public static final int BQUEEN = 8;
	public static final int BROOK = 9;
	public static final int BBISHOP = 10;
	public static final int BKNIGHT = 11;
	public static final int BPAWN = 12;

	/**
	 * EMPTY (0) and every black code return false.
	 */
	public static boolean isWhite(int piece) {
		return piece >= WKING && piece <= WPAWN;
	}

	/** The white code of a piece of either colour. */
	public static int type(int piece) {
		// BQUEEN 8 gives WQUEEN 2; white codes and EMPTY come back unchanged.
		return piece > WPAWN ? piece - 6 : piece;
	}

	/** White code p given the colour. */
	static int make(int p, boolean white) {
		return white ? p : p + 6;
	}

	/** Promotion choice 0..3 (Queen, Rook, Bishop, Knight) as a piece code. */
	static int promotion(int choice, boolean white) {
		// Choice 0 gives WQUEEN (2) and choice 3 gives WKNIGHT (5); black adds 6, so choice 1 for
		// black gives BROOK (9).
		return make(WQUEEN + choice, white);
	}
}
