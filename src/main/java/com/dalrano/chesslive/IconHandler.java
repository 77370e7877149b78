/*
 * Any message, whatever its what, makes the activity redraw its icon; IconDownloadRunnable sends
 * 0.
 */
package com.dalrano.chesslive;

import android.os.Handler;
import android.os.Message;

//Shows the fetched icon on the main thread
class IconHandler extends Handler {
	private final OnlinePlayerOptionActivity activity;

	IconHandler(OnlinePlayerOptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.showIcon();
	}
}
