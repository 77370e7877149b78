/*
 * Toggles board.flipped and redraws through ChessGame.refreshBoard, so two clicks bring back the
 * first orientation.
 */
package com.dalrano.chesslive;

import android.view.View;

import com.dalrano.chesslive.sound.SoundPlayer;

//ChessGame's flip button turns the board round
class FlipClickListener implements View.OnClickListener {
	private final ChessGame game;

	FlipClickListener(ChessGame game) {
		this.game = game;
	}

	@Override
	public void onClick(View v) {
		SoundPlayer.playSound(1);
		game.board.flipped = !game.board.flipped;
		ChessGame.refreshBoard(game);
	}
}
