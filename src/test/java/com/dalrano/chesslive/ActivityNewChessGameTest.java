package com.dalrano.chesslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalrano.chesslive.gamelogic.Move;
import com.dalrano.chesslive.gamelogic.MoveGen;
import com.dalrano.chesslive.gamelogic.Position;
import com.dalrano.chesslive.gamelogic.TextIO;
import com.dalrano.chesslive.gamelogic.UndoInfo;
import com.dalrano.viewelement.SCsetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The local game screen: play, hints, undo, clocks, results and the move list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ActivityNewChessGameTest {
	private ActivityController<ActivityNewChessGame> ac;
	private ActivityNewChessGame act;
	private ChessBoard cb;

	/** From the main menu through the One Player or Two Player screen's Start button. */
	private void open(boolean onePlayer, Bundle saved) {
		ActivityNewChessMain main = Robolectric.buildActivity(ActivityNewChessMain.class).setup().get();
		ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
		java.util.HashMap<String, View> views = ReflectionHelpers.getField(main, "clicklist");
		views.get(onePlayer ? "mainoneplayer" : "maintwoplayer").performClick();
		views.get(onePlayer ? "onestart" : "twostart").performClick();
		cb = null;
		ac = Robolectric.buildActivity(ActivityNewChessGame.class, shadowOf(main).getNextStartedActivity());
		act = ac.get();
		if (saved == null)
			ac.setup();
		else
			ac.setup(saved);
		cb = (ChessBoard) act.findViewById(R.id.boardview);
		idle();
	}

	/** Plays moves in a two-player game, then opens a one-player game as white at level 1 from it. */
	private void restoreAsOnePlayer(String... moves) {
		open(false, null);
		play(moves);
		Bundle saved = new Bundle();
		ac.saveInstanceState(saved).pause().stop().destroy();
		SCsetting.setOnepieces(true);
		SCsetting.setOnelevel(1);
		open(true, saved);
	}

	/** Runs what is due and draws a frame of the board, as the screen would. */
	private void idle() {
		ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
		if (cb != null && cb.getWidth() > 0)
			cb.draw(new Canvas(Bitmap.createBitmap(cb.getWidth(), cb.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private void tap(String sq) {
		float w = cb.getWidth() / 8f;
		float x = (sq.charAt(0) - 'a' + 0.5f) * w, y = ('8' - sq.charAt(1) + 0.5f) * w;
		act.findViewById(R.id.chess_board).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		idle();
	}

	private void play(String... moves) {
		for (String m : moves) {
			tap(m.substring(0, 2));
			tap(m.substring(2, 4));
		}
	}

	private int piece(String sq) {
		return cb.pos.getPiece(Position.getSquare(sq.charAt(0) - 'a', sq.charAt(1) - '1'));
	}

	private void click(int id) {
		act.findViewById(id).performClick();
		idle();
	}

	private void waitFor(String what, java.util.concurrent.Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 400 && !cond.call(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertTrue(what, cond.call());
	}

	private static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void twoPlayersMoveCaptureEnPassantCastleAndPromote() throws Exception {
		open(false, null);
		tap("e2");
		assertEquals(12, cb.selectedSquare);
		int[] hints = (int[]) field(cb, "hints_sq");
		assertEquals("20 28 -1", hints[0] + " " + hints[1] + " " + hints[2]);
		tap("e4");
		play("d7d5", "e4d5", "c7c5", "d5c6");
		assertEquals(0, piece("c5"));
		assertEquals(6, piece("c6"));
		play("g8f6", "g1f3", "e7e6", "f1c4", "f8e7", "e1g1", "e8g8");
		assertEquals(3, piece("f1"));
		assertEquals(7, piece("g8"));
		play("c6b7", "d8c7", "b7a8");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		idle();
		assertEquals(5, piece("a8"));
	}

	@Test
	public void illegalMoveShowsAToast() {
		open(false, null);
		play("e2e5");
		assertEquals("Invalid move e2-e5", ShadowToast.getTextOfLatestToast());
		assertEquals(6, piece("e2"));
	}

	@Test
	public void computerOpensAsWhiteAndPlaysAHint() throws Exception {
		SCsetting.setOnepieces(false);
		SCsetting.setOnelevel(2);
		open(true, null);
		assertEquals("Android", ((TextView) act.findViewById(R.id.player1name)).getText().toString());
		waitFor("computer's first move", () -> !cb.pos.whiteMove);
		final long before = cb.pos.zobristHash();
		click(R.id.point_out_button);
		waitFor("hint and reply", () -> !cb.pos.whiteMove && cb.pos.zobristHash() != before);
		// a restart after a hint goes back to the user's mode: the computer opens, then waits
		click(R.id.restart_button);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final java.util.HashSet<Long> openings = new java.util.HashSet<Long>();
		Position start = TextIO.readFEN(TextIO.START_FEN);
		for (Move m : MoveGen.legalMoves(start)) {
			Position p = new Position(start);
			p.makeMove(m, new UndoInfo());
			openings.add(p.zobristHash());
		}
		waitFor("computer's first move again", () -> openings.contains(cb.pos.zobristHash()));
		final long opened = cb.pos.zobristHash();
		Thread.sleep(300);
		idle();
		assertEquals(opened, cb.pos.zobristHash());
	}

	@Test
	public void backAndRestartAskFirst() {
		open(false, null);
		play("e2e4");
		click(R.id.restart_button);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(6, piece("e2"));
		click(R.id.back_button);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(act.isFinishing());
	}

	@Test
	public void retreatAdvanceFlipAndStyle() {
		open(false, null);
		play("e2e4", "e7e5");
		click(R.id.retreat_button);
		assertEquals(12, piece("e7"));
		click(R.id.advance_button);
		assertEquals(12, piece("e5"));
		click(R.id.exchange_button);
		assertTrue(cb.flipped);
		boolean old = SCsetting.isOptionisoldpiece();
		click(R.id.oldstyle_button);
		assertEquals(!old, SCsetting.isOptionisoldpiece());
	}

	@Test
	public void moveListPanelOpensAndCloses() {
		open(false, null);
		play("e2e4", "e7e5", "g1f3");
		click(R.id.prompt_button);
		View panel = act.findViewById(R.id.pgnview);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("1. e4 e5 2. Nf3 *", ((TextView) act.findViewById(R.id.moveList)).getText().toString().trim());
		click(R.id.pgnquit);
		assertEquals(View.INVISIBLE, panel.getVisibility());
	}

	@Test
	public void clocksShowAndLossOnTimeIsRecorded() throws Exception {
		SCsetting.setOptionisinittime(true);
		SCsetting.setOptioninittime(5);
		SCsetting.setOnepieces(true);
		SCsetting.setOnelevel(3);
		open(true, null);
		assertEquals("5:00", ((TextView) act.findViewById(R.id.white_clock)).getText().toString());
		// what the controller reports when white's flag falls
		act.setRemainingTime(0, 300000, 1000);
		waitFor("result", () -> "Computer CheckMate!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("level3#0#0#1", RSA.decrypt(SCsetting.getsetting().getString("level3", "")));
	}

	@Test
	public void mateWinsScoresOnceAndAsksForARating() throws Exception {
		restoreAsOnePlayer("e2e4", "e7e5", "f1c4", "b8c6", "d1h5", "g8f6");
		play("h5f7");
		waitFor("win", () -> "You Win".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("level1#1#0#0", RSA.decrypt(SCsetting.getsetting().getString("level1", "")));
		assertEquals(1, SCsetting.highscore);
		assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
		// a restarted game scores its own result once: here black's flag falls
		click(R.id.restart_button);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ShadowToast.reset();
		act.setRemainingTime(300000, 0, 1000);
		waitFor("second win", () -> "You Win".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("level1#2#0#0", RSA.decrypt(SCsetting.getsetting().getString("level1", "")));
		assertEquals(2, SCsetting.highscore);
	}

	@Test
	public void stalemateIsADraw() throws Exception {
		restoreAsOnePlayer("e2e3", "a7a5", "d1h5", "a8a6", "h5a5", "h7h5", "h2h4", "a6h6", "a5c7", "f7f6", "c7d7", "e8f7",
				"d7b7", "d8d3", "b7b8", "d3h7", "b8c8", "f7g6");
		play("c8e6");
		waitFor("draw", () -> "Draw Game!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("level1#0#1#0", RSA.decrypt(SCsetting.getsetting().getString("level1", "")));
	}

	@Test
	public void gameSurvivesRecreation() {
		open(false, null);
		play("e2e4");
		ac.recreate();
		act = ac.get();
		cb = (ChessBoard) act.findViewById(R.id.boardview);
		assertEquals(6, piece("e4"));
		assertEquals("Black's move", ((TextView) act.findViewById(R.id.status)).getText().toString());
	}
}
