/*
 * One class serves both open and close. Opening shows the panel and disables the controls behind
 * it; closing hides it and enables them again.
 */
package com.dalrano.chesslive;

import android.view.View;

import com.dalrano.chesslive.sound.SoundPlayer;

//ChessGame's menu button opens the move-log panel and blocks the board and the top buttons behind it
class MenuClickListener implements View.OnClickListener {
	private final ChessGame game;
	private final boolean open;

	MenuClickListener(ChessGame game) {
		this(game, true);
	}

	MenuClickListener(ChessGame game, boolean open) {
		this.game = game;
		this.open = open;
	}

	@Override
	public void onClick(View v) {
		SoundPlayer.playSound(1);
		// INVISIBLE keeps the panel's space in the layout, unlike GONE.
		game.menuPanel.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
		// The controls are disabled while the panel is open, so taps behind it do nothing.
		game.backgroundImage.setEnabled(!open);
		game.menuButton.setEnabled(!open);
		game.optionsButton.setEnabled(!open);
	}
}
