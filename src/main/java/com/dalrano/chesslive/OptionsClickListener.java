/*
 * Opens the same options screen, started from the game screen instead.
 */
package com.dalrano.chesslive;

//ChessGame's options button opens the options screen
class OptionsClickListener extends PlayButtonListener {
	OptionsClickListener(ChessGame game) {
		super(game, "OptionsActivity");
	}
}
