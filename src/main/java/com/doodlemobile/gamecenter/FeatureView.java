/*
 * A vertical view showing the picture and name of one promoted game, picked by nextGame from
 * FeatureGamesFactory's list. nextGame searches the list in a circle, starting after the last
 * shown index, and takes the first game whose package is not installed. The constructor makes the
 * first pick. Later picks come from mRefresh, which is posted when the view is attached, reposts
 * itself each time it runs, and is removed on detach.
 */
package com.doodlemobile.gamecenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.doodlemobile.gamecenter.featuregames.FeatureGame;
import com.doodlemobile.gamecenter.featuregames.FeatureGamesFactory;

import java.util.List;

/**
 * Shows one promoted game that is not installed, picture and name, and moves on to the next
 * one every refresh time.
 */
public class FeatureView extends LinearLayout {

	/**
	 * Shared by every FeatureView and read each time mRefresh is posted, so a change applies from
	 * the next wait.
	 */
	private static int gRefreshTime = 30;

	public String mLocation = "FeatureView";

	private FeatureGame mGame = null;
	private int mIndex = -1;
	private ImageView mImage;
	private TextView mName;

	private final Runnable mRefresh = new Runnable() {
		public void run() {
			nextGame();
			// Multiplying by 1000L makes the delay a long, so large second counts do not overflow
			// int.
			postDelayed(this, gRefreshTime * 1000L);
		}
	};

	public FeatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		mImage = new ImageView(context);
		mImage.setAdjustViewBounds(true);
		// 200 density-independent pixels converted to screen pixels.
		mImage.setMaxHeight((int) (200 * context.getResources().getDisplayMetrics().density));
		addView(mImage);
		mName = new TextView(context);
		mName.setTextColor(Color.WHITE);
		mName.setTextSize(20);
		mName.setGravity(Gravity.CENTER);
		addView(mName);
		nextGame();
	}

	/** Seconds between two games. */
	public static void setRefreshTime(int seconds) {
		gRefreshTime = seconds;
	}

	public FeatureGame getFeatureGame() {
		return mGame;
	}

	public Intent getIntent() {
		return mGame == null ? null : mGame.getIntent();
	}

	private void nextGame() {
		List<FeatureGame> games = FeatureGamesFactory.getmGameList();
		mGame = null;
		// Tries each game at most once, starting after mIndex: with 3 games and mIndex 1 it checks
		// 2, 0, then 1. The first run starts at 0, because mIndex begins at -1.
		for (int i = 1; i <= games.size() && mGame == null; i++) {
			FeatureGame g = games.get((mIndex + i) % games.size());
			if (FeatureGamesFactory.isPackageUnInstall(getContext(), g.getPackageName())) {
				mIndex = (mIndex + i) % games.size();
				mGame = g;
			}
		}
		// If no game qualifies, or the list is empty, mGame is null and the view keeps its
		// previous picture and name.
		if (mGame != null) {
			mImage.setImageBitmap(mGame.mImage);
			mName.setText(mGame.mGameName);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(mRefresh, gRefreshTime * 1000L);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the callback stops the reposting loop while the view is detached.
		removeCallbacks(mRefresh);
		super.onDetachedFromWindow();
	}
}
