/*
 * Reuses PlayButtonListener to start OptionsActivity by class name from the main menu.
 */
package com.dalrano.chesslive;

//Options opens the options screen
class OptionsButtonListener extends PlayButtonListener {
	OptionsButtonListener(MainActivity activity) {
		super(activity, "OptionsActivity");
	}
}
