/*
 * Base for ChessGame's dialog buttons: onClick only plays the click, and each subclass calls super
 * first and then acts.
 */
package com.dalrano.chesslive;

import android.content.DialogInterface;

import com.dalrano.chesslive.sound.SoundPlayer;

//Cancel in ChessGame's new-game and exit dialogs: the dialog closes by itself
class NegativeClickListener implements DialogInterface.OnClickListener {
	/**
	 * Package-private, so subclasses can reach the game.
	 */
	final ChessGame game;

	NegativeClickListener(ChessGame game) {
		this.game = game;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SoundPlayer.playSound(1);
	}
}
