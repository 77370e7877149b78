/*
 * Plays the click through the parent, then finishes ChessGame, leaving the game screen.
 */
package com.dalrano.chesslive;

import android.content.DialogInterface;

//Exit in ChessGame's exit dialog
class PositiveClickListener extends NegativeClickListener {
	PositiveClickListener(ChessGame game) {
		super(game);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		game.finish();
	}
}
