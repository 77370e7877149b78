/*
 * checkLevelStatus runs in the background and returns a game-center code. onPostExecute then
 * dismisses any progress dialog, clears loading, and shows one of three toasts.
 */
package com.dalrano.chesslive;

import android.os.AsyncTask;
import android.widget.Toast;

import com.doodlemobile.gamecenter.api.APICode;

//Submits the high score off the UI thread and tells the result as the main screen does
class StatsLoadTask extends AsyncTask<Void, Void, Integer> {
	private final StatisticsActivity activity;

	StatsLoadTask(StatisticsActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return activity.checkLevelStatus();
	}

	@Override
	protected void onPostExecute(Integer result) {
		// The null and isShowing checks cover a dialog that was never shown or is already closed.
		if (activity.progressDialog != null && activity.progressDialog.isShowing())
			activity.progressDialog.dismiss();
		activity.loading = false;
		if (result == APICode.SUCCESS) {
			Toast.makeText(activity.getBaseContext(), "Submit Score Success.", Toast.LENGTH_SHORT).show();
		} else if (!activity.connected) {
			Toast.makeText(activity.getBaseContext(), "Submit Score Failed(Not Available Network)",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity.getBaseContext(), "Submit Score Failed.", Toast.LENGTH_SHORT).show();
		}
	}
}
