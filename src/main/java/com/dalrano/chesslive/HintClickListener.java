/*
 * Acts only when engine.humansTurn is true; otherwise the click just plays its sound.
 */
package com.dalrano.chesslive;

import android.view.View;

import com.dalrano.chesslive.sound.SoundPlayer;

//ChessGame's hint button: on a human's turn the computer plays that move (mode 5); the controller then goes back to activePlayer
class HintClickListener implements View.OnClickListener {
	private final ChessGame game;

	HintClickListener(ChessGame game) {
		this.game = game;
	}

	@Override
	public void onClick(View v) {
		SoundPlayer.playSound(1);
		if (game.engine.humansTurn()) {
			game.board.resetHints();
			// currentPlayer is replaced but activePlayer is kept, so UndoClickListener and
			// ExitClickListener can restore the human's mode.
			game.currentPlayer = new GameMode(5);
			game.engine.setGameMode(game.currentPlayer);
		}
	}
}
