/*
 * dialogShowing doubles as a load-in-progress flag. RELOAD requests that overlap a load collapse
 * into one pending refresh.
 */
package com.dalrano.chesslive;

import android.os.Handler;
import android.os.Message;

//The online game list's main-thread work: INIT once the player is known, RELOAD when a game
//changed (after the load under way, if any)
class GameListHandler extends Handler {
	static final int INIT = 1, RELOAD = 2;
	private final OnlinePlayerOptionActivity activity;

	GameListHandler(OnlinePlayerOptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case INIT:
			activity.bindButtons();
			activity.downloadIcon();
			break;
		case RELOAD:
			if (activity.dialogShowing) {
				// A load is running, so the request is only remembered; GameListLoadTask sends
				// RELOAD again once that load finishes.
				activity.refreshPending = true;
			} else {
				// Set before loadGames, so a RELOAD that arrives meanwhile is deferred.
				activity.dialogShowing = true;
				activity.loadGames();
			}
			break;
		}
	}
}
