/*
 * Saves, restores and clears the Facebook access token and its expiry in a private
 * SharedPreferences file of their own.
 */
package com.doodlemobile.gamecenter.facebook;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook access token and its expiry between runs.
 */
public class SessionStore {

	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String KEY = "facebook-session";

	public static boolean save(Facebook session, Context context) {
		Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, session.getAccessToken());
		editor.putLong(EXPIRES, session.getAccessExpires());
		// Returns whether the write reached storage.
		return editor.commit();
	}

	public static boolean restore(Facebook session, Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// With nothing saved, the token is null and the expiry 0; the answer is then whatever the
		// session's own validity check gives for those values.
		session.setAccessToken(savedSession.getString(TOKEN, null));
		session.setAccessExpires(savedSession.getLong(EXPIRES, 0));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		// Removes every key in this file, token and expiry alike, then commits synchronously.
		editor.clear();
		editor.commit();
	}
}
