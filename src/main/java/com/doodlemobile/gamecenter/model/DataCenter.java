/*
 * Stores the server's last-change times for the head icon, feature games and all games in its own
 * SharedPreferences file. It also forwards feature image downloads to FetchManager. The
 * constructor opens the store into a static field, so the setters do nothing until some instance
 * has been built.
 */
package com.doodlemobile.gamecenter.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.doodlemobile.gamecenter.net.FetchManager;

/**
 * The server's last-change times (head icon, feature games, all games), kept in
 * SharedPreferences, and the feature image download.
 */
public class DataCenter {
	private static final String PREFS_NAME = "gamecenter_datacenter";
	private static SharedPreferences sPrefs = null;

	public DataCenter(Context context) {
		// Using the application context keeps the static store from holding an activity; a later
		// construction just reopens the same file.
		sPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static void putLong(String key, Long value) {
		// A null time is skipped rather than stored, and each write commits synchronously.
		if (sPrefs != null && value != null) {
			sPrefs.edit().putLong(key, value).commit();
		}
	}

	public static void setHeadIconTimeStamp(Long time) {
		putLong("user-headicon-timestamp", time);
	}

	public static void setFeatureGameTimeStamp(Long time) {
		putLong("feature-timestamp", time);
	}

	public static void setAllGameTimeStamp(Long time) {
		putLong("all-timestamp", time);
	}

	// null when the download fails
	public static byte[] requestFeatrueImage(String url) {
		return FetchManager.getImageFromNet(url);
	}
}
