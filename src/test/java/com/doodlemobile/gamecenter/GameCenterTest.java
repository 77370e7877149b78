/*
 * Exercises the game-center client and its screens under Robolectric against a GameCenterServer
 * started on a free loopback port before each test and stopped after it. The client finds the
 * server through the gamecenter.url system property, which is set before GameCenterPrefences is
 * built on the application context. Tests either call Client.connect with an API request object
 * and check the APICode it returns, or open GameCenterActivity with a classname extra and poll its
 * text views with waitFor while background requests finish.
 */
package com.doodlemobile.gamecenter;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrano.chesslive.ActivityNewChessMain;
import com.dalrano.server.GameCenterServer;
import com.dalrano.viewelement.SCsetting;
import com.doodlemobile.gamecenter.api.APICode;
import com.doodlemobile.gamecenter.api.ImportFacebookFriends;
import com.doodlemobile.gamecenter.api.InsertFacebookId;
import com.doodlemobile.gamecenter.api.QueryScore;
import com.doodlemobile.gamecenter.api.SubmitScore;
import com.doodlemobile.gamecenter.model.GameCenterPrefences;
import com.doodlemobile.gamecenter.net.Client;
import com.doodlemobile.gamecenter.net.FetchManager;
import com.doodlemobile.gamecenter.utils.DMUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The game-center client and screens against the stand-in server on a loopback port.
@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {
	GameCenterServer server;
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server choose a free port, which getPort then reads back for the URL.
		server = new GameCenterServer(0);
		System.setProperty("gamecenter.url", "http://127.0.0.1:" + server.getPort() + GameCenterServer.PATH);
		// Built only after the URL is set; the instance itself is not kept.
		new GameCenterPrefences(context);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Polls up to 200 times at 50 ms, about ten seconds, idling the main looper each round so
	 * callbacks posted by background work get to run; the final assert fails the test if the
	 * condition never held.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	GameCenterActivity open(String classname) {
		// The classname extra selects which screen GameCenterActivity shows.
		Intent intent = new Intent(context, GameCenterActivity.class).putExtra("classname", classname);
		return Robolectric.buildActivity(GameCenterActivity.class, intent).setup().get();
	}

	static String text(GameCenterActivity activity, String id) {
		// Views are looked up by resource name through the activity's getResId rather than by
		// generated ids.
		return ((TextView) activity.findViewById(activity.getResId("id", id))).getText().toString();
	}

	// Statistics' leaderboard button on the main screen; returns the screen it opens
	Intent submitFromStatistics(String toast) throws Exception {
		// Six seconds of looper time take the main screen through its start-up before any button
		// is clicked; the buttons are read by name from the private clicklist map.
		ActivityNewChessMain main = Robolectric.buildActivity(ActivityNewChessMain.class).setup().get();
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		HashMap<String, View> views = ReflectionHelpers.getField(main, "clicklist");
		views.get("mainstatistics").performClick();
		// The toast record is reset so waitFor only sees the toast from this submission.
		ShadowToast.reset();
		views.get("leaderboard").performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		// Null means the submission started no screen.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void statisticsSubmitsHighScore() throws Exception {
		SCsetting.highscore = 1234;
		// The first submission opens the profile screen and the second the leaderboard; once the
		// server is stopped the failure toast appears and no screen starts.
		Intent first = submitFromStatistics("Submit Score Success.");
		assertEquals("com.doodlemobile.gamecenter.ProfileActivity", first.getStringExtra("classname"));
		GameCenterActivity profile = Robolectric.buildActivity(GameCenterActivity.class, first).setup().get();
		waitFor(() -> text(profile, "profile_score").equals("Score: 1234"));
		Intent next = submitFromStatistics("Submit Score Success.");
		assertEquals("com.doodlemobile.gamecenter.LeaderBoardActivity", next.getStringExtra("classname"));
		server.stop();
		assertEquals(null, submitFromStatistics("Submit Score Failed."));
	}

	@Test
	public void submittedScoreShowsOnLeaderboard() throws Exception {
		assertEquals(APICode.SUCCESS, Client.connect(context, new SubmitScore(context, 1234)));
		// The first submission registers the player, who gets user id 10001 from the server.
		assertEquals("10001", GameCenterPrefences.getUserID());
		// the player's icon, as the online lobby fetches it
		byte[] icon = FetchManager.getImageFromNet(DMUtils.getLeaderBoardUri("10001"));
		// A PNG file starts with one signature byte followed by the letters PNG, which bytes 1 to
		// 3 show.
		assertEquals("PNG", new String(icon, 1, 3));
		GameCenterActivity activity = open("com.doodlemobile.gamecenter.LeaderBoardActivity");
		waitFor(() -> text(activity, "leaderboard_me").length() > 0);
		// The player's own line shows rank 1, as the only score on the board.
		assertEquals("You: 1. Player10001  1234", text(activity, "leaderboard_me"));
		ListView list = (ListView) activity.findViewById(activity.getResId("id", "leaderboard_list"));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Leaderboard", text(activity, "dm_title"));
	}

	@Test
	public void profileShowsPlayerAndRenames() throws Exception {
		GameCenterActivity before = open("com.doodlemobile.gamecenter.ProfileActivity");
		// Before any score the profile shows level 1 and a dash for the score.
		waitFor(() -> text(before, "profile_level").equals("Level: 1"));
		assertEquals("Score: -", text(before, "profile_score"));
		Client.connect(context, new SubmitScore(context, 1500));
		// A fresh activity is opened so the screen loads data after the 1500 submission.
		GameCenterActivity activity = open("com.doodlemobile.gamecenter.ProfileActivity");
		waitFor(() -> text(activity, "profile_level").equals("Level: 2"));
		assertEquals("Player10001", text(activity, "profile_name"));
		assertEquals("ID: 10001", text(activity, "profile_id"));
		assertEquals("XP: 500/1000", text(activity, "profile_xp"));
		assertEquals("Score: 1500", text(activity, "profile_score"));
		ImageView icon = (ImageView) activity.findViewById(activity.getResId("id", "profile_icon"));
		// The icon is set asynchronously, so the test waits until it has become a bitmap.
		waitFor(() -> icon.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

		((TextView) activity.findViewById(activity.getResId("id", "profile_new_name"))).setText("Magnus");
		// The rename request changes both the shown name and the stored nickname.
		activity.findViewById(activity.getResId("id", "profile_rename")).performClick();
		waitFor(() -> "Name changed.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Magnus", text(activity, "profile_name"));
		assertEquals("Magnus", GameCenterPrefences.getNikename());
	}

	@Test
	public void friendsSceneListsFriendsAndOpensOne() throws Exception {
		// The score submission comes first so that a user id exists for the calls after it.
		Client.connect(context, new SubmitScore(context, 10));
		assertEquals(APICode.SUCCESS, Client.connect(context, new InsertFacebookId(context, "fb1")));
		assertEquals(APICode.SUCCESS, Client.connect(context, new ImportFacebookFriends(context,
				"[{\"id\":\"fb1\",\"name\":\"Me\"},{\"id\":\"fb2\",\"name\":\"Anna\"}]", 0)));
		GameCenterActivity activity = open("com.doodlemobile.gamecenter.FriendsActivity");
		ListView list = (ListView) activity.findViewById(activity.getResId("id", "moregame_list"));
		// The list is filled asynchronously, so the wait also has to cover an adapter that is
		// still null.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		View anna = list.getAdapter().getView(2, null, list);
		assertEquals("Anna", ((TextView) anna.findViewById(activity.getResId("id", "friend_name"))).getText());
		anna.performClick();
		// Clicking a friend's row shows the user-info panel with that friend's id.
		assertEquals(View.VISIBLE, activity.mUserInfoView.getVisibility());
		assertEquals("ID: fb2", text(activity, "userinfo_id"));
	}

	@Test
	public void clientErrorPaths() throws Exception {
		// the server answers code 1: no such user
		assertEquals(APICode.ERROR, Client.connect(context, new QueryScore(context)));
		server.stop();
		assertEquals(APICode.ERROR, Client.connect(context, new SubmitScore(context, 1)));
		// With the server stopped, the request fails as ERROR; with no active network,
		// Client.connect instead reports NETWORK_UNREACHABLE, which keeps the two failures apart.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(APICode.NETWORK_UNREACHABLE, Client.connect(context, new SubmitScore(context, 1)));
	}
}
