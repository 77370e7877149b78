/*
 * Names the token type codes the game text uses, and defines the receiver that is given each token
 * together with its game-tree node. The receiver can also be cleared and told which node is
 * current.
 */
package com.dalrano.chesslive.gamelogic;

/**
 * Move-list tokens. The types are 0 string, 1 integer, 2 period, 3 asterisk, 4 '[', 5 ']', 6 '(',
 * 7 ')', 8 NAG, 9 symbol (a move or a result), 10 comment, 11 end of game; the game text uses
 * those named here.
 */
public class PgnToken {
	public static final int INTEGER = 1;
	public static final int PERIOD = 2;
	public static final int ASTERISK = 3;
	public static final int SYMBOL = 9;
	public static final int EOF = 11;

	/** Receives the tokens of a game. */
	public interface PgnTokenReceiver {
		void clear();

		void processToken(GameTree.Node node, int type, String token);

		void setCurrent(GameTree.Node node);
	}
}
