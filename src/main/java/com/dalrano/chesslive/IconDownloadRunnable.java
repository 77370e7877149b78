/*
 * Loads the icon from the game center's head-icon URI for the stored user id, and signals
 * iconHandler only when loadIcon succeeds.
 */
package com.dalrano.chesslive;

import com.doodlemobile.gamecenter.model.GameCenterPrefences;
import com.doodlemobile.gamecenter.utils.DMUtils;

//Fetches the player's game-center icon, when the game center knows the player
class IconDownloadRunnable implements Runnable {
	private final OnlinePlayerOptionActivity activity;

	IconDownloadRunnable(OnlinePlayerOptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String userId = GameCenterPrefences.getUserID();
		// With no user id, or a failed load, nothing is sent and the old icon stays.
		if (userId != null && activity.loadIcon(DMUtils.getHeadIconImageUri(userId)))
			activity.iconHandler.sendEmptyMessage(0);
	}
}
