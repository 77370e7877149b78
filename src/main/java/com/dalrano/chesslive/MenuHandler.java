/*
 * A main-thread handler whose message codes choose the next splash step; any other what is
 * ignored.
 */
package com.dalrano.chesslive;

import android.os.Handler;
import android.os.Message;

//MainActivity's splash timer: 111 shows the feature screen, 222 the menu
class MenuHandler extends Handler {
	private final MainActivity activity;

	MenuHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 111:
			activity.showFeatureScreen();
			break;
		case 222:
			activity.showMenu();
			break;
		}
	}
}
