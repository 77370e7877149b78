/*
 * Passes open as false, so a click hides the panel and enables the controls behind it again.
 */
package com.dalrano.chesslive;

//The move-log panel's close button, as Back does
class BackClickListener extends MenuClickListener {
	BackClickListener(ChessGame game) {
		super(game, false);
	}
}
