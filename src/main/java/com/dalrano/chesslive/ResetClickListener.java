/*
 * Plays the click and shows StatisticsActivity's dialog 0; nothing is cleared until that dialog is
 * confirmed.
 */
package com.dalrano.chesslive;

import android.view.View;

import com.dalrano.chesslive.sound.SoundPlayer;

//Reset asks first (StatisticsActivity.onCreateDialog)
class ResetClickListener implements View.OnClickListener {
	private final StatisticsActivity activity;

	ResetClickListener(StatisticsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		SoundPlayer.playSound(1);
		activity.showDialog(0);
	}
}
