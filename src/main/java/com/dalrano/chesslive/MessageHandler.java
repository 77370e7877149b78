/*
 * Bound to the main Looper in its constructor, so messages can be sent from any thread while
 * checkGameOver still runs on the UI thread; other codes are ignored.
 */
package com.dalrano.chesslive;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

//ChessGame's message 100, from a flag fall or from the board once the last move is drawn: the result
class MessageHandler extends Handler {
	private final ChessGame game;

	MessageHandler(ChessGame game) {
		super(Looper.getMainLooper());
		this.game = game;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 100)
			game.checkGameOver();
	}
}
