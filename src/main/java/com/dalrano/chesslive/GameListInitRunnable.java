/*
 * Calls reloadUserInfo on the connection, which is work for a background thread.
 */
package com.dalrano.chesslive;

//Finds the player off the main thread; then the list may load, and the buttons and icon follow
class GameListInitRunnable implements Runnable {
	private final OnlinePlayerOptionActivity activity;

	GameListInitRunnable(OnlinePlayerOptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.app.connection.reloadUserInfo(activity.app);
		// Set before INIT is posted, because GameListLoadTask polls initialized and only loads
		// once it is true.
		activity.initialized = true;
		activity.uiHandler.sendEmptyMessage(GameListHandler.INIT);
	}
}
