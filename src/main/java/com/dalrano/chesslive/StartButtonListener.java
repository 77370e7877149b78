/*
 * Runs its two Runnables in order, save then load, so loading sees the settings just saved.
 */
package com.dalrano.chesslive;

import android.view.View;

import com.dalrano.chesslive.sound.SoundPlayer;

//Start on the one-player setup: saves the choices, then loads the game
class StartButtonListener implements View.OnClickListener {
	private final Runnable save;
	private final Runnable load;

	StartButtonListener(OnePlayerOptionActivity activity) {
		this(activity::saveSettings, activity::startLoading);
	}

	/**
	 * Takes method references so StartClickListener can reuse it for the two-player setup.
	 */
	StartButtonListener(Runnable save, Runnable load) {
		this.save = save;
		this.load = load;
	}

	@Override
	public void onClick(View v) {
		SoundPlayer.playSound(1);
		save.run();
		load.run();
	}
}
