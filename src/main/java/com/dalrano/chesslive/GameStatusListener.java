/*
 * Posts RELOAD to uiHandler instead of loading directly, so the reload follows the handler's
 * deferral rules; the whole list reloads whichever game changed.
 */
package com.dalrano.chesslive;

import com.dalrano.chesslive.connect.ConnectionListener;

//A change to one of the player's games reloads the open list
class GameStatusListener implements ConnectionListener {
	private final OnlinePlayerOptionActivity activity;

	GameStatusListener(OnlinePlayerOptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void gameChanged(String gameId) {
		activity.uiHandler.sendEmptyMessage(GameListHandler.RELOAD);
	}
}
