/*
 * Chooses a move by iterative deepening: getMove builds a Search, which orders the root moves,
 * searches them one depth at a time with negamax alpha-beta and keeps the best move of the last
 * completed depth. Leaves are scored by evaluate, optionally after a capture-only quiescence
 * search. stopSearch and the deadline end a search through timeUp.
 */
package com.dalrano.chesslive.engine;

import com.dalrano.chesslive.gamelogic.Move;
import com.dalrano.chesslive.gamelogic.MoveGen;
import com.dalrano.chesslive.gamelogic.Piece;
import com.dalrano.chesslive.gamelogic.Position;
import com.dalrano.chesslive.gamelogic.UndoInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

/** The computer player: an alpha-beta search over material and piece placement. */
public class ComputerPlayer {
	private static final int MATE = 30000;
	private static final int INF = 32000;
	/** Values by piece type 1..6: king, queen, rook, bishop, knight, pawn. */
	private static final int[] VALUE = { 0, 0, 900, 500, 330, 320, 100 };

	private final Random rnd = new Random();
	private volatile int stopCount;

	/** Stop the running searches; each returns the best move it has found. */
	public void stopSearch() {
		stopCount++;
	}

	/**
	 * The move for the side to move in pos, or null if it has none. timePerMove sets the strength:
	 * -3 a random legal move, -1 one ply, -2 two plies, 0 three plies (these two follow the
	 * captures to the end), more than 0 deeper and deeper searches for about that many ms.
	 */
	public Move getMove(Position pos, int timePerMove) {
		ArrayList<Move> moves = MoveGen.legalMoves(pos);
		if (moves.isEmpty())
			return null;
		// With one legal move there is nothing to search, so the random pick returns that move.
		if (timePerMove == -3 || moves.size() == 1)
			return moves.get(rnd.nextInt(moves.size()));
		return new Search(new Position(pos), timePerMove).run(moves);
	}

	private class Search {
		final Position pos;
		final int maxDepth;
		final boolean quiesce;
		final long deadline;
		final int stopAt = stopCount;
		int nodes;
		boolean aborted;

		Search(Position pos, int timePerMove) {
			this.pos = pos;
			quiesce = timePerMove != -1;
			if (timePerMove > 0) {
				maxDepth = 64;
				deadline = System.currentTimeMillis() + timePerMove;
			} else {
				maxDepth = timePerMove == -1 ? 1 : timePerMove == -2 ? 2 : 3;
				deadline = Long.MAX_VALUE;
			}
		}

		Move run(ArrayList<Move> moves) {
			// Shuffled first, so that equal moves vary from game to game.
			Collections.shuffle(moves, rnd);
			order(moves);
			Move best = moves.get(0);
			for (int depth = 1; depth <= maxDepth; depth++) {
				int alpha = -INF;
				Move iterBest = null;
				UndoInfo ui = new UndoInfo();
				for (Move m : moves) {
					pos.makeMove(m, ui);
					// Each root move is searched with the window (alpha, INF), so it only has to
					// beat the best score so far.
					int score = -negaMax(depth - 1, -INF, -alpha, 1);
					pos.unMakeMove(m, ui);
					// A depth cut short is thrown away: best keeps the move of the last complete
					// depth, or the first ordered move if depth 1 never finished.
					if (aborted)
						break;
					if (score > alpha) {
						alpha = score;
						iterBest = m;
					}
				}
				if (aborted)
					break;
				best = iterBest;
				// Moving the best move to the front makes the next depth search it first.
				moves.remove(best);
				moves.add(0, best);
				// Scores this close to MATE mean a forced mate was found, and the search stops
				// there.
				if (alpha >= MATE - 64)
					break;
			}
			return best;
		}

		private boolean timeUp() {
			// The clock and stopCount are read only when nodes & 1023 is 0, once per 1024 nodes;
			// once set, aborted stays true for the rest of the search.
			if ((++nodes & 1023) == 0 && (System.currentTimeMillis() > deadline || stopCount != stopAt))
				aborted = true;
			return aborted;
		}

		/** Below depth 0 only captures and promotions, until the position is quiet. */
		private int negaMax(int depth, int alpha, int beta, int ply) {
			if (timeUp())
				return 0;
			ArrayList<Move> moves = null;
			if (depth >= 0) {
				moves = MoveGen.legalMoves(pos);
				if (moves.isEmpty())
					return MoveGen.inCheck(pos) ? -MATE + ply : 0;
			}
			if (depth <= 0) {
				int standPat = evaluate();
				// Stand pat: the side to move may decline every capture, so the static score is a
				// lower bound.
				if (!quiesce || standPat >= beta)
					return standPat;
				if (standPat > alpha)
					alpha = standPat;
				ArrayList<Move> captures = new ArrayList<Move>();
				// Below depth 0 only these moves are generated, so mate and stalemate are not
				// detected there; legality is filtered afterwards.
				for (Move m : new MoveGen().pseudoLegalMoves(pos))
					if (pos.getPiece(m.to) != Piece.EMPTY || m.promoteTo != 0)
						captures.add(m);
				moves = MoveGen.removeIllegal(pos, captures);
			}
			order(moves);
			UndoInfo ui = new UndoInfo();
			for (Move m : moves) {
				pos.makeMove(m, ui);
				int score = -negaMax(depth - 1, -beta, -alpha, ply + 1);
				pos.unMakeMove(m, ui);
				if (aborted)
					return 0;
				if (score >= beta)
					return score;
				if (score > alpha)
					alpha = score;
			}
			return alpha;
		}

		/** Captures first, most valuable victim by least valuable attacker; stable otherwise. */
		private void order(ArrayList<Move> moves) {
			Collections.sort(moves, new Comparator<Move>() {
				public int compare(Move a, Move b) {
					return orderScore(b) - orderScore(a);
				}
			});
		}

		private int orderScore(Move m) {
			int victim = pos.getPiece(m.to);
			int score = m.promoteTo != 0 ? VALUE[Piece.type(m.promoteTo)] : 0;
			if (victim != Piece.EMPTY)
				score += 10 * VALUE[Piece.type(victim)] - VALUE[Piece.type(pos.getPiece(m.from))] / 10;
			return score;
		}

		/** Score for the side to move. */
		private int evaluate() {
			int heavy = 0;
			for (int sq = 0; sq < 64; sq++) {
				int t = Piece.type(pos.getPiece(sq));
				if (t >= Piece.WQUEEN && t <= Piece.WKNIGHT)
					heavy += VALUE[t];
			}
			// heavy sums queens, rooks, bishops and knights of both sides, 6400 at the start, so
			// an endgame is below 2600.
			boolean endGame = heavy < 2600;
			int score = 0;
			for (int sq = 0; sq < 64; sq++) {
				int p = pos.getPiece(sq);
				if (p == Piece.EMPTY)
					continue;
				boolean white = Piece.isWhite(p);
				int x = Position.getX(sq), y = Position.getY(sq);
				int adv = white ? y : 7 - y;
				// 1 on the four centre squares, 7 in a corner; e1 gives (1 + 7) / 2 = 4.
				int centre = (Math.abs(2 * x - 7) + Math.abs(2 * y - 7)) / 2;
				int t = Piece.type(p);
				int s = VALUE[t];
				switch (t) {
				case Piece.WKING:
					// In the middlegame the king earns 20 on its back rank, loses 15 per rank
					// advanced and gets 15 on files a to c or g to h; in the endgame it is pulled
					// to the centre.
					s = endGame ? -10 * centre : (adv == 0 ? 20 : -15 * adv) + (x <= 2 || x >= 6 ? 15 : 0);
					break;
				case Piece.WROOK:
					s += adv == 6 ? 20 : 0;
					break;
				case Piece.WBISHOP:
					s -= 4 * centre;
					break;
				case Piece.WKNIGHT:
					s -= 8 * centre;
					break;
				case Piece.WPAWN:
					s += 6 * adv + ((x == 3 || x == 4) && adv >= 2 ? 10 : 0);
					break;
				}
				score += white ? s : -s;
			}
			return pos.whiteMove ? score : -score;
		}
	}
}
