/*
 * A TextWatcher that clicks on single-character edits and trims anything past 9 characters.
 */
package com.dalrano.chesslive;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;

import com.dalrano.chesslive.sound.SoundPlayer;

//A name field: at most 9 characters, a click for each one typed or deleted
class PlayerNameWatcher implements TextWatcher {
	private static final int LEN = 9;

	PlayerNameWatcher(Activity activity) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only one-character changes make a sound: typing a letter gives before 0 and count 1,
		// while pasting four characters gives count 4 and stays silent.
		if (s.length() <= LEN && (before + 1 == count || before == count + 1))
			SoundPlayer.playSound(1);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Deleting from index 9 keeps the first nine characters. The edit fires the watcher again,
		// which then finds length 9 and stops.
		if (s.length() > LEN)
			s.delete(LEN, s.length());
	}
}
