/*
 * Robolectric tests for the older one-player, two-player and options screens. Each screen is
 * built, its defaults are read from button backgrounds and name fields, choices are made by clicks
 * or typing, and the screen is left by the back key or its back button. A new build must then show
 * those choices again, read back from the "Chess_settings" preferences. The start and OK paths
 * show a loading dialog while a GameLoadTask runs, and opensChessGame waits for that task before
 * checking that ChessGame was started.
 */
package com.dalrano.chesslive;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

//The one-player, two-player and options screens of the older menu
@RunWith(RobolectricTestRunner.class)
public class OldSetupTest {
	static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	static int bg(Activity a, int view) {
		// getCreatedFromResId gives the drawable resource a background was loaded from, so a
		// selected button's "checked" art can be told from the plain art.
		return shadowOf(a.findViewById(view).getBackground()).getCreatedFromResId();
	}

	static void type(Activity a, int field, String text) {
		((EditText) a.findViewById(field)).setText(text);
	}

	static String text(Activity a, int field) {
		return ((EditText) a.findViewById(field)).getText().toString();
	}

	static SharedPreferences prefs(Activity a) {
		// Assertions read saved choices from this preferences file in private mode.
		return a.getSharedPreferences("Chess_settings", Context.MODE_PRIVATE);
	}

	static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	// the load task has made the engine; its result opens ChessGame
	static void opensChessGame(Activity a, GameLoadTask task) throws Exception {
		// get blocks until the task has a result. Idling the main looper then runs the result's
		// handling on the main thread, which starts ChessGame, before the started activity is
		// read.
		task.get();
		ShadowLooper.idleMainLooper();
		assertNotNull(ComputerAI.computer);
		assertEquals(".ChessGame", shadowOf(a).getNextStartedActivity().getComponent().getShortClassName());
	}

	@Test
	public void onePlayerDefaultsThenChoicesKeptByBack() {
		OnePlayerOptionActivity one = start(OnePlayerOptionActivity.class);
		assertEquals("Player", text(one, R.id.playerNameField));
		assertEquals("Android", text(one, R.id.opponentNameField));
		// By default level 1 and the white pieces are selected.
		assertEquals(R.drawable.checked, bg(one, R.id.level1Button));
		assertEquals(R.drawable.whitepieceschecked, bg(one, R.id.pieces1Button));
		type(one, R.id.playerNameField, "Anna");
		type(one, R.id.opponentNameField, "Deep");
		one.findViewById(R.id.level5Button).performClick();
		one.findViewById(R.id.pieces2Button).performClick();
		// The back key is what saves the choices here, so PIECES reads 2 after choosing pieces2.
		back(one);
		assertEquals(2, prefs(one).getInt("PIECES", 0));
		// A fresh build must restore everything: level 5 with its checked art, level 1 back to
		// plain, and black pieces selected.
		one = start(OnePlayerOptionActivity.class);
		assertEquals("Anna", text(one, R.id.playerNameField));
		assertEquals("Deep", text(one, R.id.opponentNameField));
		assertEquals(R.drawable.checked5, bg(one, R.id.level5Button));
		assertEquals(R.drawable.level1, bg(one, R.id.level1Button));
		assertEquals(R.drawable.blackpieceschecked, bg(one, R.id.pieces2Button));
	}

	@Test
	public void onePlayerStartSavesAndOpensChessGame() throws Exception {
		OnePlayerOptionActivity one = start(OnePlayerOptionActivity.class);
		one.findViewById(R.id.level3Button).performClick();
		one.findViewById(R.id.startButton).performClick();
		// Start saves the level and PLAYERNUM 1 before the load begins; the two-player screen
		// saves 2 instead.
		assertEquals(3, prefs(one).getInt("LEVEL", 0));
		assertEquals(1, prefs(one).getInt("PLAYERNUM", 0));
		// The loading dialog is already up before the task finishes, and opensChessGame must close
		// it.
		assertTrue(one.loadingDialog.isShowing());
		assertEquals("Loading...", shadowOf(one.loadingDialog).getMessage());
		opensChessGame(one, one.loadTask);
		assertFalse(one.loadingDialog.isShowing());
	}

	@Test
	public void onePlayerBackgroundTapHidesKeyboard() {
		OnePlayerOptionActivity one = start(OnePlayerOptionActivity.class);
		InputMethodManager imm = (InputMethodManager) one.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(one.playerNameField, 0);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		// A tap on the screen's background layout hides the soft keyboard opened on the name
		// field.
		one.findViewById(R.id.onePlayerRelativeLayout).performClick();
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void nameFieldsKeepNineCharacters() {
		OnePlayerOptionActivity one = start(OnePlayerOptionActivity.class);
		// Text set through setText is cut to nine characters: "Grandmaster X" (13 characters)
		// keeps "Grandmast", and "0123456789" (10) keeps "012345678".
		type(one, R.id.opponentNameField, "Grandmaster X");
		assertEquals("Grandmast", text(one, R.id.opponentNameField));
		TwoPlayerOptionActivity two = start(TwoPlayerOptionActivity.class);
		type(two, R.id.player2name, "0123456789");
		assertEquals("012345678", text(two, R.id.player2name));
	}

	@Test
	public void twoPlayerDefaultsThenChoicesKeptByBackButton() {
		TwoPlayerOptionActivity two = start(TwoPlayerOptionActivity.class);
		assertEquals("Player1", text(two, R.id.player1name));
		assertEquals("Player2", text(two, R.id.player2name));
		// By default setwp1c1 shows the white checked art and setp1c1 the black checked art.
		assertEquals(R.drawable.whitepieceschecked, bg(two, R.id.setwp1c1));
		assertEquals(R.drawable.blackpieceschecked, bg(two, R.id.setp1c1));
		type(two, R.id.player1name, "Bob");
		two.findViewById(R.id.setbbp1c1).performClick();
		// Unlike the one-player test, this one leaves through player_backbutton, and that path
		// must also save, with PLAYERNUM 2.
		two.findViewById(R.id.player_backbutton).performClick();
		assertTrue(two.isFinishing());
		assertEquals(2, prefs(two).getInt("PLAYERNUM", 0));
		two = start(TwoPlayerOptionActivity.class);
		assertEquals("Bob", text(two, R.id.player1name));
		// After choosing setbbp1c1, the restored screen shows setbp1c1 as black checked, setbbp1c1
		// as white checked and setwp1c1 as plain white.
		assertEquals(R.drawable.blackpieceschecked, bg(two, R.id.setbp1c1));
		assertEquals(R.drawable.whitepieceschecked, bg(two, R.id.setbbp1c1));
		assertEquals(R.drawable.whitepieces, bg(two, R.id.setwp1c1));
	}

	@Test
	public void twoPlayerOkSavesAndOpensChessGame() throws Exception {
		TwoPlayerOptionActivity two = start(TwoPlayerOptionActivity.class);
		type(two, R.id.player2name, "Carl");
		two.findViewById(R.id.ok_button).performClick();
		// OK writes PLAYER2 before the loading dialog and task start.
		assertEquals("Carl", prefs(two).getString("PLAYER2", null));
		assertTrue(two.loadingDialog.isShowing());
		opensChessGame(two, two.loadTask);
		assertFalse(two.loadingDialog.isShowing());
	}

	@Test
	public void optionsDefaultsTogglesAndSaving() {
		OptionsActivity options = start(OptionsActivity.class);
		assertEquals(R.drawable.toggle_onchecked, bg(options, R.id.soundon));
		assertEquals(R.drawable.toggle_offchecked, bg(options, R.id.rotateoff));
		// The timer choices stay invisible until the timer is switched on, and switching it on
		// preselects 5.
		assertEquals(View.INVISIBLE, options.findViewById(R.id.timerLayout).getVisibility());
		options.findViewById(R.id.soundoff).performClick();
		options.findViewById(R.id.rotateon).performClick();
		options.findViewById(R.id.timeron).performClick();
		assertEquals(View.VISIBLE, options.findViewById(R.id.timerLayout).getVisibility());
		assertEquals(R.drawable.time5checked, bg(options, R.id.time5));
		options.findViewById(R.id.time30).performClick();
		options.findViewById(R.id.backbutton).performClick();
		assertTrue(options.isFinishing());
		options = start(OptionsActivity.class);
		assertEquals(R.drawable.toggle_offchecked, bg(options, R.id.soundoff));
		assertEquals(R.drawable.toggle_onchecked, bg(options, R.id.rotateon));
		// The restored screen keeps 30 as the chosen time, with 5 back to plain.
		assertEquals(R.drawable.time30checked, bg(options, R.id.time30));
		assertEquals(R.drawable.time5, bg(options, R.id.time5));
		options.findViewById(R.id.timeroff).performClick();
		assertEquals(View.INVISIBLE, options.findViewById(R.id.timerLayout).getVisibility());
		back(options);
		// The default of true makes the false a value the screen actually wrote. INITTIME stays 30
		// while the timer is off.
		assertFalse(prefs(options).getBoolean("TIME", true));
		assertEquals(30, prefs(options).getInt("INITTIME", 0));
	}
}
