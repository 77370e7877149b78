/*
 * The feature screen's chosen game: its market uri, picture address and a time, kept Serializable
 * so FeatureScreenPrefercence can save it.
 */
package com.doodlemobile.gamecenter.featurescreen;

import java.io.Serializable;

/**
 * The game shown by the feature screen, saved by FeatureScreenPrefercence.
 */
public class FeatureScreenGame implements Serializable {

	/**
	 * The fixed id lets saved copies still read back as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String mMarketUri = null;
	public String imageuri = null;
	public long mTime = 0;

	public FeatureScreenGame(String marketUri, String imageUri, long time) {
		mMarketUri = marketUri;
		imageuri = imageUri;
		mTime = time;
	}
}
