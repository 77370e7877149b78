/*
 * Checks the chess rules layer by feeding FEN positions through TextIO.readFEN and comparing what
 * MoveGen, Position, GameTree and TextIO produce against expected move text, counts and states.
 * Moves are parsed from and printed as UCI coordinate strings, and legal-move lists are compared
 * by string membership. The perft helper walks the whole move tree with makeMove and unMakeMove on
 * one Position, so every count also checks that undoing a move restores the board and its hash.
 * Game ends are read from a GameTree that is either built on a finished position or fed moves one
 * at a time.
 */
package com.dalrano.chesslive.gamelogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

/** Move generation, the ends of a game, and move and position text. */
public class RulesTest {
	/**
	 * Counts the leaves of the legal-move tree to the given depth: depth 0 counts one, otherwise
	 * it sums the counts one ply deeper over every legal move, e.g. 20 moves from the start at
	 * depth 1 and 400 at depth 2.
	 */
	private static long perft(Position pos, int depth) {
		if (depth == 0)
			return 1;
		long n = 0;
		// One UndoInfo per call frame is reused across the loop; each makeMove fills it and the
		// matching unMakeMove reads it before the next move overwrites it.
		UndoInfo ui = new UndoInfo();
		for (Move m : MoveGen.legalMoves(pos)) {
			// A copy taken before the move lets the assertion after unMakeMove show that both the
			// board and the incrementally kept Zobrist hash return exactly to their earlier
			// values.
			Position before = new Position(pos);
			pos.makeMove(m, ui);
			n += perft(pos, depth - 1);
			pos.unMakeMove(m, ui);
			assertTrue(pos.equals(before) && pos.zobristHash() == before.zobristHash());
		}
		return n;
	}

	/**
	 * Turns a position's legal moves into UCI strings such as e2e4 or a7a8q, so tests can check
	 * membership with plain text.
	 */
	private static ArrayList<String> legal(String fen) {
		ArrayList<String> ret = new ArrayList<String>();
		for (Move m : MoveGen.legalMoves(TextIO.readFEN(fen)))
			ret.add(TextIO.moveToUCIString(m));
		return ret;
	}

	@Test
	public void moveCountsMatchKnownPerftValues() {
		// Known counts; the positions hold checks, pins, castling, en passant and promotions.
		assertEquals(8902, perft(TextIO.readFEN(TextIO.START_FEN), 3));
		assertEquals(97862, perft(TextIO.readFEN("r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq - 0 1"), 3));
		assertEquals(43238, perft(TextIO.readFEN("8/2p5/3p4/KP5r/1R3p1k/8/4P1P1/8 w - - 0 1"), 4));
		assertEquals(9467, perft(TextIO.readFEN("r3k2r/Pppp1ppp/1b3nbN/nP6/BBP1P3/q4N2/Pp1P2PP/R2Q1RK1 w kq - 0 1"), 3));
	}

	@Test
	public void castlingNeedsRightsAndSafeSquares() {
		// With all four rights and empty squares between king and rooks, white gets both castles.
		ArrayList<String> moves = legal("r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1");
		assertTrue(moves.contains("e1g1") && moves.contains("e1c1"));
		// a rook on f8 covers f1, which the king would cross
		moves = legal("r3kr2/8/8/8/8/8/8/R3K2R w KQq - 0 1");
		assertTrue(!moves.contains("e1g1") && moves.contains("e1c1"));
		// Same board, but the FEN drops the K right, so short castling is withheld although the
		// path is clear.
		assertFalse(legal("r3k2r/8/8/8/8/8/8/R3K2R w Qkq - 0 1").contains("e1g1"));
		assertTrue(legal("r3k2r/8/8/8/8/8/8/R3K2R b KQkq - 0 1").contains("e8c8"));
		// in check: no castling
		assertFalse(legal("r3k2r/8/8/8/8/8/8/R3K1rR w KQkq - 0 1").contains("e1c1"));

		// Squares count rank times eight plus file from a1 = 0, so 5 is f1 and 7 is h1: short
		// castling must carry the rook from h1 to f1 as well as move the king.
		Position pos = TextIO.readFEN("r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1");
		pos.makeMove(TextIO.UCIstringToMove("e1g1"), new UndoInfo());
		assertEquals(Piece.WROOK, pos.getPiece(5));
		assertEquals(Piece.EMPTY, pos.getPiece(7));
		// Black's rook drops to the now empty h1 and the white king takes it, which hands the move
		// back to black with the a8 rook and the e8 king unmoved.
		pos.makeMove(TextIO.UCIstringToMove("h8h1"), new UndoInfo());
		pos.makeMove(TextIO.UCIstringToMove("g1h1"), new UndoInfo());
		// the rook leaving h8 took black's short castling; the king's move took white's
		assertTrue(MoveGen.legalMoves(pos).contains(TextIO.UCIstringToMove("e8c8")));
		assertFalse(MoveGen.legalMoves(pos).contains(TextIO.UCIstringToMove("e8g8")));
	}

	@Test
	public void enPassantOnlyRightAfterTheDoubleStep() {
		Position pos = TextIO.readFEN("4k3/3p4/8/4P3/8/8/8/4K3 b - - 0 1");
		// The double step creates the en passant chance for the pawn on e5, and only for the very
		// next move.
		pos.makeMove(TextIO.UCIstringToMove("d7d5"), new UndoInfo());
		Move ep = TextIO.UCIstringToMove("e5d6");
		assertTrue(MoveGen.legalMoves(pos).contains(ep));
		// SAN for en passant gives the pawn's file and the target square, not the square of the
		// captured pawn.
		assertEquals("exd6", TextIO.moveToString(pos, ep));
		pos.makeMove(ep, new UndoInfo());
		// The captured pawn stood on d5, not on the destination, so the move has to clear it
		// separately.
		assertEquals(Piece.EMPTY, pos.getPiece(TextIO.getSquare("d5")));
		assertEquals(Piece.WPAWN, pos.getPiece(TextIO.getSquare("d6")));
		// The same pawns with '-' as the en passant field: no double step has just been played, so
		// e5d6 is absent.
		assertFalse(legal("4k3/8/8/3pP3/8/8/8/4K3 w - - 0 1").contains("e5d6"));
	}

	@Test
	public void promotionOffersFourPiecesAndChecksAreRespected() {
		ArrayList<String> moves = legal("8/P6k/8/8/8/8/8/K7 w - - 0 1");
		for (String s : new String[] { "a7a8q", "a7a8r", "a7a8b", "a7a8n" })
			assertTrue(moves.contains(s));
		// A pawn reaching the last rank never moves without a piece letter; only the four
		// promotion moves exist.
		assertFalse(moves.contains("a7a8"));
		// the bishop is pinned; in check only king moves or blocks remain
		assertFalse(legal("4k3/4r3/8/8/8/8/4B3/4K3 w - - 0 1").contains("e2d3"));
		// The rook on a1 checks along the first rank; the answers are the bishop interposing on c1
		// and the king stepping to e2 or f2, since d1 and f1 stay on the rook's line.
		Position pos = TextIO.readFEN("4k3/8/8/8/8/8/3B4/r3K3 w - - 0 1");
		assertTrue(MoveGen.inCheck(pos));
		ArrayList<String> evasions = legal("4k3/8/8/8/8/8/3B4/r3K3 w - - 0 1");
		// Sorting makes the comparison independent of the order in which moves are generated.
		java.util.Collections.sort(evasions);
		assertEquals("[d2c1, e1e2, e1f2]", evasions.toString());
		assertFalse(MoveGen.inCheck(new Position()));
	}

	@Test
	public void mateStalemateAndDraws() {
		// Each GameTree is built on one position and only asked for its state; here white is mated
		// by the queen on h4, so the state is BLACK_MATE.
		assertEquals(GameTree.BLACK_MATE, new GameTree(TextIO.readFEN("rnb1kbnr/pppp1ppp/8/4p3/6Pq/5P2/PPPPP2P/RNBQKBNR w KQkq - 1 3")).getGameState());
		assertEquals(GameTree.WHITE_MATE, new GameTree(TextIO.readFEN("R5k1/5ppp/8/8/8/8/8/6K1 b - - 0 1")).getGameState());
		assertEquals(GameTree.STALEMATE, new GameTree(TextIO.readFEN("7k/5Q2/6K1/8/8/8/8/8 b - - 0 1")).getGameState());
		// King and knight against a lone king cannot mate, so it is a draw although black still
		// has moves.
		assertEquals(GameTree.DRAW_NO_MATE, new GameTree(TextIO.readFEN("7k/8/6K1/8/8/8/8/5N2 b - - 0 1")).getGameState());
		// A half-move clock of 100 is fifty moves by each side without capture or pawn move, so
		// the draw holds even though white has a rook.
		assertEquals(GameTree.DRAW_50, new GameTree(TextIO.readFEN("7k/8/6K1/8/8/8/8/5R2 b - - 100 80")).getGameState());
		GameTree game = new GameTree(TextIO.readFEN(TextIO.START_FEN));
		// Two rounds of knights out and back return to the start position; the state must stay
		// ALIVE before each of the eight moves, and the eighth move makes the third occurrence.
		for (int i = 0; i < 2; i++)
			for (String s : new String[] { "g1f3", "g8f6", "f3g1", "f6g8" }) {
				assertEquals(GameTree.ALIVE, game.getGameState());
				game.addMove(TextIO.UCIstringToMove(s));
			}
		assertEquals(GameTree.DRAW_REP, game.getGameState());
	}

	@Test
	public void squareUciFenAndSanText() {
		// 28 is rank 3 times 8 plus file 4, which is e4; 0 and 63 are the corners a1 and h8.
		assertEquals("e4", TextIO.squareToString(28));
		assertEquals("a1", TextIO.squareToString(0));
		assertEquals("h8", TextIO.squareToString(63));
		for (String s : new String[] { "e2e4", "e7e8q", "b7a8n", "a2a1r", "h2h1b" })
			assertEquals(s, TextIO.moveToUCIString(TextIO.UCIstringToMove(s)));
		// Parsing sees no position, yet a target on the first rank yields a black knight.
		assertEquals(Piece.BKNIGHT, TextIO.UCIstringToMove("a2a1n").promoteTo);
		// An off-board rank, a king promotion, too short a text, null and trailing extra letters
		// all return null rather than throwing.
		for (String s : new String[] { "e9e4", "e7e8k", "e2", null, "e2e4qq" })
			assertNull(TextIO.UCIstringToMove(s));

		Position pos = TextIO.readFEN("r3k2r/8/8/8/4P3/8/8/R3K2R b Kq e3 5 40");
		assertFalse(pos.whiteMove);
		// The castling field Kq maps to the H1 and A8 bits only; square 56 is 7 * 8 + 0, a8, which
		// holds the black rook.
		assertEquals(Position.H1_CASTLE | Position.A8_CASTLE, pos.castleMask);
		assertEquals(TextIO.getSquare("e3"), pos.epSquare);
		assertEquals(5, pos.halfMoveClock);
		assertEquals(Piece.BROOK, pos.getPiece(56));
		// Too few ranks, a rank that sums past eight squares, a board without kings and an unknown
		// side letter must each throw IllegalArgumentException.
		for (String bad : new String[] { "8/8/8 w", "rnbqkbnr/pppppppp/9/8/8/8/PPPPPPPP/RNBQKBNR w", "8/8/8/8/8/8/8/8 w - - 0 1", "4k3/8/8/8/8/8/8/4K3 x" }) {
			try {
				TextIO.readFEN(bad);
				// Reaching this line means nothing was thrown, so the failing FEN is named in the
				// error.
				throw new AssertionError(bad);
			} catch (IllegalArgumentException expected) {
			}
		}

		assertEquals("O-O-O", TextIO.moveToString(TextIO.readFEN("r3k2r/8/8/8/8/8/8/R3K2R b KQkq - 0 1"), TextIO.UCIstringToMove("e8c8")));
		// Knights on b1 and f3 can both reach d2, so the mover's file is added.
		assertEquals("Nbd2", TextIO.moveToString(TextIO.readFEN("4k3/8/8/8/8/5N2/8/1N2K3 w - - 0 1"), TextIO.UCIstringToMove("b1d2")));
		// Both rooks stand on the a file, so the rank digit tells them apart.
		assertEquals("R1a3", TextIO.moveToString(TextIO.readFEN("R7/7k/8/8/8/8/8/R3K3 w - - 0 1"), TextIO.UCIstringToMove("a1a3")));
		assertEquals("Ra8#", TextIO.moveToString(TextIO.readFEN("6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1"), TextIO.UCIstringToMove("a1a8")));
		// Capture, promotion piece and check suffix are combined in one move.
		assertEquals("bxa8=N+", TextIO.moveToString(TextIO.readFEN("r7/1Pk5/8/8/8/8/8/4K3 w - - 0 1"), TextIO.UCIstringToMove("b7a8n")));
	}
}
