/*
 * Passes touches on the board image to ChessGame.handleBoardTouch after shifting them into board
 * coordinates.
 */
package com.dalrano.chesslive;

import android.view.MotionEvent;
import android.view.View;

//Touches on ChessGame's board image, moved up by the board's top edge to the board view's squares
class BoardTouchListener implements View.OnTouchListener {
	private final ChessGame game;

	BoardTouchListener(ChessGame game) {
		this.game = game;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Shifts y by minus boardUpEdge: a touch at y 300 with boardUpEdge 100 reaches the board
		// as y 200.
		event.offsetLocation(0, (float) -game.boardUpEdge);
		ChessGame.handleBoardTouch(game, event);
		return false;
	}
}
