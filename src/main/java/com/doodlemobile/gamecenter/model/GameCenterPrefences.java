/*
 * Static getters and setters over one private SharedPreferences file hold the player's id,
 * Facebook id, nickname, level, XP, score and game details, and the day the promote dialog last
 * showed. Every read and write goes through the static sPrefs that the constructor sets. Before
 * that, reads return null, or true for first open, and writes are dropped. Writes commit
 * synchronously on the calling thread.
 */
package com.doodlemobile.gamecenter.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * The player's game-center state, kept in SharedPreferences. The constructor (run by
 * DoodleMobileSettings.getInstance) opens the store; before that the getters give their defaults.
 */
public class GameCenterPrefences {
	private static final String PREFS_NAME = "gamecenter_prefences";
	private static SharedPreferences sPrefs = null;

	public GameCenterPrefences(Context context) {
		// A later construction replaces the store with the same file, so stored values carry over.
		sPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String getString(String key) {
		return sPrefs == null ? null : sPrefs.getString(key, null);
	}

	private static void putString(String key, String value) {
		if (sPrefs != null) {
			// A null value is handed to the editor, which removes the key, so the next read gives
			// null.
			sPrefs.edit().putString(key, value).commit();
		}
	}

	private static Long getLong(String key) {
		// contains is checked first so that a missing key reads as null rather than 0, while a
		// stored 0 still reads as 0.
		return sPrefs == null || !sPrefs.contains(key) ? null : sPrefs.getLong(key, 0);
	}

	private static void putLong(String key, Long value) {
		// Unlike putString, a null here leaves the old value in place.
		if (sPrefs != null && value != null) {
			sPrefs.edit().putLong(key, value).commit();
		}
	}

	public static String getUserID() {
		return getString("user-id");
	}

	public static void setUserID(String userId) {
		putString("user-id", userId);
	}

	public static String getFacebookID() {
		return getString("facebook-id");
	}

	public static void setFacebookID(String facebookId) {
		putString("facebook-id", facebookId);
	}

	public static String getNikename() {
		return getString("user-nickname");
	}

	public static void setNickname(String nickname) {
		putString("user-nickname", nickname);
	}

	public static boolean getIsFirstOpen() {
		// True when there is no store or no saved flag, so a fresh install counts as a first open.
		return sPrefs == null || sPrefs.getBoolean("is-first-open", true);
	}

	public static void setIsFirstOpen(boolean isFirstOpen) {
		if (sPrefs != null) {
			sPrefs.edit().putBoolean("is-first-open", isFirstOpen).commit();
		}
	}

	public static Long getLevel() {
		return getLong("level");
	}

	public static void setLevel(Long level) {
		putLong("level", level);
	}

	public static Long getXP() {
		return getLong("xp");
	}

	public static void setXP(Long xp) {
		putLong("xp", xp);
	}

	public static Long getNextXP() {
		return getLong("next-xp");
	}

	public static void setNextXP(Long nextXP) {
		putLong("next-xp", nextXP);
	}

	public static void setTotalXP(Long totalXP) {
		putLong("total-xp", totalXP);
	}

	public static String getGameName() {
		return getString("game-name");
	}

	public static void setGameName(String gameName) {
		putString("game-name", gameName);
	}

	public static void setCompanyName(String companyName) {
		putString("company-name", companyName);
	}

	public static String getImageuri() {
		return getString("imageuri");
	}

	public static void setImageuri(String imageuri) {
		putString("imageuri", imageuri);
	}

	public static String getMarketuri() {
		return getString("marketuri");
	}

	public static void setMarketuri(String marketuri) {
		putString("marketuri", marketuri);
	}

	public static void setFeatureFileName(String fileName) {
		putString("feature-filename", fileName);
	}

	// the score submitted this time
	public static Long getMeThisScore() {
		return getLong("me-this-score");
	}

	public static void setMeThisScore(Long score) {
		putLong("me-this-score", score);
	}

	/**
	 * False when the promote dialog was already shown on the day of now; with record, a true
	 * answer also marks today as shown.
	 */
	public static boolean shouldPopPromoteDialog(long now, boolean record) {
		Long last = getLong("promote-dialog-time");
		// Compares calendar days in local time, not 24-hour spans, so two times a minute apart
		// across midnight count as different days.
		if (last != null && dayOf(last) == dayOf(now)) {
			return false;
		}
		// Without record, the check can be asked repeatedly without using up today's showing.
		if (record) {
			putLong("promote-dialog-time", now);
		}
		return true;
	}

	private static long dayOf(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// Day of year never exceeds 366, so year times 1000 plus it is unique per day: day 45 of
		// year Y gives Y*1000+45, and day 1 of the next year gives (Y+1)*1000+1.
		return c.get(Calendar.YEAR) * 1000L + c.get(Calendar.DAY_OF_YEAR);
	}
}
