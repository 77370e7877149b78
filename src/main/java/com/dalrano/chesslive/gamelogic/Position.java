/*
 * Holds a board with the side to move, castling rights, en passant square and move clocks, and
 * keeps a Zobrist hash of them up to date as they change. Every change to the board, side, rights
 * or en passant square goes through setPiece, setWhiteMove, setCastleMask or setEpSquare, and each
 * of these XORs out the old key and XORs in the new one. makeMove records what it destroys in an
 * UndoInfo. Given the same move and UndoInfo, unMakeMove restores the position and its hash
 * exactly.
 */
package com.dalrano.chesslive.gamelogic;

import java.util.Arrays;
import java.util.Random;

/**
 * A chess position. Squares are x + 8*y, x the file (0 = a) and y the rank (0 = rank 1). A new
 * Position is an empty board with white to move.
 */
public class Position {
	/** Castling rights, bits of castleMask. */
	static final int A1_CASTLE = 1;
	static final int H1_CASTLE = 2;
	static final int A8_CASTLE = 4;
	static final int H8_CASTLE = 8;

	private final int[] squares = new int[64];
	public boolean whiteMove = true;
	int castleMask;
	/** Square a pawn passed over in the last move, or -1. */
	int epSquare = -1;
	int halfMoveClock;
	int fullMoveCounter = 1;
	private final int[] kingSq = { -1, -1 };
	private long hash;

	/**
	 * Keys by piece code and square; row 0 is never filled, because an empty square adds no key.
	 */
	private static final long[][] psHashKeys = new long[13][64];
	private static final long whiteHashKey;
	/**
	 * One key per whole castleMask value 0..15, so a change of rights swaps one key for another.
	 */
	private static final long[] castleHashKeys = new long[16];
	/**
	 * Index 64 stands for no en passant square.
	 */
	private static final long[] epHashKeys = new long[65];

	static {
		// Fixed seed: hashes are equal between runs.
		Random rnd = new Random(0x5eed);
		for (int p = 1; p < 13; p++)
			for (int sq = 0; sq < 64; sq++)
				psHashKeys[p][sq] = rnd.nextLong();
		whiteHashKey = rnd.nextLong();
		for (int i = 0; i < 16; i++)
			castleHashKeys[i] = rnd.nextLong();
		for (int i = 0; i < 64; i++)
			epHashKeys[i] = rnd.nextLong();
	}

	public Position() {
		// The hash of an empty board with white to move, no castling rights and no en passant
		// square.
		hash = whiteHashKey ^ castleHashKeys[0] ^ epHashKeys[64];
	}

	public Position(Position other) {
		System.arraycopy(other.squares, 0, squares, 0, 64);
		whiteMove = other.whiteMove;
		castleMask = other.castleMask;
		epSquare = other.epSquare;
		halfMoveClock = other.halfMoveClock;
		fullMoveCounter = other.fullMoveCounter;
		kingSq[0] = other.kingSq[0];
		kingSq[1] = other.kingSq[1];
		hash = other.hash;
	}

	public static int getX(int sq) {
		return sq & 7;
	}

	public static int getY(int sq) {
		return sq >> 3;
	}

	public static int getSquare(int x, int y) {
		return x + 8 * y;
	}

	public int getPiece(int sq) {
		return squares[sq];
	}

	void setPiece(int sq, int piece) {
		// The old piece's key is taken out before the new one goes in, so replacing a piece or
		// emptying a square keeps the hash right.
		int old = squares[sq];
		if (old != Piece.EMPTY)
			hash ^= psHashKeys[old][sq];
		squares[sq] = piece;
		if (piece != Piece.EMPTY)
			hash ^= psHashKeys[piece][sq];
		if (piece == Piece.WKING)
			kingSq[0] = sq;
		else if (piece == Piece.BKING)
			kingSq[1] = sq;
		else if (old == Piece.WKING && kingSq[0] == sq)
			kingSq[0] = -1;
		else if (old == Piece.BKING && kingSq[1] == sq)
			kingSq[1] = -1;
	}

	/** Square of the king of the given colour, or -1. */
	int getKingSq(boolean white) {
		return kingSq[white ? 0 : 1];
	}

	void setWhiteMove(boolean white) {
		if (white != whiteMove) {
			whiteMove = white;
			hash ^= whiteHashKey;
		}
	}

	void setCastleMask(int mask) {
		// XORing both keys removes the old mask's key and adds the new one; for equal masks the
		// two keys cancel.
		hash ^= castleHashKeys[castleMask] ^ castleHashKeys[mask];
		castleMask = mask;
	}

	void setEpSquare(int sq) {
		hash ^= epHashKeys[epSquare < 0 ? 64 : epSquare] ^ epHashKeys[sq < 0 ? 64 : sq];
		epSquare = sq;
	}

	public long zobristHash() {
		return hash;
	}

	public void makeMove(Move move, UndoInfo ui) {
		ui.capturedPiece = squares[move.to];
		ui.castleMask = castleMask;
		ui.epSquare = epSquare;
		ui.halfMoveClock = halfMoveClock;
		boolean wtm = whiteMove;
		int p = squares[move.from];
		int type = Piece.type(p);

		// The fifty-move count restarts on a capture or on any pawn move. This also covers en
		// passant, where the captured pawn is not on move.to.
		halfMoveClock = (ui.capturedPiece != Piece.EMPTY || type == Piece.WPAWN) ? 0 : halfMoveClock + 1;
		// The full move number goes up after black's move.
		if (!wtm)
			fullMoveCounter++;

		// A king moving two files is castling, so the rook moves too: e1g1 (4 to 6) moves h1 to f1
		// (7 to 5), and e1c1 (4 to 2) moves a1 to d1 (0 to 3).
		if (type == Piece.WKING) {
			int d = move.to - move.from;
			if (d == 2)
				movePiece(move.to + 1, move.to - 1);
			else if (d == -2)
				movePiece(move.to - 2, move.to + 1);
		}
		int newEp = -1;
		if (type == Piece.WPAWN) {
			// An en passant capture removes the pawn one rank behind the target, as seen by the
			// mover: white taking on e6 (44) removes e5 (36).
			if (move.to == epSquare)
				setPiece(move.to + (wtm ? -8 : 8), Piece.EMPTY);
			else if (Math.abs(move.to - move.from) == 16)
				newEp = (move.from + move.to) / 2;
		}
		setPiece(move.from, Piece.EMPTY);
		setPiece(move.to, move.promoteTo != 0 ? move.promoteTo : p);
		setEpSquare(newEp);
		// A move from or onto a king or rook home square drops the rights that square guards, so
		// capturing a rook on h8 also ends black's h-side castling.
		setCastleMask(castleMask & castleKeep(move.from) & castleKeep(move.to));
		setWhiteMove(!wtm);
	}

	public void unMakeMove(Move move, UndoInfo ui) {
		// The side is switched back first, so wtm is the side that made the move.
		setWhiteMove(!whiteMove);
		boolean wtm = whiteMove;
		int p = squares[move.to];
		// A promoted piece goes back as a pawn of the mover.
		if (move.promoteTo != 0)
			p = wtm ? Piece.WPAWN : Piece.BPAWN;
		setPiece(move.from, p);
		// For an en passant capture the saved piece is EMPTY; the taken pawn is put back below.
		setPiece(move.to, ui.capturedPiece);
		int type = Piece.type(p);
		if (type == Piece.WKING) {
			int d = move.to - move.from;
			if (d == 2)
				movePiece(move.to - 1, move.to + 1);
			else if (d == -2)
				movePiece(move.to + 1, move.to - 2);
		}
		if (type == Piece.WPAWN && move.to == ui.epSquare)
			setPiece(move.to + (wtm ? -8 : 8), wtm ? Piece.BPAWN : Piece.WPAWN);
		// Restoring through the setters also restores the hash. Because side and pieces were
		// already restored above, the hash ends equal to its value before makeMove.
		setCastleMask(ui.castleMask);
		setEpSquare(ui.epSquare);
		halfMoveClock = ui.halfMoveClock;
		if (!wtm)
			fullMoveCounter--;
	}

	private void movePiece(int from, int to) {
		setPiece(to, squares[from]);
		setPiece(from, Piece.EMPTY);
	}

	/** The castling rights that survive a move from or to sq. */
	private static int castleKeep(int sq) {
		// Example: a move from e1 (4) keeps every right except A1 and H1; a move touching no home
		// square keeps every bit.
		switch (sq) {
		case 0: return ~A1_CASTLE;
		case 7: return ~H1_CASTLE;
		case 4: return ~(A1_CASTLE | H1_CASTLE);
		case 56: return ~A8_CASTLE;
		case 63: return ~H8_CASTLE;
		case 60: return ~(A8_CASTLE | H8_CASTLE);
		default: return ~0;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Position))
			return false;
		Position other = (Position) o;
		// The hash comparison is a quick reject, and the fields decide. Move clocks are not
		// compared, so positions that differ only in move numbers are equal.
		return hash == other.hash && whiteMove == other.whiteMove && castleMask == other.castleMask
				&& epSquare == other.epSquare && Arrays.equals(squares, other.squares);
	}

	@Override
	public int hashCode() {
		// The low 32 bits of the hash, consistent with equals, because equals requires equal
		// hashes.
		return (int) hash;
	}
}
