/*
 * Handles a dialog click by telling the connection that the draw in gameID is accepted, then
 * rebuilds dialog 0.
 */
package com.dalrano.chesslive;

import android.content.DialogInterface;

//YES to a draw offer: sends the accepted draw, then the "Draw!" dialog (made anew each time), which
//loads the list again
class AcceptDrawListener implements DialogInterface.OnClickListener {
	private final OnlinePlayerOptionActivity activity;
	private final String gameID;

	AcceptDrawListener(OnlinePlayerOptionActivity activity, String gameColor, String gameID, String moveNo) {
		this.activity = activity;
		this.gameID = gameID;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.app.connection.acceptDraw(gameID);
		// removeDialog drops the cached dialog, so showDialog runs onCreateDialog again instead of
		// reshowing the old one.
		activity.removeDialog(0);
		activity.showDialog(0);
	}
}
