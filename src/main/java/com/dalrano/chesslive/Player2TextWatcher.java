/*
 * Identical to Player1TextWatcher; it only inherits PlayerNameWatcher's behaviour.
 */
package com.dalrano.chesslive;

//The second player's name field
class Player2TextWatcher extends PlayerNameWatcher {
	Player2TextWatcher(TwoPlayerOptionActivity activity) {
		super(activity);
	}
}
