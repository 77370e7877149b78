/*
 * Plays the click and calls the static StatisticsActivity.resetScores, which does the clearing;
 * the dialog and which button are not used.
 */
package com.dalrano.chesslive;

import android.content.DialogInterface;

import com.dalrano.chesslive.sound.SoundPlayer;

//OK in the reset confirmation clears every level's record
class ResetConfirmListener implements DialogInterface.OnClickListener {
	private final StatisticsActivity activity;

	ResetConfirmListener(StatisticsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SoundPlayer.playSound(1);
		StatisticsActivity.resetScores(activity);
	}
}
