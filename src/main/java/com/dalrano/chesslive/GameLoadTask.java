/*
 * Runs ComputerAI.set on a background thread, then on the UI thread dismisses the dialog and
 * starts ChessGame by its explicit class name.
 */
package com.dalrano.chesslive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

//Makes the engine ready off the UI thread, then opens ChessGame with the settings just saved
class GameLoadTask extends AsyncTask<Void, Void, Void> {
	private final Activity activity;
	private final ProgressDialog dialog;

	GameLoadTask(OnePlayerOptionActivity activity) {
		this(activity, activity.loadingDialog);
	}

	/**
	 * Shared constructor: each setup screen passes itself and its own loading dialog.
	 */
	GameLoadTask(Activity activity, ProgressDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	protected Void doInBackground(Void... params) {
		ComputerAI.set();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		//onPause may have closed it already
		if (dialog.isShowing())
			dialog.dismiss();
		Intent intent = new Intent();
		// An explicit package and class name, so no intent filter is needed to reach ChessGame.
		intent.setClassName("com.dalrano.chesslive", "com.dalrano.chesslive.ChessGame");
		activity.startActivity(intent);
	}
}
