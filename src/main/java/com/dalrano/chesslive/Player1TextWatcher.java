/*
 * Adds nothing to PlayerNameWatcher: the same 9-character limit and sounds.
 */
package com.dalrano.chesslive;

//The first player's name field
class Player1TextWatcher extends PlayerNameWatcher {
	Player1TextWatcher(TwoPlayerOptionActivity activity) {
		super(activity);
	}
}
