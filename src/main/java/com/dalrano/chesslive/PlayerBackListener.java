package com.dalrano.chesslive;

import android.view.View;

import com.dalrano.chesslive.sound.SoundPlayer;

//Back on the two-player setup saves, as the Back key does, and closes it
class PlayerBackListener implements View.OnClickListener {
	private final TwoPlayerOptionActivity activity;

	PlayerBackListener(TwoPlayerOptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		SoundPlayer.playSound(1);
		activity.saveSettings();
		activity.finish();
	}
}
