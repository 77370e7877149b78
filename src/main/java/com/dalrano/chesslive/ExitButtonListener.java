/*
 * Plays the click, sets lgApp.newAppLaunch, then finishes MainActivity.
 */
package com.dalrano.chesslive;

import android.view.View;

import com.dalrano.chesslive.sound.SoundPlayer;

//Exit closes the menu as the Back key does: the next start shows the long splash
class ExitButtonListener implements View.OnClickListener {
	private final MainActivity activity;

	ExitButtonListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		SoundPlayer.playSound(1);
		// The flag is set before finish, so it is already in place the next time the activity
		// starts.
		lgApp.newAppLaunch = true;
		activity.finish();
	}
}
