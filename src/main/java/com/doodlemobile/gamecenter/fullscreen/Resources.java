/*
 * Static state shared between the feature-list download, the overlays and the screens. It holds
 * the promoted game and its picture, the last small overlay, and listeners told when an overlay
 * closes. Every field starts null; Platform and the overlay check for null before using them.
 */
package com.doodlemobile.gamecenter.fullscreen;

import android.graphics.Bitmap;

/**
 * What the screens share about the full-screen promotions. The promoted game and its picture
 * come from the feature list (FeatureGamesFactory); both stay null while there is none.
 */
public class Resources {

	public interface AdmobFullCloseListener {
		public void onAdmobFullClosed();
	}

	public interface FullScreenCloseListener {
		public void onFullSCreenClosed();
	}

	/** The large overlay; this app builds none, so it stays null. */
	public static FullScreenLayoutSmall fullScreen = null;
	/** The small overlay last shown. */
	public static FullScreenLayoutSmall fullScreen_small = null;

	/**
	 * FeatureGamesFactory sets this together with fullScreenImage_small, both or neither.
	 */
	public static FullScreenGame fullScreenGame = null;
	public static Bitmap fullScreenImage_small = null;

	public static AdmobFullCloseListener admobFullCloseListener = null;
	/**
	 * FullScreenLayoutSmall calls this each time it closes.
	 */
	public static FullScreenCloseListener fullScreenCloseListener = null;
}
