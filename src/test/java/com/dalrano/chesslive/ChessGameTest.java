package com.dalrano.chesslive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalrano.chesslive.gamelogic.Piece;
import com.dalrano.chesslive.sound.SoundPlayer;
import com.dalrano.chesslive.gamelogic.Position;
import com.dalrano.chesslive.gamelogic.TextIO;
import com.dalrano.server.GameCenterServer;
import com.doodlemobile.gamecenter.model.GameCenterPrefences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

//The older game screen as the one- and two-player setup screens open it
@RunWith(RobolectricTestRunner.class)
//instrumented, so that the clocks and the board's animation run on the looper's time
@Config(qualifiers = "w480dp-h800dp-mdpi", instrumentedPackages = "com.dalrano.chesslive")
public class ChessGameTest {
	private ActivityController<ChessGame> ctl;
	private ChessGame game;

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Chess_settings", 0);
	}

	//the computer's thread and the board's frames (the host draws no window by itself)
	private void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400 && !done.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(25, TimeUnit.MILLISECONDS);
			if (game != null)
				game.board.draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		}
		assertTrue(done.call());
	}

	//the option screen's start button, its loading task, then ChessGame from the intent it started
	private void start(Activity setup, int button) throws Exception {
		setup.findViewById(button).performClick();
		waitFor(() -> shadowOf(setup).peekNextStartedActivity() != null);
		open(shadowOf(setup).getNextStartedActivity(), null);
	}

	private void open(Intent intent, Bundle state) {
		ctl = Robolectric.buildActivity(ChessGame.class, intent);
		ctl = state == null ? ctl.setup() : ctl.setup(state);
		game = ctl.get();
	}

	//a two-player game with these moves, kept as onSaveInstanceState keeps it
	private Bundle played(String... moves) throws Exception {
		prefs().edit().putInt("PLAYERNUM", 2).commit();
		open(new Intent(), null);
		play(moves);
		Bundle state = new Bundle();
		ctl.saveInstanceState(state).pause().stop().destroy();
		return state;
	}

	private void tap(int sq) {
		int x = Position.getX(sq), y = Position.getY(sq);
		if (game.board.flipped) {
			x = 7 - x;
			y = 7 - y;
		}
		MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (float) ((x + 0.5) * game.board.square_width),
				(float) ((7.5 - y) * game.board.square_height + game.boardUpEdge), 0);
		game.backgroundImage.dispatchTouchEvent(e);
	}

	private void play(String... moves) {
		for (String m : moves) {
			tap(TextIO.UCIstringToMove(m).from);
			tap(TextIO.UCIstringToMove(m).to);
		}
	}

	private int piece(String sq) {
		return game.board.pos.getPiece(TextIO.UCIstringToMove(sq + sq).from);
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		game.findViewById(id).performClick();
	}

	private void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void onePlayerGameAgainstTheComputerAsBlack() throws Exception {
		OnePlayerOptionActivity setup = Robolectric.buildActivity(OnePlayerOptionActivity.class).setup().get();
		setup.findViewById(R.id.level2Button).performClick();
		setup.findViewById(R.id.pieces2Button).performClick();
		start(setup, R.id.startButton);
		assertEquals("Android", text(R.id.white_player));
		assertEquals("Player", text(R.id.black_player));
		// the computer opens
		waitFor(() -> !game.board.pos.whiteMove);
		assertEquals("Black's move", text(R.id.message_text));
		play("e7e5");
		assertEquals(0, piece("e7"));
		waitFor(() -> !game.board.pos.whiteMove);
		assertEquals(View.GONE, game.findViewById(R.id.white_time).getVisibility());
	}

	@Test
	public void twoPlayerGameHumansMoveBothSides() throws Exception {
		TwoPlayerOptionActivity setup = Robolectric.buildActivity(TwoPlayerOptionActivity.class).setup().get();
		setup.findViewById(R.id.setbp1c1).performClick();
		start(setup, R.id.ok_button);
		assertEquals("Player2", text(R.id.white_player));
		assertEquals("Player1", text(R.id.black_player));
		play("e2e4", "e7e5", "g1f3");
		assertEquals("Black's move", text(R.id.message_text));
		assertEquals(Piece.WKNIGHT, piece("f3"));
	}

	@Test
	public void onlyLegalMovesWithTheInvalidMoveMessage() throws Exception {
		prefs().edit().putInt("PLAYERNUM", 2).commit();
		open(new Intent(), null);
		play("e2e5");
		assertEquals("Invalid move e2-e5", ShadowToast.getTextOfLatestToast());
		assertEquals("White's move", text(R.id.message_text));
		play("e2e4");
		assertEquals(0, piece("e2"));
	}

	@Test
	public void promotionThroughTheDialog() throws Exception {
		open(new Intent(), played("h2h4", "g7g5", "h4g5", "h7h6", "g5h6", "f8g7", "h6g7", "b8c6"));
		play("g7h8");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(Piece.WROOK, piece("h8"));
		assertEquals("Black's move", text(R.id.message_text));
	}

	@Test
	public void clocksRunAndTheFlagFalls() throws Exception {
		prefs().edit().putInt("PLAYERNUM", 1).putInt("PIECES", 1).putInt("LEVEL", 4).putBoolean("TIME", true).putInt("INITTIME", 5).commit();
		open(new Intent(), null);
		assertEquals("5:00", text(R.id.white_time));
		shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
		assertEquals("3:59", text(R.id.white_time));
		assertEquals("5:00", text(R.id.black_time));
		shadowOf(Looper.getMainLooper()).idleFor(240, TimeUnit.SECONDS);
		assertEquals("0:00", text(R.id.white_time));
		assertEquals("Game over, white lost on time!", text(R.id.message_text));
		assertEquals("Computer CheckMate!", ShadowToast.getTextOfLatestToast());
		assertEquals("level4#0#0#1", RSA.decrypt(prefs().getString("level4", null)));
	}

	private void onePlayerWhite(Bundle state) {
		prefs().edit().putInt("PLAYERNUM", 1).putInt("PIECES", 1).putInt("LEVEL", 3).commit();
		open(new Intent(), state);
	}

	@Test
	public void mateAndStalemateCountForTheLevelAndTheHighScore() throws Exception {
		onePlayerWhite(played("e2e4", "e7e5", "f1c4", "b8c6", "d1h5", "g8f6"));
		play("h5f7");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("You gain 10 points for winning a level 3 computer.\nYour total Score is 10 points.", ShadowToast.getTextOfLatestToast());
		assertEquals("level3#1#0#0", RSA.decrypt(prefs().getString("level3", null)));
		assertEquals("10", RSA.decrypt(prefs().getString("HIGHSCORE", null)));
		// the older statistics screen submits the total that the game stored
		GameCenterServer server = new GameCenterServer(0);
		String url = System.getProperty("gamecenter.url");
		System.setProperty("gamecenter.url", "http://127.0.0.1:" + server.getPort() + GameCenterServer.PATH);
		new GameCenterPrefences(RuntimeEnvironment.getApplication());
		try {
			assertEquals("Submit Score Success.", OldStatisticsTest.submit(Robolectric.buildActivity(StatisticsActivity.class).setup().get()));
			assertEquals(10L, (long) GameCenterPrefences.getMeThisScore());
		} finally {
			server.stop();
			System.setProperty("gamecenter.url", url);
		}
		onePlayerWhite(played("e2e3", "a7a5", "d1h5", "a8a6", "h5a5", "h7h5", "h2h4", "a6h6", "a5c7", "f7f6",
				"c7d7", "e8f7", "d7b7", "d8d3", "b7b8", "d3h7", "b8c8", "f7g6"));
		play("c8e6");
		assertEquals("Game over, draw by stalemate!", text(R.id.message_text));
		waitFor(() -> "Draw Game!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("level3#1#1#0", RSA.decrypt(prefs().getString("level3", null)));
	}

	@Test
	public void newGameAsksFirst() throws Exception {
		open(new Intent(), played("e2e4"));
		click(R.id.quick_new_game);
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, piece("e2"));
		click(R.id.quick_new_game);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(TextIO.readFEN(TextIO.START_FEN), game.board.pos);
		assertEquals("White's move", text(R.id.message_text));
	}

	@Test
	public void backAsksBeforeExiting() throws Exception {
		open(new Intent(), null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
		game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void hintPlaysOneMoveForTheSideToMove() throws Exception {
		open(new Intent(), played());
		click(R.id.hint_button);
		waitFor(() -> !game.board.pos.whiteMove);
		// black is the humans' again
		assertTrue(game.engine.humansTurn());
	}

	@Test
	public void undoGoesBackToTheHumansTurn() throws Exception {
		onePlayerWhite(null);
		play("e2e4");
		waitFor(() -> game.board.pos.whiteMove);
		click(R.id.undo_button);
		assertEquals(TextIO.readFEN(TextIO.START_FEN), game.board.pos);
	}

	@Test
	public void flipTurnsTheBoard() throws Exception {
		open(new Intent(), played());
		click(R.id.flip_button);
		assertTrue(game.board.flipped);
		play("e2e4");
		assertEquals(0, piece("e2"));
	}

	@Test
	public void moveLogPanelOpensAndCloses() throws Exception {
		open(new Intent(), played("e2e4"));
		click(R.id.menu_button);
		assertEquals(View.VISIBLE, game.findViewById(R.id.menu_panel).getVisibility());
		assertTrue(text(R.id.log_view_text).startsWith("1. e4"));
		assertFalse(game.backgroundImage.isEnabled());
		click(R.id.back_button);
		assertEquals(View.INVISIBLE, game.findViewById(R.id.menu_panel).getVisibility());
		assertTrue(game.backgroundImage.isEnabled());
	}

	@Test
	public void optionsOpensTheOptionsScreen() throws Exception {
		ReflectionHelpers.setStaticField(mysoundpool.class, "loaded", false);
		open(new Intent(), null);
		click(R.id.options_button);
		Intent options = shadowOf(game).getNextStartedActivity();
		assertEquals(".OptionsActivity", options.getComponent().getShortClassName());
		// its sound off holds in the next game, also after the app's first sound is loaded
		OptionsActivity screen = Robolectric.buildActivity(OptionsActivity.class, options).setup().get();
		screen.findViewById(R.id.soundoff).performClick();
		screen.findViewById(R.id.backbutton).performClick();
		prefs().edit().putInt("PLAYERNUM", 2).commit();
		open(new Intent(), null);
		play("e2e4");
		waitFor(() -> ReflectionHelpers.getStaticField(mysoundpool.class, "loaded"));
		assertTrue((Boolean) ReflectionHelpers.getStaticField(SoundPlayer.class, "muted"));
	}

	@Test
	public void saveKeepsTheGameInThePreferences() throws Exception {
		Bundle state = played("e2e4");
		open(new Intent(), state);
		click(R.id.save_button);
		assertArrayEquals(state.getByteArray("gameState"), Base64.decode(prefs().getString("gameState", ""), 0));
	}

	@Test
	public void gameKeptWhenRecreated() throws Exception {
		prefs().edit().putInt("PLAYERNUM", 2).commit();
		open(new Intent(), null);
		play("e2e4");
		game = ctl.recreate().get();
		assertEquals(0, piece("e2"));
		assertEquals("Black's move", text(R.id.message_text));
	}
}
