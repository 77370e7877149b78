/*
 * Plays the click sound and calls StatisticsActivity.refreshStats, which does all the remaining
 * work.
 */
package com.dalrano.chesslive;

import android.view.View;

import com.dalrano.chesslive.sound.SoundPlayer;

//The statistics screen's help button submits the high score to the game center
class HelpClickListener implements View.OnClickListener {
	private final StatisticsActivity activity;

	HelpClickListener(StatisticsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		SoundPlayer.playSound(1);
		activity.refreshStats();
	}
}
