/*
 * Stores the game as a tree of Nodes under rootNode, with currPos always the position at
 * currentNode. goForward and goBack make and unmake a node's move using the UndoInfo kept in that
 * node. addMove reuses or creates a child and then goes forward, so every position change passes
 * through those two methods. getGameState reads the position and the node hashes on the path to
 * the root.
 */
package com.dalrano.chesslive.gamelogic;

import java.util.ArrayList;

/**
 * The moves of a game from its start position, and the current node. A move played at a node
 * that already has continuations becomes its first child (the main line) and the older ones stay
 * as variations.
 */
public class GameTree {
	/** Game states. */
	static final int ALIVE = 0;
	static final int WHITE_MATE = 1;
	static final int BLACK_MATE = 2;
	static final int STALEMATE = 3;
	static final int DRAW_REP = 4;
	static final int DRAW_50 = 5;
	static final int DRAW_NO_MATE = 6;

	public static class Node {
		Node parent;
		final ArrayList<Node> children = new ArrayList<Node>();
		/** The move leading here, null at the root. */
		Move move;
		/** The move in short algebraic notation. */
		String moveStr;
		final UndoInfo ui = new UndoInfo();
		/** Hash of the position after the move. */
		long hash;

		/** Text of a numeric annotation glyph. */
		public static String nagStr(int nag) {
			switch (nag) {
			case 1: return "!";
			case 2: return "?";
			case 3: return "!!";
			case 4: return "??";
			case 5: return "!?";
			case 6: return "?!";
			// Move glyphs 1 to 6 attach to the move, evaluation glyphs start with a space, and
			// unknown numbers fall back to $n.
			case 11: return " =";
			case 13: return " \u221e";
			case 14: return " +/=";
			case 15: return " =/+";
			case 16: return " +/-";
			case 17: return " -/+";
			case 18: return " +-";
			case 19: return " -+";
			default: return " $" + nag;
			}
		}
	}

	final Position startPos;
	final Position currPos;
	final Node rootNode;
	Node currentNode;

	GameTree(Position startPos) {
		this.startPos = new Position(startPos);
		currPos = new Position(startPos);
		rootNode = new Node();
		rootNode.hash = startPos.zobristHash();
		currentNode = rootNode;
	}

	/** Play a legal move at the current node. */
	void addMove(Move m) {
		Node node = null;
		for (Node c : currentNode.children)
			if (c.move.equals(m))
				node = c;
		if (node == null) {
			node = new Node();
			node.parent = currentNode;
			node.move = m;
			// Written before the move is made, since the notation is read from the position the
			// move starts from.
			node.moveStr = TextIO.moveToString(currPos, m);
		}
		currentNode.children.remove(node);
		// Putting the node first makes the played move the main line, which goForward then
		// follows.
		currentNode.children.add(0, node);
		goForward();
	}

	boolean canGoBack() {
		return currentNode.parent != null;
	}

	boolean canGoForward() {
		return !currentNode.children.isEmpty();
	}

	void goBack() {
		currPos.unMakeMove(currentNode.move, currentNode.ui);
		currentNode = currentNode.parent;
	}

	/** Follow the main line one move. */
	void goForward() {
		currentNode = currentNode.children.get(0);
		currPos.makeMove(currentNode.move, currentNode.ui);
		currentNode.hash = currPos.zobristHash();
	}

	/** The moves of the main line from the start. */
	ArrayList<Move> mainLine() {
		ArrayList<Move> ret = new ArrayList<Move>();
		for (Node n = rootNode; !n.children.isEmpty(); n = n.children.get(0))
			ret.add(n.children.get(0).move);
		return ret;
	}

	/** Number of moves from the start to the current node. */
	int currentPly() {
		int ply = 0;
		for (Node n = currentNode; n.parent != null; n = n.parent)
			ply++;
		return ply;
	}

	/** The state of the current position. */
	int getGameState() {
		if (MoveGen.legalMoves(currPos).isEmpty()) {
			if (!MoveGen.inCheck(currPos))
				return STALEMATE;
			return currPos.whiteMove ? BLACK_MATE : WHITE_MATE;
		}
		// 100 half-moves make the fifty-move rule.
		if (currPos.halfMoveClock >= 100)
			return DRAW_50;
		int reps = 0;
		for (Node n = currentNode; n != null; n = n.parent)
			if (n.hash == currentNode.hash)
				reps++;
		if (reps >= 3)
			return DRAW_REP;
		int minors = 0;
		for (int sq = 0; sq < 64; sq++) {
			int t = Piece.type(currPos.getPiece(sq));
			if (t == Piece.WQUEEN || t == Piece.WROOK || t == Piece.WPAWN)
				return ALIVE;
			if (t == Piece.WBISHOP || t == Piece.WKNIGHT)
				minors++;
		}
		// Types compare as white types for both colours; with no queen, rook or pawn, one minor
		// piece at most cannot mate, so king and bishop against king is a draw while knight
		// against knight goes on.
		return minors <= 1 ? DRAW_NO_MATE : ALIVE;
	}

	/** Send the main line as tokens, ending with result, or "*" while the game goes on. */
	void sendTokens(PgnToken.PgnTokenReceiver out, String result) {
		out.clear();
		int moveNr = startPos.fullMoveCounter;
		boolean white = startPos.whiteMove;
		for (Node n = rootNode; !n.children.isEmpty(); white = !white) {
			if (white || n == rootNode) {
				out.processToken(null, PgnToken.INTEGER, Integer.toString(moveNr));
				// A white move gets its number and one period; a line that starts with black to
				// move gets its number and three periods, as in 12...
				for (int i = white ? 1 : 3; i > 0; i--)
					out.processToken(null, PgnToken.PERIOD, ".");
			}
			n = n.children.get(0);
			out.processToken(n, PgnToken.SYMBOL, n.moveStr);
			if (!white)
				moveNr++;
		}
		if (result == null)
			out.processToken(null, PgnToken.ASTERISK, "*");
		else
			out.processToken(null, PgnToken.SYMBOL, result);
		out.processToken(null, PgnToken.EOF, null);
	}
}
