/*
 * Converts between positions and moves and their text forms: square names, UCI move strings, FEN
 * strings and short algebraic notation. readFEN builds a Position only through its setters, so the
 * result's hash matches its contents. moveToString reads the position and asks MoveGen for the
 * legal moves, to find other identical pieces that could reach the same square. It then plays the
 * move for a moment to add a check or mate mark.
 */
package com.dalrano.chesslive.gamelogic;

import java.util.ArrayList;

/** Square names, UCI and SAN move text, FEN reading. */
public class TextIO {
	public static final String START_FEN = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";

	/** Letters of piece codes 0..12, white upper case. */
	private static final String PIECE_CHARS = " KQRBNPkqrbnp";

	/** "e4" for square 28. */
	public static String squareToString(int sq) {
		return "" + (char) ('a' + Position.getX(sq)) + (char) ('1' + Position.getY(sq));
	}

	/** The square named by s ("e4"), or -1. */
	static int getSquare(String s) {
		if (s.length() != 2)
			return -1;
		// Characters are measured from 'a' and '1': "e4" gives x 4 and y 3, square 28. Any other
		// letter or digit falls outside 0..7.
		int x = s.charAt(0) - 'a', y = s.charAt(1) - '1';
		if (x < 0 || x > 7 || y < 0 || y > 7)
			return -1;
		return Position.getSquare(x, y);
	}

	/** "e2e4", "e7e8q". */
	public static String moveToUCIString(Move m) {
		String s = squareToString(m.from) + squareToString(m.to);
		if (m.promoteTo != 0)
			s += Character.toLowerCase(PIECE_CHARS.charAt(Piece.type(m.promoteTo)));
		return s;
	}

	/** The move of a UCI string, or null if it is not one. The promotion colour follows the rank. */
	public static Move UCIstringToMove(String s) {
		if (s == null || (s.length() != 4 && s.length() != 5))
			return null;
		int from = getSquare(s.substring(0, 2));
		int to = getSquare(s.substring(2, 4));
		if (from < 0 || to < 0)
			return null;
		int promoteTo = 0;
		if (s.length() == 5) {
			int type = "qrbn".indexOf(s.charAt(4));
			if (type < 0)
				return null;
			// Only the target rank picks the colour: a promotion onto rank 8 (y 7) makes a white
			// piece, and any other rank a black one, so "e7e8q" gives WQUEEN.
			promoteTo = Piece.promotion(type, Position.getY(to) == 7);
		}
		return new Move(from, to, promoteTo);
	}

	/** The position of a FEN string. Throws IllegalArgumentException if it is not one. */
	public static Position readFEN(String fen) {
		// Only the board and side fields are required; missing castling, en passant and clock
		// fields keep the new Position's none, none, 0 and 1.
		String[] f = fen.trim().split("\\s+");
		if (f.length < 2)
			throw new IllegalArgumentException("FEN: too few fields");
		Position pos = new Position();
		String[] ranks = f[0].split("/");
		if (ranks.length != 8)
			throw new IllegalArgumentException("FEN: need 8 ranks");
		for (int r = 0; r < 8; r++) {
			// FEN lists rank 8 first, so the r-th group is y = 7 - r.
			int x = 0, y = 7 - r;
			for (char c : ranks[r].toCharArray()) {
				// A digit skips that many empty squares.
				if (c >= '1' && c <= '8') {
					x += c - '0';
				} else {
					int p = PIECE_CHARS.indexOf(c);
					// Index 0 is the blank, so p <= 0 rejects unknown letters; x > 7 catches a
					// ninth piece.
					if (p <= 0 || x > 7)
						throw new IllegalArgumentException("FEN: bad rank " + ranks[r]);
					pos.setPiece(Position.getSquare(x++, y), p);
				}
			}
			// Each rank must cover exactly 8 squares, so "4P4" (4 + 1 + 4 = 9) is rejected.
			if (x != 8)
				throw new IllegalArgumentException("FEN: bad rank " + ranks[r]);
		}
		if (!f[1].equals("w") && !f[1].equals("b"))
			throw new IllegalArgumentException("FEN: bad side to move");
		pos.setWhiteMove(f[1].equals("w"));
		int mask = 0;
		if (f.length > 2 && !f[2].equals("-")) {
			for (char c : f[2].toCharArray()) {
				// The letter's place in "QKqk" is the bit number, matching A1_CASTLE 1, H1_CASTLE
				// 2, A8_CASTLE 4 and H8_CASTLE 8: "Kq" gives 2 | 4 = 6.
				int bit = "QKqk".indexOf(c);
				if (bit < 0)
					throw new IllegalArgumentException("FEN: bad castling " + f[2]);
				mask |= 1 << bit;
			}
		}
		pos.setCastleMask(mask);
		if (f.length > 3 && !f[3].equals("-")) {
			int ep = getSquare(f[3]);
			if (ep < 0)
				throw new IllegalArgumentException("FEN: bad en passant square " + f[3]);
			pos.setEpSquare(ep);
		}
		try {
			if (f.length > 4)
				pos.halfMoveClock = Integer.parseInt(f[4]);
			if (f.length > 5)
				pos.fullMoveCounter = Integer.parseInt(f[5]);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("FEN: bad move number");
		}
		// Both kings are required; setPiece records their squares as the pieces are placed.
		if (pos.getKingSq(true) < 0 || pos.getKingSq(false) < 0)
			throw new IllegalArgumentException("FEN: a king is missing");
		return pos;
	}

	/** Short algebraic notation of a legal move, "Nbd2", "exd5", "O-O", "e8=Q+". */
	public static String moveToString(Position pos, Move move) {
		int p = pos.getPiece(move.from);
		int type = Piece.type(p);
		StringBuilder sb = new StringBuilder();
		// A king moving two files is written as castling: towards the h-side O-O, towards the
		// a-side O-O-O.
		if (type == Piece.WKING && Math.abs(move.to - move.from) == 2) {
			sb.append(move.to > move.from ? "O-O" : "O-O-O");
		} else {
			boolean capture = pos.getPiece(move.to) != Piece.EMPTY;
			if (type == Piece.WPAWN) {
				// A pawn changing file is always a capture, even en passant where move.to is
				// empty; its file letter comes first, as in exd5.
				if (Position.getX(move.from) != Position.getX(move.to)) {
					sb.append((char) ('a' + Position.getX(move.from)));
					capture = true;
				}
			} else {
				sb.append(PIECE_CHARS.charAt(type));
				boolean sameX = false, sameY = false, other = false;
				// Other legal moves of an identical piece to the same square decide whether a
				// file, a rank or both are added.
				for (Move m : MoveGen.legalMoves(pos)) {
					if (m.to == move.to && m.from != move.from && pos.getPiece(m.from) == p) {
						other = true;
						sameX |= Position.getX(m.from) == Position.getX(move.from);
						sameY |= Position.getY(m.from) == Position.getY(move.from);
					}
				}
				// The file is added when some rival stands on another file, or when rivals share
				// both file and rank. A rival on another file and rank gives Nbd2; one on the same
				// file gives R1a3, with the rank only; rivals sharing both give both, as in Qh4e1.
				if (other && (!sameX || sameY))
					sb.append((char) ('a' + Position.getX(move.from)));
				if (sameX)
					sb.append((char) ('1' + Position.getY(move.from)));
			}
			if (capture)
				sb.append('x');
			sb.append(squareToString(move.to));
			if (move.promoteTo != 0)
				sb.append('=').append(PIECE_CHARS.charAt(Piece.type(move.promoteTo)));
		}
		// The move is made on pos and taken back before returning, so pos changes during the call
		// but ends as it was. Mate is check with no legal reply.
		UndoInfo ui = new UndoInfo();
		pos.makeMove(move, ui);
		if (MoveGen.inCheck(pos))
			sb.append(MoveGen.legalMoves(pos).isEmpty() ? '#' : '+');
		pos.unMakeMove(move, ui);
		return sb.toString();
	}
}
