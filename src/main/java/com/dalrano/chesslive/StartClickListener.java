package com.dalrano.chesslive;

import android.view.View;

import com.dalrano.chesslive.sound.SoundPlayer;

//OK on the two-player setup: saves the names and pieces, then loads the game
class StartClickListener implements View.OnClickListener {
	private final TwoPlayerOptionActivity activity;

	StartClickListener(TwoPlayerOptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		SoundPlayer.playSound(1);
		activity.saveSettings();
		activity.startLoading();
	}
}
