/*
 * Holds one notice. gameID, moveNumber and playerColor stay null except for a draw offer, which
 * the five-argument constructor builds.
 */
package com.dalrano.chesslive;

//A notice the online game list shows once: declined, resigned, draw, or a draw offer to answer
class GameNotice {
	final int noticeID;
	final String opponentName;
	String gameID;
	String moveNumber;
	String playerColor;

	GameNotice(OnlinePlayerOptionActivity activity, int noticeID, String opponentName) {
		this.noticeID = noticeID;
		this.opponentName = opponentName;
	}

	//A draw offer in game gameID; moveNumber is the id the record gives with it (the opponent's)
	GameNotice(OnlinePlayerOptionActivity activity, String opponentName, String gameID, String moveNumber,
			String playerColor) {
		// Chains to the basic constructor with the activity's draw-offer id, then fills in the
		// fields needed to answer the offer.
		this(activity, activity.noticeDrawRequested, opponentName);
		this.gameID = gameID;
		this.moveNumber = moveNumber;
		this.playerColor = playerColor;
	}
}
