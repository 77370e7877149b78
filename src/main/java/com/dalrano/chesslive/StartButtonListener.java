package com.dalrano.chesslive;

import android.view.View;

import com.dalrano.chesslive.sound.SoundPlayer;

//Start on the one-player setup: saves the choices, then loads the game
class StartButtonListener implements View.OnClickListener {
	private final OnePlayerOptionActivity activity;

	StartButtonListener(OnePlayerOptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		SoundPlayer.playSound(1);
		activity.saveSettings();
		activity.startLoading();
	}
}
