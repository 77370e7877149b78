/*
 * Reuses PlayButtonListener to start OnlinePlayerOptionActivity by class name.
 */
package com.dalrano.chesslive;

//Play Online opens the online game list
class OnlineButtonListener extends PlayButtonListener {
	OnlineButtonListener(MainActivity activity) {
		super(activity, "OnlinePlayerOptionActivity");
	}
}
