/*
 * Supplies OptionsActivity.saveSettings as the save step that PlayerBackListener runs before
 * finishing.
 */
package com.dalrano.chesslive;

//Back on the options screen saves, as the Back key does, and closes it
class OptionsBackListener extends PlayerBackListener {
	OptionsBackListener(OptionsActivity activity) {
		super(activity, activity::saveSettings);
	}
}
