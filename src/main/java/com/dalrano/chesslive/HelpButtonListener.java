/*
 * Plays the click sound and shows an AlertDialog built from two string resource ids, with a single
 * OK button.
 */
package com.dalrano.chesslive;

import android.app.AlertDialog;
import android.view.View;

import com.dalrano.chesslive.sound.SoundPlayer;

//Help shows a short dialog
class HelpButtonListener implements View.OnClickListener {
	private final MainActivity activity;
	private final int title;
	private final int text;

	HelpButtonListener(MainActivity activity) {
		this(activity, R.string.help_title, R.string.help_text);
	}

	/**
	 * title and text are string resource ids, and subclasses such as AboutButtonListener pass
	 * their own.
	 */
	HelpButtonListener(MainActivity activity, int title, int text) {
		this.activity = activity;
		this.title = title;
		this.text = text;
	}

	@Override
	public void onClick(View v) {
		SoundPlayer.playSound(1);
		// A null listener on OK just dismisses the dialog, and a new dialog is built on every
		// click.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(text)
				.setPositiveButton("OK", null).show();
	}
}
