/*
 * Passes the two-player activity and its loadingDialog to GameLoadTask's shared constructor.
 */
package com.dalrano.chesslive;

//The two-player setup's game loading, the same as the one-player one
class LoadGameTask extends GameLoadTask {
	LoadGameTask(TwoPlayerOptionActivity activity) {
		super(activity, activity.loadingDialog);
	}
}
