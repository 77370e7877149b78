/*
 * Clears the board's hints and puts the engine back on activePlayer's mode before calling
 * undoMove.
 */
package com.dalrano.chesslive;

import android.view.View;

import com.dalrano.chesslive.sound.SoundPlayer;

//ChessGame's undo button: back to the last position where a human is to move
class UndoClickListener implements View.OnClickListener {
	private final ChessGame game;

	UndoClickListener(ChessGame game) {
		this.game = game;
	}

	@Override
	public void onClick(View v) {
		SoundPlayer.playSound(1);
		game.board.resetHints();
		//a pending hint (mode 5) ends here
		game.engine.setGameMode(game.activePlayer);
		game.engine.undoMove();
	}
}
