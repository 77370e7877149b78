package com.doodlemobile.gamecenter.utils;

import com.doodlemobile.gamecenter.api.ConnectAPI;

// Image addresses on the game-center server.
public class DMUtils {
	public static String getHeadIconImageUri(String userId) {
		return ConnectAPI.getServerUrl() + "/headicon/" + userId + ".png";
	}

	public static String getLeaderBoardUri(String userId) {
		return ConnectAPI.getServerUrl() + "/leaderboard/" + userId + ".png";
	}
}
