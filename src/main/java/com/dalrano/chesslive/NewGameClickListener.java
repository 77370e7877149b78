/*
 * Plays the click and shows ChessGame's dialog 5, whose buttons decide whether a new game starts.
 */
package com.dalrano.chesslive;

import android.view.View;

import com.dalrano.chesslive.sound.SoundPlayer;

//ChessGame's new-game button asks first (dialog 5)
class NewGameClickListener implements View.OnClickListener {
	private final ChessGame game;

	NewGameClickListener(ChessGame game) {
		this.game = game;
	}

	@Override
	public void onClick(View v) {
		SoundPlayer.playSound(1);
		game.showDialog(5);
	}
}
