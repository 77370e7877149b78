/*
 * Tests of the older online game list, OnlinePlayerOptionActivity, reached through MainActivity's
 * online button and loaded from the GameServer that Online starts. Before each test the
 * feature-screen URL points at a closed port, the static pendingNotices list is emptied, and a
 * Wire named "Me" connects with this device's id. Other Wire players then invite, move, resign or
 * decline. open() builds the list screen, and rows() and notices() read what it shows. The last
 * test skips the network, feeding responseData to parseGameList directly.
 */
package com.dalrano.chesslive;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrano.server.GameCenterServer;
import com.doodlemobile.gamecenter.api.SubmitScore;
import com.doodlemobile.gamecenter.model.GameCenterPrefences;
import com.doodlemobile.gamecenter.net.Client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

//The older online game list, reached from MainActivity's Play Online, against the stand-in game server on loopback
@RunWith(RobolectricTestRunner.class)
public class OnlineGameListTest extends Online {
	Wire self;
	OnlinePlayerOptionActivity activity;

	@Before
	public void player() throws Exception {
		setting("featurescreen.url", "http://127.0.0.1:9/");
		// pendingNotices is static, so notices from an earlier test would otherwise be shown
		// again.
		OnlinePlayerOptionActivity.pendingNotices.clear();
		// Connecting as me lets the other players address the app's own player by its id.
		self = new Wire(server, me, "Me");
	}

	@After
	public void settle() throws Exception {
		// a load left waiting would hold up the next test's loads
		if (activity != null)
			pump(() -> !activity.dialogShowing && !activity.refreshPending);
	}

	// the request, handled by the server when this returns
	static void send(Wire w, String request) throws Exception {
		// The register round trip after the request is what makes the wait: its answer arrives
		// after the request was sent.
		w.send(request);
		w.send("register");
		w.expect("register");
	}

	// a game with the white player ready first, and the moves made
	static void play(Wire white, Wire black, String... moves) throws Exception {
		send(white, "invite;opid=" + black.id);
		send(black, "accept;opid=" + white.id);
		send(white, "handsup");
		send(black, "handsup");
		// Moves alternate starting with white: index 0 by white, index 1 by black, and so on.
		for (int i = 0; i < moves.length; i++)
			send(i % 2 == 0 ? white : black, "move;move=" + moves[i]);
	}

	void leave(Wire w) throws Exception {
		w.sock.close();
		// Closing the socket alone is not enough; the wait lasts until the server marks the player
		// offline.
		pump(() -> !server.players.get(w.id).online());
	}

	//Play Online on the older menu, then the list as loaded
	OnlinePlayerOptionActivity open() throws Exception {
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu.findViewById(R.id.onlineButton).performClick();
		// The list screen is built from the intent MainActivity started, so it gets what that
		// intent carries.
		activity = Robolectric.buildActivity(OnlinePlayerOptionActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		pump(() -> activity.downloadDone);
		return activity;
	}

	List<String> rows() {
		ListView list = (ListView) activity.findViewById(R.id.gamesListView);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is made fresh from the adapter. A plain TextView row (section heading,
			// "Show all") gives its text, a game row its gameTitle, and a row with neither gives
			// "title".
			View row = list.getAdapter().getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.gameTitle);
			rows.add(row instanceof TextView ? ((TextView) row).getText().toString()
					: title == null ? "title" : title.getText().toString());
		}
		return rows;
	}

	static List<String> notices() {
		List<String> texts = new ArrayList<String>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog)
				texts.add(((TextView) d.findViewById(android.R.id.message)).getText().toString());
		return texts;
	}

	@Test
	public void loadingShowsAndCancelCloses() throws Exception {
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu.findViewById(R.id.onlineButton).performClick();
		// the server answers nothing meanwhile
		synchronized (server) {
			activity = Robolectric.buildActivity(OnlinePlayerOptionActivity.class,
					shadowOf(menu).getNextStartedActivity()).setup().get();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			assertEquals("Loading...", ((TextView) loading.findViewById(android.R.id.message)).getText().toString());
			loading.cancel();
			ShadowLooper.idleMainLooper();
			assertTrue(activity.isFinishing());
			// Cancelling the load finishes the screen and leaves lgApp.newAppLaunch false.
			assertFalse(lgApp.newAppLaunch);
		}
	}

	@Test
	public void serverDownClosesWithMessage() throws Exception {
		// With the server stopped before open, the download fails, the screen closes and a toast
		// says so.
		server.stop();
		open();
		assertTrue(activity.isFinishing());
		assertEquals("Download Data Error, Please try again.", ShadowToast.getTextOfLatestToast());
	}

	// Anna's move in a game Anna began, Me's move against Bob, Dan resigns and Cleo declines twice while Me is away
	void playGames() throws Exception {
		Wire anna = new Wire(server, "A", "Anna"), bob = new Wire(server, "B", "Bob"),
				cleo = new Wire(server, "C", "Cleo"), dan = new Wire(server, "D", "Dan");
		// Anna is white and moved, so it is Me's move; Me moved against Bob, so it is Bob's move;
		// the Dan game has no moves until Dan resigns.
		play(anna, self, "e2e4");
		play(self, bob, "d2d4");
		play(self, dan);
		send(self, "invite;opid=C");
		leave(self);
		send(cleo, "reject;opid=" + me);
		send(cleo, "reject;opid=" + me);
		send(dan, "resign;isrun=no");
		send(dan, "dowin;win=LOSE");
	}

	@Test
	public void gamesInSectionsWithNotices() throws Exception {
		playGames();
		open();
		// A header row is followed by three sections, each with a heading, its games and "Show
		// all". Game Over holds three games but shows only two while folded.
		assertEquals(Arrays.asList("title", "Your Move", "Chess with Anna", "Show all", "Their Move", "Chess with Bob",
				"Show all", "Game Over", "You Beat Dan", "Cleo Declined You", "Show all"), rows());
		assertEquals(Arrays.asList("Dan resigned.", "Cleo has declined your request to play.",
				"Cleo has declined your request to play."), notices());
		// told once
		ShadowDialog.reset();
		activity.loadGames();
		pump(() -> !activity.loadingDialog.isShowing());
		assertEquals(0, notices().size());
	}

	@Test
	public void foldRowsExpandAndCollapse() throws Exception {
		playGames();
		open();
		ListView list = (ListView) activity.findViewById(R.id.gamesListView);
		// Row 10 is the Game Over "Show all"; expanding lists both Cleo rows and adds "Show
		// fewer", for 12 rows.
		list.getAdapter().getView(10, null, list).performClick();
		assertEquals(Arrays.asList("Game Over", "You Beat Dan", "Cleo Declined You", "Cleo Declined You", "Show fewer"),
				rows().subList(7, 12));
		ShadowLooper.idleMainLooper();
		assertEquals(12, list.getCount());
		list = (ListView) activity.findViewById(R.id.gamesListView);
		// Row 11 is now "Show fewer"; clicking it folds the section back to 11 rows.
		list.getAdapter().getView(11, null, list).performClick();
		assertEquals("Show all", rows().get(10));
		assertEquals(11, rows().size());
	}

	@Test
	public void drawOfferAccepted() throws Exception {
		Wire eve = new Wire(server, "E", "Eve");
		play(self, eve, "e2e4");
		leave(self);
		send(eve, "drawrequset");
		open();
		assertEquals(Arrays.asList("Eve has offered a draw. Would you like to accept?"), notices());
		// Accepting the offer must end the game on the server, so Eve's drawscore becomes 1 and
		// the list gains a draw row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump(() -> rows().contains("Draw with Eve"));
		assertTrue(notices().contains("Your game with Eve ended in a draw!"));
		assertEquals(1, server.players.get("E").drawscore);
	}

	@Test
	public void listFollowsChanges() throws Exception {
		Wire anna = new Wire(server, "A", "Anna");
		play(self, anna, "e2e4");
		open();
		assertEquals("Chess with Anna", rows().get(2));
		assertEquals("Their Move", rows().get(1));
		// The list updates while open, without reopening: Anna's reply turns row 1 into "Your
		// Move".
		send(anna, "move;move=e7e5");
		pump(() -> rows().get(1).equals("Your Move"));
		send(anna, "drawrequset");
		pump(() -> notices().contains("Anna has offered a draw. Would you like to accept?"));
	}

	@Test
	public void newGameOpensLobby() throws Exception {
		open();
		// With no games, only the header row is listed.
		assertEquals(Arrays.asList("title"), rows());
		activity.findViewById(R.id.newGame).performClick();
		assertEquals(ActivityRealTimeMain.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backCloses() throws Exception {
		open();
		// Back must clear the flag even when it was set.
		lgApp.newAppLaunch = true;
		activity.findViewById(R.id.mainBackBtn).performClick();
		assertTrue(activity.isFinishing());
		assertFalse(lgApp.newAppLaunch);
	}

	@Test
	public void iconShowsWhenGameCenterKnowsPlayer() throws Exception {
		GameCenterServer gameCenter = new GameCenterServer(0);
		try {
			setting("gamecenter.url", "http://127.0.0.1:" + gameCenter.getPort() + GameCenterServer.PATH);
			new GameCenterPrefences(RuntimeEnvironment.getApplication());
			// Submitting a score first lets the game center know this player before the list
			// loads.
			Client.connect(RuntimeEnvironment.getApplication(), new SubmitScore(RuntimeEnvironment.getApplication(), 10));
			open();
			ListView list = (ListView) activity.findViewById(R.id.gamesListView);
			ImageView icon = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.gamelistIcon);
			// The icon loads after the list is shown, so the test pumps until the drawable becomes
			// a bitmap.
			pump(() -> icon.getDrawable() instanceof BitmapDrawable);
		} finally {
			gameCenter.stop();
		}
	}

	static List<String> texts(List<?> entries) {
		List<String> texts = new ArrayList<String>();
		for (Object o : entries)
			texts.add(((GameEntry) o).type + " " + ((GameEntry) o).title + ", " + ((GameEntry) o).lastMoveText);
		return texts;
	}

	@Test
	public void recordsMakeSectionsTitlesAndNotices() {
		// Built without setup, so onCreate never runs and nothing is downloaded; the fields it
		// needs are set by hand.
		activity = Robolectric.buildActivity(OnlinePlayerOptionActivity.class).get();
		activity.app = (lgApp) RuntimeEnvironment.getApplication();
		activity.app.connection.userId = "ME";
		// The ids in drawnGames and drawOfferedGames are read and emptied during parsing, as the
		// check below on both sets shows.
		activity.app.drawnGames.add("2");
		activity.app.drawOfferedGames.add("1");
		// Records are separated by '#' and their fields by '%'. Records 5 and 6 end in no list,
		// record 1 gives two my-turn entries, and each entry is checked as type, title and last
		// move text.
		activity.responseData = "3#1%ME%Me%X%Xen%wm%s%l1%0%op#2%Y%Yo%ME%Me%wm%s%l2%0%pr#3%ME%Me%Z%Zed%bw%s%l3%0%od"
				+ "#4%Y%Yo%ME%Me%bw%s%l4%0%pa#5%ME%Me%X%Xen%sb%s%l5%0%0#6%Y%Yo%ME%Me%sb%s%l6%0%0"
				+ "#7%Y%Yo%ME%Me%dd%s%l7%0%0#8%ME%Me%Z%Zed%dr%s%l8%0%oa";
		activity.parseGameList();
		assertEquals(Arrays.asList("31 Chess with Xen, No moves yet", "31 Chess with Xen, last move l1"),
				texts(activity.myTurnGames));
		assertEquals(Arrays.asList("32 Chess with Yo, last move l2"), texts(activity.theirTurnGames));
		assertEquals(Arrays.asList("32 Zed Beat You, last move l3", "31 You Beat Yo, last move l4",
				"31 You declined Yo, last move l7", "32 Draw with Zed, last move l8"), texts(activity.finishedGames));
		List<String> notices = new ArrayList<String>();
		for (Object o : OnlinePlayerOptionActivity.pendingNotices)
			notices.add(((GameNotice) o).noticeID + " " + ((GameNotice) o).opponentName);
		assertEquals(Arrays.asList("74 Xen", "71 Xen", "73 Yo", "72 Yo", "74 Zed", "73 Yo", "73 Zed"), notices);
		// The fifth notice carries game 3 with the colour "w".
		GameNotice offer = (GameNotice) OnlinePlayerOptionActivity.pendingNotices.get(4);
		assertEquals("3 w", offer.gameID + " " + offer.playerColor);
		assertTrue(activity.app.drawnGames.isEmpty() && activity.app.drawOfferedGames.isEmpty());
		// a record without ten fields closes the screen
		activity.appContext = activity.app;
		activity.responseData = "1#1%ME%Me";
		activity.parseGameList();
		assertTrue(activity.isFinishing());
	}
}
