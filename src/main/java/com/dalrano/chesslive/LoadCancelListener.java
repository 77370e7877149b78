/*
 * Backing out of the progress dialog leaves the list screen through closeActivity, even while
 * GameListLoadTask is still running.
 */
package com.dalrano.chesslive;

import android.content.DialogInterface;

//Cancelling "Loading..." closes the online game list
class LoadCancelListener implements DialogInterface.OnCancelListener {
	private final OnlinePlayerOptionActivity activity;

	LoadCancelListener(OnlinePlayerOptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.closeActivity();
	}
}
