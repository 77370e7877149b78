/*
 * Passes TwoPlayerOptionActivity's saveSettings and startLoading to StartButtonListener.
 */
package com.dalrano.chesslive;

//OK on the two-player setup: saves the names and pieces, then loads the game
class StartClickListener extends StartButtonListener {
	StartClickListener(TwoPlayerOptionActivity activity) {
		super(activity::saveSettings, activity::startLoading);
	}
}
