package com.doodlemobile.gamecenter.utils;

import android.util.Log;

import com.doodlemobile.gamecenter.DoodleMobile;

public class Debug {
	public static final String TAG = "DoodleMobile";

	// Logs only when DoodleMobile.setDebug(true) was called.
	public static void warn(String msg) {
		if (DoodleMobile.isDebug()) {
			Log.w(TAG, msg);
		}
	}
}
