/*
 * Reuses PlayButtonListener with the ActivityRealTimeMain class name in this package.
 */
package com.dalrano.chesslive;

//New Game on the online game list opens the online lobby
class NewGameListener extends PlayButtonListener {
	NewGameListener(OnlinePlayerOptionActivity activity) {
		super(activity, "ActivityRealTimeMain");
	}
}
