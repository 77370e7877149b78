/*
 * Base for buttons that open a screen: it plays the click, then starts the activity in this
 * package named by screen.
 */
package com.dalrano.chesslive;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalrano.chesslive.sound.SoundPlayer;

//A menu button: the click sound, then its screen; Play opens the one-player setup
class PlayButtonListener implements View.OnClickListener {
	private final Activity activity;
	private final String screen;

	PlayButtonListener(MainActivity activity) {
		this(activity, "OnePlayerOptionActivity");
	}

	/**
	 * screen is a bare class name, and a misspelt one fails only on click, with
	 * ActivityNotFoundException.
	 */
	PlayButtonListener(Activity activity, String screen) {
		this.activity = activity;
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		SoundPlayer.playSound(1);
		Intent intent = new Intent();
		// For example, OptionsActivity becomes com.dalrano.chesslive.OptionsActivity.
		intent.setClassName("com.dalrano.chesslive", "com.dalrano.chesslive." + screen);
		activity.startActivity(intent);
	}
}
