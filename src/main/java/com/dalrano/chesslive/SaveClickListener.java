/*
 * Serialises the engine with toByteArray, Base64-encodes it without line breaks, commits it, then
 * shows a toast.
 */
package com.dalrano.chesslive;

import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.dalrano.chesslive.sound.SoundPlayer;

//ChessGame's save button keeps the game (the state onSaveInstanceState keeps) in its preferences under "gameState"
class SaveClickListener implements View.OnClickListener {
	private final ChessGame game;

	SaveClickListener(ChessGame game) {
		this.game = game;
	}

	@Override
	public void onClick(View v) {
		SoundPlayer.playSound(1);
		// commit writes synchronously, and each save overwrites the previous gameState.
		game.prefs.edit().putString("gameState", Base64.encodeToString(game.engine.toByteArray(), Base64.NO_WRAP)).commit();
		Toast.makeText(game.appContext, "Game saved", Toast.LENGTH_SHORT).show();
	}
}
