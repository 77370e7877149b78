/*
 * Drives the online game screen end to end against a running game server. The lobby accepts an
 * invitation from a scripted opponent, Bobby, and the game activity is built from the intent the
 * lobby started. Each test then exchanges semicolon-separated commands with that opponent and
 * checks views, dialogs and the scores the server stores. paired() and playing() are layered
 * setups, playing() calling paired(), and they fill the bob and game fields that every test uses
 * afterwards. Results that arrive asynchronously are awaited with pump conditions rather than
 * fixed waits.
 */
package com.dalrano.chesslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrano.Connect.Connect;
import com.dalrano.chesslive.gamelogic.Position;
import com.dalrano.server.GameServer;
import com.dalrano.viewelement.SCsetting;
import com.doodlemobile.gamecenter.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class OnlineGameTest extends Online {
	/**
	 * The scripted opponent's connection; paired() sets it, and it is null before that.
	 */
	Wire bob;
	/**
	 * The game activity under test; recreatedScreenRebuildsTheGame replaces it with a second
	 * instance built from the same intent.
	 */
	ActivityRealTimeGame game;

	/** Bob invites, the lobby accepts: the game screen with Bobby as the opponent. */
	void paired() throws Exception {
		ActivityRealTimeMain lobby = lobby();
		bob = new Wire(server, "bob", "Bobby");
		// The invitation names the app's player id as opid, so the server routes it to the lobby,
		// which shows it as a dialog.
		bob.send("invite;opid=" + me + ";pid=bob;username=Bobby;winscore=4;drawscore=0;lostscore=1");
		click(dialog("username: Bobby"), YES);
		// The game screen is built from the intent the lobby started when YES was clicked, so it
		// carries the extras the lobby put in.
		game = Robolectric.buildActivity(ActivityRealTimeGame.class, shadowOf(lobby).getNextStartedActivity()).setup().get();
		// Waiting for gennewgame shows the game screen has reported the pairing before any test
		// sends game commands.
		bob.expect("gennewgame");
		pump(() -> "Bobby".equals(text("yourname")));
	}

	/** Paired, then both ready, the app first, so it plays white. */
	void playing() throws Exception {
		paired();
		view(game, "handsup").performClick();
		// The app's ready state must reach the server before Bobby's, because the player ready
		// first plays white; readyOpponentIsShownAndTheServerAssignsColours reverses the order and
		// the app gets black.
		pump(() -> server.players.get(me).hands);
		bob.send("handsup");
		assertEquals("black", bob.expect("idle").getStrValue("chess"));
		pump(() -> CP.state.equals("chessing"));
	}

	String text(String name) throws Exception {
		return ((TextView) view(game, name)).getText().toString();
	}

	boolean shown(String name) throws Exception {
		return view(game, name).getVisibility() == View.VISIBLE;
	}

	/** A tap on the board image over the square, e.g. "e2". */
	void tap(String square) throws Exception {
		ChessBoard cb = (ChessBoard) field(game, "cb");
		// Worked example: e2 gives x 4 and y 1. On an unflipped board rank 1 is at the bottom, so
		// y becomes 6 and the touch lands at 4.5 square widths and 6.5 square heights, the centre
		// of that cell. When flipped, x becomes 3 and y stays 1.
		int x = square.charAt(0) - 'a', y = square.charAt(1) - '1';
		if (cb.flipped)
			x = 7 - x;
		else
			y = 7 - y;
		view(game, "chessboardgame").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				(float) ((x + 0.5) * cb.square_width), (float) ((y + 0.5) * cb.square_height), 0));
		// Idling the main looper runs whatever the touch posted, so the board is current for the
		// next tap or assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	int piece(String square) throws Exception {
		// Reads the model position rather than the drawing, so 0 means an empty square.
		return ((ChessBoard) field(game, "cb")).pos.getPiece(Position.getSquare(square.charAt(0) - 'a', square.charAt(1) - '1'));
	}

	@Test
	public void readyOpponentIsShownAndTheServerAssignsColours() throws Exception {
		paired();
		bob.send("handsup");
		pump(() -> server.players.get("bob").hands);
		// Advances the main looper's clock by six seconds so timed work due in that span runs
		// before the opponent's ready marker is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		pump(() -> shown("yourhand"));
		view(game, "handsup").performClick();
		// The app was ready second here, so it is only waiting for the server to send the colours.
		assertEquals("Wait for opponent", text("mytext"));
		assertEquals("white", bob.expect("idle").getStrValue("chess"));
		pump(() -> CP.state.equals("chessing"));
		// Ready second, the app plays black and its board is drawn flipped.
		assertFalse(CP.ispiecewhite);
		assertTrue(((ChessBoard) field(game, "cb")).flipped);
		assertEquals("Opponent's Turn", text("mytext"));
	}

	@Test
	public void movesGoBothWays() throws Exception {
		playing();
		assertEquals("Your Turn", text("mytext"));
		tap("e2");
		tap("e4");
		// The move leaves as a four-character from-to string.
		assertEquals("e2e4", bob.expect("move").getStrValue("move"));
		assertEquals("Opponent's Turn", text("mytext"));
		// Bobby's reply uses the same form; the board updates asynchronously, hence the pump.
		bob.send("move;opid=" + me + ";move=e7e5");
		pump(() -> piece("e5") != 0);
		assertEquals("Your Turn", text("mytext"));
	}

	@Test
	public void recreatedScreenRebuildsTheGame() throws Exception {
		playing();
		tap("e2");
		tap("e4");
		bob.send("move;opid=" + me + ";move=e7e5");
		pump(() -> piece("e5") != 0);
		// A fresh activity from the same intent stands in for a recreated screen; it must rebuild
		// both moves and the turn, not start a new board.
		game = Robolectric.buildActivity(ActivityRealTimeGame.class, game.getIntent()).setup().get();
		pump(() -> piece("e4") != 0 && piece("e5") != 0);
		assertEquals(0, piece("e2"));
		assertEquals("Your Turn", text("mytext"));
	}

	@Test
	public void perMoveClockRunsOutAndLoses() throws Exception {
		// Set before playing() so the clock starts from two seconds, shown as 00:02.
		CP.TIME = 2;
		playing();
		assertEquals("00:02", text("mytime"));
		pump(() -> shown("syoulost"));
		assertEquals("00:00", text("mytime"));
		pump(() -> server.players.get(me).losescore == 1);
		// The app plays white, so a loss on time records black as the result.
		assertEquals("black", server.games.get(0).result);
	}

	@Test
	public void browseBackAndForwardAndToggleStyle() throws Exception {
		playing();
		tap("e2");
		tap("e4");
		bob.send("move;opid=" + me + ";move=e7e5");
		pump(() -> piece("e5") != 0);
		// back only steps the display back: e5 empties, and forehead appears so the display can
		// step forward again.
		view(game, "back").performClick();
		assertEquals(0, piece("e5"));
		assertTrue(shown("forehead"));
		view(game, "forehead").performClick();
		assertTrue(piece("e5") != 0);
		// The toggle is compared with the setting's prior value, so the test holds whatever style
		// was stored.
		boolean style = SCsetting.isOptionisoldpiece();
		view(game, "style").performClick();
		assertEquals(!style, SCsetting.isOptionisoldpiece());
	}

	@Test
	public void chatCountsUnreadLinesAndEscapesText() throws Exception {
		paired();
		// Commands are split on ';' and '=', so chat text travels escaped: as the assertions show,
		// '>>>L<<<' stands for '=' and ']]]G[[[' for ';', and the list shows hi=1;2.
		bob.send("chat;opid=" + me + ";textt=hi>>>L<<<1]]]G[[[2");
		pump(() -> shown("talknum"));
		// One unread line gives a badge of 1; opening the chat clears it.
		assertEquals("1", text("talknum"));
		view(game, "chat").performClick();
		assertFalse(shown("talknum"));
		ListView list = (ListView) field(game, "mListView");
		assertEquals("Bobby\n", texts(list.getAdapter().getView(0, null, list)).split("\n", 2)[0] + "\n");
		assertTrue(texts(list.getAdapter().getView(0, null, list)).endsWith("hi=1;2\n"));
		((EditText) view(game, "sendtext")).setText("gg;=");
		view(game, "send").performClick();
		// Sending escapes the typed ';' and '=' the same way, in the order they appear.
		assertEquals("gg]]]G[[[>>>L<<<", bob.expect("chat").getStrValue("textt"));
	}

	@Test
	public void drawOfferRefusedThenAgreed() throws Exception {
		playing();
		bob.send("drawrequset;opid=" + me);
		click(dialog("Bobby has offered a draw. Would you like to accept?"), NO);
		assertEquals("NO", bob.expect("drawresponse").getStrValue("agree"));
		// end opens the menu that holds offerdraw and resign.
		view(game, "end").performClick();
		view(game, "offerdraw").performClick();
		click(dialog("Are you sure you want to offer a draw?"), YES);
		bob.expect("drawrequset");
		bob.send("drawresponse;opid=" + me + ";agree=YES");
		dialog("Bobby agree draw.");
		assertTrue(shown("sdraw"));
		// An agreed draw adds one to the app player's draw score on the server.
		pump(() -> server.players.get(me).drawscore == 1);
	}

	@Test
	public void resignLosesTheGame() throws Exception {
		playing();
		view(game, "end").performClick();
		view(game, "resign").performClick();
		click(dialog("Are you sure you want to resign?"), YES);
		// isrun=no marks a resignation from the board; leavingTellsTheOpponent shows yes is sent
		// when the player quits to the lobby.
		assertEquals("no", bob.expect("resign").getStrValue("isrun"));
		assertTrue(shown("syoulost"));
		pump(() -> server.players.get(me).losescore == 1);
	}

	@Test
	public void leavingTellsTheOpponent() throws Exception {
		playing();
		view(game, "home").performClick();
		click(dialog("Do you want to quit to the lobby?\nYou will lose the game."), YES);
		assertEquals("yes", bob.expect("resign").getStrValue("isrun"));
		assertTrue(game.isFinishing());
		// After leaving, the server returns the player to freedom, and an idle from Bobby then
		// reports the app player's hand as leave.
		pump(() -> server.players.get(me).state.equals("freedom"));
		bob.send("idle;state=chessing");
		assertEquals("leave", bob.expect("idle").getStrValue("ophands"));
	}

	@Test
	public void opponentInfoDialog() throws Exception {
		// Seeded before pairing, so the info dialog shows the server's scores, 7 wins and 0
		// losses, rather than the 4 and 1 the invitation carried.
		server.players.put("bob", new GameServer.Player());
		server.players.get("bob").id = "bob";
		server.players.get("bob").winscore = 7;
		paired();
		view(game, "yourhandbggreen").performClick();
		dialog("username: Bobby\nwinscore: 7\ndrawscore: 0\nlostscore: 0");
	}

	@Test
	public void opponentResignsThenAnAdShows() throws Exception {
		Platform.ShowFullScreenTimes = 2;
		playing();
		bob.send("resign;opid=" + me + ";isrun=no");
		dialog("Bobby resigned.");
		assertTrue(shown("syouwin"));
		// The advertisement dialog follows the result after one second of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Advertisement\n", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
	}

	@Test
	public void serverDownDuringTheGameOffersAReconnect() throws Exception {
		playing();
		server.stop();
		// The game screen notices the dropped link and stops writing before the test moves.
		pump(() -> field(game, "enableWriteToNet").equals(false));
		List<String> news = new ArrayList<String>();
		// Records each connection event from here on, so earlier events don't count.
		Connect.add(m -> news.add(m.getcmd()));
		tap("e2");
		tap("e4");
		AlertDialog failed = dialog("Failed to connect to the network.\nDo you need to reconnect?");
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one failure event: the move's failed write raised it, and the reconnect dialog
		// is the only prompt.
		assertEquals("[CONNFAILED]", news.toString());
		// NO leaves; its goodbye to the server fails again, and the leaving screen asks no more
		click(failed, NO);
		// The second event is the failed goodbye; the finishing screen shows no new dialog and
		// closes the old one.
		pump(() -> news.size() == 2);
		assertTrue(game.isFinishing());
		assertFalse(failed.isShowing());
	}
}
