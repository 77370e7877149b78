/*
 * Runs the save step, then finishes the activity; saving comes first so the choices are stored
 * before the screen closes.
 */
package com.dalrano.chesslive;

import android.app.Activity;
import android.view.View;

import com.dalrano.chesslive.sound.SoundPlayer;

//Back on the two-player setup saves, as the Back key does, and closes it
class PlayerBackListener implements View.OnClickListener {
	private final Activity activity;
	private final Runnable save;

	PlayerBackListener(TwoPlayerOptionActivity activity) {
		this(activity, activity::saveSettings);
	}

	/**
	 * Takes save as a Runnable so that OptionsBackListener can reuse it with another activity.
	 */
	PlayerBackListener(Activity activity, Runnable save) {
		this.activity = activity;
		this.save = save;
	}

	@Override
	public void onClick(View v) {
		SoundPlayer.playSound(1);
		save.run();
		activity.finish();
	}
}
