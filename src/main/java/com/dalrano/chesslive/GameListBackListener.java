/*
 * Plays the click sound, then leaves through closeActivity rather than calling finish, so the
 * activity's own closing steps run.
 */
package com.dalrano.chesslive;

import android.view.View;

import com.dalrano.chesslive.sound.SoundPlayer;

//Back on the online game list closes it, as the Back key does
class GameListBackListener implements View.OnClickListener {
	private final OnlinePlayerOptionActivity activity;

	GameListBackListener(OnlinePlayerOptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		SoundPlayer.playSound(1);
		activity.closeActivity();
	}
}
