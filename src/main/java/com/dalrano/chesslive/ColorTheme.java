/*
 * A lazily created shared instance that hands out colours by index: index 6 gets a blue, and every
 * other index gets black.
 */
package com.dalrano.chesslive;

import android.graphics.Color;

/** Colours of the game screen's text parts. */
public class ColorTheme {
	/** Background of the current move in the move list, the one colour asked for. */
	static final int CURRENT_MOVE = 6;

	private static ColorTheme inst;

	public static ColorTheme instance() {
		// The instance is made on the first call and reused after that, with no synchronization.
		if (inst == null)
			inst = new ColorTheme();
		return inst;
	}

	/** ARGB colour of the part numbered index. */
	public int getColor(int index) {
		// The value is opaque ARGB, alpha FF.
		return index == CURRENT_MOVE ? 0xFF3E5BFF : Color.BLACK;
	}
}
