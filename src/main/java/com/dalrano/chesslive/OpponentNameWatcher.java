/*
 * Only inherits PlayerNameWatcher's 9-character limit and click sounds.
 */
package com.dalrano.chesslive;

//The opponent's name field
class OpponentNameWatcher extends PlayerNameWatcher {
	OpponentNameWatcher(OnePlayerOptionActivity activity) {
		super(activity);
	}
}
