/*
 * A Runnable so that a clock tick can be posted; run only calls engine.updateRemainingTime.
 */
package com.dalrano.chesslive;

//ChessGame's clock tick: the controller reports the clocks again through setRemainingTime
class ClockRunnable implements Runnable {
	private final ChessGame game;

	ClockRunnable(ChessGame game) {
		this.game = game;
	}

	@Override
	public void run() {
		game.engine.updateRemainingTime();
	}
}
