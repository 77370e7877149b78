/*
 * Holds the market uri and picture address of the game that the small after-game overlay promotes.
 */
package com.doodlemobile.gamecenter.fullscreen;

/**
 * The game promoted by the small full-screen view after a game ends.
 */
public class FullScreenGame {

	public String mMarketUri = null;
	public String imageuri = null;

	public FullScreenGame(String marketUri, String imageUri) {
		mMarketUri = marketUri;
		imageuri = imageUri;
	}
}
