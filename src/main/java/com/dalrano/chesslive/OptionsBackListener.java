package com.dalrano.chesslive;

import android.view.View;

import com.dalrano.chesslive.sound.SoundPlayer;

//Back on the options screen saves, as the Back key does, and closes it
class OptionsBackListener implements View.OnClickListener {
	private final OptionsActivity activity;

	OptionsBackListener(OptionsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		SoundPlayer.playSound(1);
		activity.saveSettings();
		activity.finish();
	}
}
