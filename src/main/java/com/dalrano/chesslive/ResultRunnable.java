/*
 * A Runnable so the dialog can be shown from a posted task; run only calls showDialog(0).
 */
package com.dalrano.chesslive;

//A pawn reached the last rank: ChessGame asks which piece it becomes (dialog 0)
class ResultRunnable implements Runnable {
	private final ChessGame game;

	ResultRunnable(ChessGame game) {
		this.game = game;
	}

	@Override
	public void run() {
		game.showDialog(0);
	}
}
