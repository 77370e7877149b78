/*
 * The background step waits for initialized, then fetches the games. onPostExecute runs on the UI
 * thread. It ends the loading state, then either reports a failure and closes, or parses and shows
 * the list and its notices, and finally replays one deferred reload.
 */
package com.dalrano.chesslive;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

//Loads the player's games from the server into responseData, then shows the list and its notices
class GameListLoadTask extends AsyncTask<Void, Void, Void> {
	private final OnlinePlayerOptionActivity activity;
	private final ProgressDialog dialog;

	GameListLoadTask(OnlinePlayerOptionActivity activity) {
		this.activity = activity;
		dialog = activity.loadingDialog;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Polls every 20 ms until GameListInitRunnable has reloaded the user info.
			while (!activity.initialized)
				Thread.sleep(20);
			activity.responseData = activity.app.connection.loadGames();
		} catch (InterruptedException e) {
			// An interrupt counts as a failed load and is handled by the null check below.
			activity.responseData = null;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		dialog.dismiss();
		activity.downloadDone = true;
		// Cleared before the early returns, so a later RELOAD is never deferred forever.
		activity.dialogShowing = false;
		if (activity.isFinishing())
			return;
		if (activity.responseData == null) {
			Toast.makeText(activity, "Download Data Error, Please try again.", Toast.LENGTH_SHORT).show();
			activity.closeActivity();
			return;
		}
		activity.parseGameList();
		// Checked again after parsing, in case parsing finished the activity.
		if (activity.isFinishing())
			return;
		activity.showGameList(0, 0);
		activity.showNotices();
		// A RELOAD that arrived during this load is sent now and starts a fresh load.
		if (activity.refreshPending) {
			activity.refreshPending = false;
			activity.uiHandler.sendEmptyMessage(GameListHandler.RELOAD);
		}
	}
}
