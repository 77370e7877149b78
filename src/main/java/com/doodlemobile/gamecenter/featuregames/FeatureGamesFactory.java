/*
 * Downloads the promoted-games list and each game's picture, then publishes them for every screen
 * that reads them. getGameList starts a background task that sends GameListAPI through
 * Client.connect and fetches the pictures one by one. Back on the UI thread, the task replaces the
 * static list and picks the after-game promotion into Resources. A failed download leaves the old
 * list and promotion untouched, and the optional callback runs either way, after publishing.
 */
package com.doodlemobile.gamecenter.featuregames;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.doodlemobile.gamecenter.api.APICode;
import com.doodlemobile.gamecenter.api.DResponse;
import com.doodlemobile.gamecenter.featurescreen.DownloadFeatureScreenInfoAPI;
import com.doodlemobile.gamecenter.fullscreen.FullScreenGame;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.doodlemobile.gamecenter.model.DataCenter;
import com.doodlemobile.gamecenter.net.Client;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * The promoted games: the feature server's list, with each game's picture, kept for the promote
 * dialog, the more-games screen and the after-game promotion.
 */
public class FeatureGamesFactory {

	private static final String TAG = "FeatureGamesFactory";

	/**
	 * The list is replaced whole rather than edited, so a caller holding an earlier returned list
	 * keeps the older one.
	 */
	private static List<FeatureGame> mGameList = new ArrayList<FeatureGame>();

	public static List<FeatureGame> getmGameList() {
		return mGameList;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and a missing active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** True when the package is not installed on this device. */
	public static boolean isPackageUnInstall(Context context, String packageName) {
		try {
			// Flag 0 asks only whether the package exists; the lookup throws when it is not
			// installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return false;
		} catch (NameNotFoundException e) {
			return true;
		}
	}

	public static void getGameList(Context context) {
		getGameList(context, null);
	}

	/** Downloads the list in the background; onDone, if any, runs on the UI thread afterwards. */
	public static void getGameList(Context context, Runnable onDone) {
		// The task keeps the application context, so the caller's activity is not held while it
		// runs.
		new GameListTask(context.getApplicationContext(), onDone).execute();
	}

	private static class GameListTask extends AsyncTask<Void, Void, List<FeatureGame>> {
		private final Context mContext;
		private final Runnable mOnDone;

		GameListTask(Context context, Runnable onDone) {
			mContext = context;
			mOnDone = onDone;
		}

		@Override
		protected List<FeatureGame> doInBackground(Void... params) {
			GameListAPI api = new GameListAPI(mContext);
			// Anything but SUCCESS ends the task with null, which onPostExecute treats as no
			// change.
			if (Client.connect(mContext, api) != APICode.SUCCESS) {
				Log.w(TAG, "feature list not available");
				return null;
			}
			for (FeatureGame game : api.games) {
				// Pictures are fetched one after another on this background thread. A failed one
				// leaves mImage null, and that game is still listed.
				byte[] image = DataCenter.requestFeatrueImage(game.mImageUri);
				if (image != null)
					game.mImage = BitmapFactory.decodeByteArray(image, 0, image.length);
			}
			return api.games;
		}

		@Override
		protected void onPostExecute(List<FeatureGame> games) {
			if (games != null) {
				// This runs on the UI thread, so readers on that thread never see a half-built
				// list.
				mGameList = games;
				// the after-game promotion: the first game with a picture that is not installed
				Resources.fullScreenGame = null;
				Resources.fullScreenImage_small = null;
				for (FeatureGame game : games) {
					if (game.mImage != null && isPackageUnInstall(mContext, game.getPackageName())) {
						Resources.fullScreenGame = new FullScreenGame(game.mMarketUri, game.mImageUri);
						Resources.fullScreenImage_small = game.mImage;
						break;
					}
				}
			}
			// The callback also runs on failure, so a screen waiting on it can redraw with its
			// current state.
			if (mOnDone != null)
				mOnDone.run();
		}
	}

	/** The feature screen's request, keeping every game of the answer. */
	static class GameListAPI extends DownloadFeatureScreenInfoAPI {
		final List<FeatureGame> games = new ArrayList<FeatureGame>();

		GameListAPI(Context context) {
			super(context, false);
		}

		@Override
		public boolean processResponse(DResponse response) {
			try {
				if (response.getCode() != APICode.SUCCESS)
					throw new IllegalStateException("code " + response.getCode());
				// msg holds a JSON array as text; each element's name, marketuri and featureuri
				// fields become one game.
				JSONArray array = (JSONArray) JSONValue.parse((String) response.get("msg"));
				for (Object o : array) {
					JSONObject game = (JSONObject) o;
					games.add(new FeatureGame((String) game.get("name"),
							(String) game.get("marketuri"), (String) game.get("featureuri")));
				}
			} catch (Exception e) {
				// A bad code, a field of the wrong type or malformed text all land here and mark
				// the request failed.
				errorCode = APICode.ERROR;
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}
}
