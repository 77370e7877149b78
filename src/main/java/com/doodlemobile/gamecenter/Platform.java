/*
 * Gives the chess screens one handler on the main looper that turns their screen messages into
 * feature-screen actions, along with shared promotion settings. The handler is cached statically
 * and rebuilt when a different activity asks, so its messages always act on the latest caller. The
 * first-start message also starts the feature-list download that later fills the after-game
 * promotion.
 */
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.doodlemobile.gamecenter.featuregames.FeatureGamesFactory;
import com.doodlemobile.gamecenter.featurescreen.FeatureScreen;
import com.doodlemobile.gamecenter.fullscreen.Resources;

/**
 * What the chess screens ask of the platform: a handler for the main screen's messages, the
 * interstitial unit id and the count of after-game promotions shown.
 */
public class Platform {

	public static final int MSG_MAIN_MENU = 5;
	public static final int MSG_SUB_SCREEN = 6;
	public static final int MSG_FIRST_START = 9;

	public static String MY_AD_UNIT_ID = "chesslive-interstitial";

	public static int ShowFullScreenTimes = 0;

	private static PlatformHandler gHandler = null;

	public static Handler getHandler(Activity activity) {
		// The same activity reuses the cached handler; any other activity replaces it.
		if (gHandler == null || gHandler.mActivity != activity)
			gHandler = new PlatformHandler(activity);
		return gHandler;
	}

	public static boolean isFullScreenSmallShowing() {
		// False when no small overlay has ever been shown, since the field is then null.
		return Resources.fullScreen_small != null && Resources.fullScreen_small.isShowing();
	}

	private static class PlatformHandler extends Handler {
		final Activity mActivity;

		PlatformHandler(Activity activity) {
			// Binding to the main looper makes handleMessage run on the UI thread, whichever
			// thread sends the message.
			super(Looper.getMainLooper());
			mActivity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Any other what value is ignored.
			switch (msg.what) {
			case MSG_FIRST_START:
				// the feature list (after-game promotion) and the feature screen, shown while the menu is up
				FeatureGamesFactory.getGameList(mActivity);
				FeatureScreen.SetOnFeatureScreen(mActivity, 10, true);
				FeatureScreen.setActiveFromDelay();
				break;
			case MSG_MAIN_MENU:
				FeatureScreen.setActiveFromDelay();
				break;
			case MSG_SUB_SCREEN:
				// Leaving for a sub screen marks the feature screen inactive for this time, then
				// takes it down.
				FeatureScreen.setInactiveThisTime();
				FeatureScreen.removeFeatureScreen();
				break;
			}
		}
	}
}
