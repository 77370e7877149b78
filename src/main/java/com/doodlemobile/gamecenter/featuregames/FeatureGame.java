/*
 * One promoted game: its name, market uri, picture address and, once downloaded, the decoded
 * picture.
 */
package com.doodlemobile.gamecenter.featuregames;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * One promoted game of the feature list.
 */
public class FeatureGame {

	public String mGameName = null;
	public String mMarketUri = null;
	public String mImageUri = null;
	public Bitmap mImage = null;

	public FeatureGame(String name, String marketUri, String imageUri) {
		mGameName = name;
		mMarketUri = marketUri;
		mImageUri = imageUri;
	}

	/** The package name, the part of the market uri after '='. */
	public String getPackageName() {
		// Takes the text between the first '=' and any second one, so "a=b" gives "b"; a uri with
		// no '=' throws an index exception.
		return mMarketUri.split("=")[1];
	}

	public Intent getIntent() {
		// Opening this needs an app that handles the uri; callers catch the failure.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(mMarketUri));
	}
}
