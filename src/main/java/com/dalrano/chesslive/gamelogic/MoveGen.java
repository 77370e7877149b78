/*
 * Generates moves in two stages: pseudoLegalMoves collects every move of the side to move by piece
 * type, and removeIllegal plays each one, keeps it if the mover's king is not then attacked, and
 * takes it back. sqAttacked answers attack questions by looking outward from the square for each
 * kind of attacker, and also serves castling and inCheck. Squares step by 1 along a rank and by 8
 * between ranks, with white's pawns moving up by 8.
 */
package com.dalrano.chesslive.gamelogic;

import java.util.ArrayList;

/** Move generation and check tests. */
public class MoveGen {
	private static final int[][] KNIGHT_STEPS = { { 1, 2 }, { 2, 1 }, { 2, -1 }, { 1, -2 }, { -1, -2 }, { -2, -1 }, { -2, 1 }, { -1, 2 } };
	private static final int[][] KING_STEPS = { { 1, 0 }, { 1, 1 }, { 0, 1 }, { -1, 1 }, { -1, 0 }, { -1, -1 }, { 0, -1 }, { 1, -1 } };
	private static final int[][] ROOK_DIRS = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
	private static final int[][] BISHOP_DIRS = { { 1, 1 }, { 1, -1 }, { -1, 1 }, { -1, -1 } };

	/** Moves of the side to move that may leave its own king in check. */
	public ArrayList<Move> pseudoLegalMoves(Position pos) {
		ArrayList<Move> moves = new ArrayList<Move>(64);
		boolean white = pos.whiteMove;
		for (int sq = 0; sq < 64; sq++) {
			int p = pos.getPiece(sq);
			if (p == Piece.EMPTY || Piece.isWhite(p) != white)
				continue;
			switch (Piece.type(p)) {
			case Piece.WKING:
				addSteps(pos, sq, KING_STEPS, moves);
				addCastling(pos, sq, moves);
				break;
			case Piece.WQUEEN:
				addSlides(pos, sq, ROOK_DIRS, moves);
				addSlides(pos, sq, BISHOP_DIRS, moves);
				break;
			case Piece.WROOK:
				addSlides(pos, sq, ROOK_DIRS, moves);
				break;
			case Piece.WBISHOP:
				addSlides(pos, sq, BISHOP_DIRS, moves);
				break;
			case Piece.WKNIGHT:
				addSteps(pos, sq, KNIGHT_STEPS, moves);
				break;
			default:
				addPawnMoves(pos, sq, moves);
				break;
			}
		}
		return moves;
	}

	/** The moves of the list that do not leave the mover's king in check. */
	public static ArrayList<Move> removeIllegal(Position pos, ArrayList<Move> moves) {
		ArrayList<Move> ret = new ArrayList<Move>(moves.size());
		// One UndoInfo serves all moves, since each move is taken back before the next.
		UndoInfo ui = new UndoInfo();
		for (Move m : moves) {
			pos.makeMove(m, ui);
			// After makeMove the turn has passed, so the mover is !whiteMove and its attackers are
			// whiteMove; a board without the mover's king accepts every move.
			int k = pos.getKingSq(!pos.whiteMove);
			boolean legal = k < 0 || !sqAttacked(pos, k, pos.whiteMove);
			pos.unMakeMove(m, ui);
			if (legal)
				ret.add(m);
		}
		return ret;
	}

	/** The legal moves of the side to move. */
	public static ArrayList<Move> legalMoves(Position pos) {
		return removeIllegal(pos, new MoveGen().pseudoLegalMoves(pos));
	}

	/** True if the side to move is in check. False on a board without its king. */
	public static boolean inCheck(Position pos) {
		int k = pos.getKingSq(pos.whiteMove);
		return k >= 0 && sqAttacked(pos, k, !pos.whiteMove);
	}

	/** True if a piece of the colour byWhite attacks sq. */
	static boolean sqAttacked(Position pos, int sq, boolean byWhite) {
		int x = Position.getX(sq), y = Position.getY(sq);
		// A white pawn attacks sq from one rank below, a black one from one rank above.
		int pawnY = y + (byWhite ? -1 : 1);
		int pawn = Piece.make(Piece.WPAWN, byWhite);
		for (int dx = -1; dx <= 1; dx += 2)
			if (onBoard(x + dx, pawnY) && pos.getPiece(Position.getSquare(x + dx, pawnY)) == pawn)
				return true;
		if (stepAttack(pos, x, y, KNIGHT_STEPS, Piece.make(Piece.WKNIGHT, byWhite))
				|| stepAttack(pos, x, y, KING_STEPS, Piece.make(Piece.WKING, byWhite)))
			return true;
		// A queen counts on both the straight and the diagonal rays.
		int queen = Piece.make(Piece.WQUEEN, byWhite);
		return slideAttack(pos, x, y, ROOK_DIRS, Piece.make(Piece.WROOK, byWhite), queen)
				|| slideAttack(pos, x, y, BISHOP_DIRS, Piece.make(Piece.WBISHOP, byWhite), queen);
	}

	private static boolean stepAttack(Position pos, int x, int y, int[][] steps, int piece) {
		for (int[] d : steps)
			if (onBoard(x + d[0], y + d[1]) && pos.getPiece(Position.getSquare(x + d[0], y + d[1])) == piece)
				return true;
		return false;
	}

	private static boolean slideAttack(Position pos, int x, int y, int[][] dirs, int piece, int queen) {
		for (int[] d : dirs) {
			int tx = x + d[0], ty = y + d[1];
			while (onBoard(tx, ty)) {
				int p = pos.getPiece(Position.getSquare(tx, ty));
				if (p != Piece.EMPTY) {
					if (p == piece || p == queen)
						return true;
					// The first piece on a ray blocks everything behind it.
					break;
				}
				tx += d[0];
				ty += d[1];
			}
		}
		return false;
	}

	private static boolean onBoard(int x, int y) {
		return x >= 0 && x < 8 && y >= 0 && y < 8;
	}

	/** True if sq holds nothing of the side to move. */
	private static boolean canLand(Position pos, int sq) {
		int p = pos.getPiece(sq);
		return p == Piece.EMPTY || Piece.isWhite(p) != pos.whiteMove;
	}

	private static void addSteps(Position pos, int sq, int[][] steps, ArrayList<Move> moves) {
		int x = Position.getX(sq), y = Position.getY(sq);
		for (int[] d : steps) {
			if (!onBoard(x + d[0], y + d[1]))
				continue;
			int to = Position.getSquare(x + d[0], y + d[1]);
			if (canLand(pos, to))
				moves.add(new Move(sq, to, 0));
		}
	}

	private static void addSlides(Position pos, int sq, int[][] dirs, ArrayList<Move> moves) {
		int x = Position.getX(sq), y = Position.getY(sq);
		for (int[] d : dirs) {
			int tx = x + d[0], ty = y + d[1];
			while (onBoard(tx, ty)) {
				int to = Position.getSquare(tx, ty);
				if (!canLand(pos, to))
					break;
				moves.add(new Move(sq, to, 0));
				// A capture ends the ray; canLand has already stopped it before an own piece.
				if (pos.getPiece(to) != Piece.EMPTY)
					break;
				tx += d[0];
				ty += d[1];
			}
		}
	}

	/** Castling is the king moving two files; it may not start in, pass or land in check. */
	private static void addCastling(Position pos, int sq, ArrayList<Move> moves) {
		boolean white = pos.whiteMove;
		int home = white ? 4 : 60;
		if (sq != home)
			return;
		int kMask = white ? Position.H1_CASTLE : Position.H8_CASTLE;
		int qMask = white ? Position.A1_CASTLE : Position.A8_CASTLE;
		if ((pos.castleMask & (kMask | qMask)) == 0 || sqAttacked(pos, sq, !white))
			return;
		int rook = Piece.make(Piece.WROOK, white);
		// Kingside needs the rook three files right, both squares between empty and the square the
		// king passes unattacked; the landing square is left to removeIllegal, which drops moves
		// that end in check.
		if ((pos.castleMask & kMask) != 0 && pos.getPiece(sq + 3) == rook && pos.getPiece(sq + 1) == Piece.EMPTY
				&& pos.getPiece(sq + 2) == Piece.EMPTY && !sqAttacked(pos, sq + 1, !white))
			moves.add(new Move(sq, sq + 2, 0));
		// Queenside also needs the knight's square sq - 3 empty, but only the square the king
		// passes, sq - 1, must be free of attack.
		if ((pos.castleMask & qMask) != 0 && pos.getPiece(sq - 4) == rook && pos.getPiece(sq - 1) == Piece.EMPTY
				&& pos.getPiece(sq - 2) == Piece.EMPTY && pos.getPiece(sq - 3) == Piece.EMPTY
				&& !sqAttacked(pos, sq - 1, !white))
			moves.add(new Move(sq, sq - 2, 0));
	}

	private static void addPawnMoves(Position pos, int sq, ArrayList<Move> moves) {
		boolean white = pos.whiteMove;
		int dir = white ? 8 : -8;
		int y = Position.getY(sq), x = Position.getX(sq);
		int to = sq + dir;
		if (to >= 0 && to < 64 && pos.getPiece(to) == Piece.EMPTY) {
			addPawnMove(sq, to, white, moves);
			// A double step needs the pawn on its start rank and both squares ahead empty; the
			// first was tested above.
			if ((white ? y == 1 : y == 6) && pos.getPiece(to + dir) == Piece.EMPTY)
				moves.add(new Move(sq, to + dir, 0));
		}
		for (int dx = -1; dx <= 1; dx += 2) {
			// The file test keeps a capture from wrapping round the edge: on file 0, sq + 8 - 1
			// would land on file 7 of the pawn's own rank.
			if (x + dx < 0 || x + dx > 7 || to < 0 || to >= 64)
				continue;
			int c = to + dx;
			int p = pos.getPiece(c);
			// An empty square still takes a capture when it is the en passant square.
			if ((p != Piece.EMPTY && Piece.isWhite(p) != white) || c == pos.epSquare)
				addPawnMove(sq, c, white, moves);
		}
	}

	private static void addPawnMove(int from, int to, boolean white, ArrayList<Move> moves) {
		int y = Position.getY(to);
		if (y == 7 || y == 0) {
			// A pawn reaching the first or last rank gives four moves, one per promotion choice 0
			// to 3.
			for (int choice = 0; choice < 4; choice++)
				moves.add(new Move(from, to, Piece.promotion(choice, white)));
		} else {
			moves.add(new Move(from, to, 0));
		}
	}
}
