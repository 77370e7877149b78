/*
 * Wraps a mode number. Any number other than 1, 2 or 3, including 5, makes both playerWhite and
 * playerBlack false, so neither side counts as human.
 */
package com.dalrano.chesslive;

/**
 * Who plays which side: 1 human white against the computer, 2 human black against the computer,
 * 3 two humans, 5 the computer plays the side to move (a hint move).
 */
public class GameMode {
	private final int modeNr;

	public GameMode(int modeNr) {
		this.modeNr = modeNr;
	}

	public boolean playerWhite() {
		return modeNr == 1 || modeNr == 3;
	}

	public boolean playerBlack() {
		return modeNr == 2 || modeNr == 3;
	}

	/** No mode of this app analyses; the game screen asks to pick which engine lines to show. */
	public boolean analysisMode() {
		return false;
	}
}
