/*
 * onCreate stores the application context, which DoodleMobilePublic reads, and zeroes the event
 * count. Each logEvent adds one, and onStop logs the total.
 */
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Logs the promotion events (appear, clicks) of one screen's visit, between onCreate and onStop.
 */
public class DoodleMobileAnaylise {

	private static final String TAG = "DoodleMobileAnaylise";

	static Context gContext = null;
	private static int gEvents = 0;

	public static void onCreate(Activity activity) {
		gContext = activity.getApplicationContext();
		gEvents = 0;
		Log.i(TAG, "start " + activity.getClass().getSimpleName());
	}

	public static void onStop(Activity activity) {
		Log.i(TAG, "stop " + activity.getClass().getSimpleName() + ", events: " + gEvents);
	}

	public static void logEvent(int type, String game, String action, String location, boolean flag) {
		gEvents++;
		Log.i(TAG, type + " " + game + " " + action + " " + location + " " + flag);
	}
}
