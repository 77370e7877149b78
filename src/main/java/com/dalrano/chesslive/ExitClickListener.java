/*
 * Restarts play with the human's saved mode, clears the timeout and result flags, unpauses the
 * display, and starts the new game.
 */
package com.dalrano.chesslive;

import android.content.DialogInterface;

//New game in ChessGame's new-game dialog: the same sides again from the start position
class ExitClickListener extends NegativeClickListener {
	ExitClickListener(ChessGame game) {
		super(game);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The parent only plays the click sound, and the dialog closes by itself.
		super.onClick(dialog, which);
		//activePlayer, as a hint leaves currentPlayer at the computer's mode
		game.engine.newGame(game.activePlayer);
		game.engine.setPreMode(game.activePlayer);
		game.board.setTimeout(false);
		game.resultShown = false;
		game.engine.setGuiPaused(true);
		game.engine.setGuiPaused(false);
		game.engine.startGame();
	}
}
