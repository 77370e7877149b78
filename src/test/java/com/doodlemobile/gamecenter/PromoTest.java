/*
 * Covers the promotion features under Robolectric: the feature screen laid over the main menu, the
 * after-game promo and interstitial, the promote dialog and the more-games list. Before each test
 * a GameCenterServer on a loopback port is started, both gamecenter.url and featurescreen.url are
 * pointed at it, and the static flags and caches of FeatureScreen, the picture and promo holders,
 * Platform and lgApp are reset so every test starts from the same state. Helpers start the main
 * activity, read its buttons from a private map, find the overlay in the content view, send taps
 * and back keys and load the game list, all waiting through GameCenterTest.waitFor.
 */
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalrano.chesslive.ActivityNewChessGame;
import com.dalrano.chesslive.ActivityNewChessMain;
import com.dalrano.chesslive.MainActivity;
import com.dalrano.chesslive.lgApp;
import com.dalrano.server.GameCenterServer;
import com.dalrano.viewelement.SCsetting;
import com.doodlemobile.gamecenter.api.DResponse;
import com.doodlemobile.gamecenter.featuregames.FeatureGame;
import com.doodlemobile.gamecenter.featuregames.FeatureGamesFactory;
import com.doodlemobile.gamecenter.featurescreen.DownloadFeatureScreenImage;
import com.doodlemobile.gamecenter.featurescreen.DownloadFeatureScreenInfoAPI;
import com.doodlemobile.gamecenter.featurescreen.FeatureScreen;
import com.doodlemobile.gamecenter.featurescreen.FeatureScreenLayout;
import com.doodlemobile.gamecenter.featurescreen.FeatureScreenPrefercence;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.doodlemobile.gamecenter.model.GameCenterPrefences;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.doodlemobile.gamecenter.GameCenterTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The promotions (feature screen, after-game promo and ad, promote dialog, more games) against
// the stand-in feature server on a loopback port.
@RunWith(RobolectricTestRunner.class)
public class PromoTest {
	/**
	 * The property's value from before the tests is saved so stop can restore it after start has
	 * overridden it.
	 */
	static final String FEATURES = System.getProperty("featurescreen.url");
	GameCenterServer server;
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		server = new GameCenterServer(0);
		String url = "http://127.0.0.1:" + server.getPort();
		System.setProperty("gamecenter.url", url + GameCenterServer.PATH);
		System.setProperty("featurescreen.url", url + GameCenterServer.FEATURE_PATH + "/featurescreen");
		new GameCenterPrefences(context);
		// one process start
		ReflectionHelpers.setStaticField(FeatureScreen.class, "gIsRequest", false);
		FeatureScreen.Clear();
		DownloadFeatureScreenImage.pic = null;
		Resources.fullScreenGame = null;
		Resources.fullScreenImage_small = null;
		Platform.ShowFullScreenTimes = 0;
		lgApp.isfirst = true;
	}

	@After
	public void stop() {
		server.stop();
		System.setProperty("featurescreen.url", FEATURES);
	}

	// the launcher's first start, up to the main menu
	static ActivityNewChessMain startMain() {
		// Six seconds of looper time let the launch sequence reach the main menu.
		ActivityNewChessMain main = Robolectric.buildActivity(ActivityNewChessMain.class).setup().get();
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		return main;
	}

	static View button(ActivityNewChessMain main, String name) {
		// The buttons are kept by name in the activity's private clicklist map.
		HashMap<String, View> views = ReflectionHelpers.getField(main, "clicklist");
		return views.get(name);
	}

	static FeatureScreenLayout featureScreen(Activity activity) {
		// The overlay is attached as a direct child of the activity's content frame; null means it
		// is not attached.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof FeatureScreenLayout)
				return (FeatureScreenLayout) content.getChildAt(i);
		return null;
	}

	static FeatureScreenLayout waitForFeatureScreen(Activity activity) throws Exception {
		// the feature screen polls for the menu every 330 ms
		waitFor(() -> {
			// Each poll also advances the looper by 100 ms, so the overlay's timed polling gets to
			// run within waitFor's limit.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return featureScreen(activity) != null;
		});
		return featureScreen(activity);
	}

	static void tap(View view, float x, float y) {
		// A down and an up at the same point form one tap; the event times are left at zero.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void back(Object target) {
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// Dialogs get the keys through dispatchKeyEvent, activities through their own onKeyDown
		// and onKeyUp; the looper is idled afterwards so any posted dismissal runs.
		if (target instanceof Dialog) {
			((Dialog) target).dispatchKeyEvent(down);
			((Dialog) target).dispatchKeyEvent(up);
		} else {
			((Activity) target).onKeyDown(KeyEvent.KEYCODE_BACK, down);
			((Activity) target).onKeyUp(KeyEvent.KEYCODE_BACK, up);
		}
		ShadowLooper.idleMainLooper();
	}

	static void loadGames() throws Exception {
		// The shared list is emptied first so the wait for three entries measures this load and
		// not a leftover list.
		FeatureGamesFactory.getmGameList().clear();
		FeatureGamesFactory.getGameList(RuntimeEnvironment.getApplication());
		waitFor(() -> FeatureGamesFactory.getmGameList().size() == 3);
	}

	@Test
	public void featureScreenOnFirstStartHiddenOnSubScreen() throws Exception {
		ActivityNewChessMain main = startMain();
		FeatureScreenLayout fs = waitForFeatureScreen(main);
		assertEquals(View.VISIBLE, fs.getVisibility());
		button(main, "mainoptions").performClick();
		ShadowLooper.idleMainLooper();
		// Opening options hides the overlay rather than detaching it.
		assertEquals(View.GONE, fs.getVisibility());
	}

	@Test
	public void featureScreenNotShownOnSubScreen() throws Exception {
		ActivityNewChessMain main = startMain();
		button(main, "mainoneplayer").performClick();
		// The menu is left before the picture arrives; once it has arrived and two more seconds
		// pass, still no overlay is attached.
		waitFor(() -> DownloadFeatureScreenImage.pic != null);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(featureScreen(main));
	}

	// taps the feature screen at the fractions fx, fy of its size: it closes either way
	static ActivityNewChessMain tapFeatureScreen(float fx, float fy) throws Exception {
		ActivityNewChessMain main = startMain();
		FeatureScreenLayout fs = waitForFeatureScreen(main);
		// Both zones share this helper; the callers differ only in whether a screen was started.
		tap(fs, fs.getWidth() * fx, fs.getHeight() * fy);
		assertEquals(View.GONE, fs.getVisibility());
		return main;
	}

	@Test
	public void featureScreenCloseZone() throws Exception {
		// A tap near the top right corner closes the overlay without starting anything.
		assertNull(shadowOf(tapFeatureScreen(0.9f, 0.05f)).getNextStartedActivity());
	}

	@Test
	public void featureScreenMarketZone() throws Exception {
		Intent market = shadowOf(tapFeatureScreen(0.25f, 0.9f)).getNextStartedActivity();
		// A tap near the bottom left opens the featured game's market page.
		assertEquals("market://details?id=com.example.marblemaze", market.getDataString());
	}

	// the game ends on time, black's flag falls
	static void endGame(ActivityNewChessGame game) {
		game.setRemainingTime(1000, 0, 0);
		// Two seconds of looper time let the clock run out and the end-of-game handling complete.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	@Test
	public void afterGamePromoThenAdClosedByBack() throws Exception {
		// the promo is the first game of the list that is not installed
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.marblemaze";
		// With the first listed game installed, the promo moves on to the next game that is not
		// installed.
		shadowOf(context.getPackageManager()).installPackage(installed);
		loadGames();
		assertEquals("market://details?id=com.example.wordtower", Resources.fullScreenGame.mMarketUri);
		SCsetting.setFirstTimeWin();
		ActivityNewChessGame game = Robolectric.buildActivity(ActivityNewChessGame.class).setup().get();
		endGame(game);
		// This end shows the small full-screen promo; back closes it and leaves the game activity
		// running.
		assertTrue(Platform.isFullScreenSmallShowing());
		back(game);
		assertFalse(Platform.isFullScreenSmallShowing());
		assertFalse(game.isFinishing());

		// from the third game end on, the interstitial
		Platform.ShowFullScreenTimes = 2;
		// With the count set to 2, this end is the third, so the interstitial dialog appears in
		// place of the small promo.
		endGame(game);
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		assertFalse(Platform.isFullScreenSmallShowing());
		back(ad);
		assertFalse(ad.isShowing());
	}

	@Test
	public void gameTestActivityButtons() throws Exception {
		loadGames();
		GameTestActivity test = Robolectric.buildActivity(GameTestActivity.class).setup().get();
		// Buttons and screen names are paired by index; each button opens GameCenterActivity with
		// the matching classname extra.
		int[] ids = { R.id.profile, R.id.leaderboard, R.id.friends };
		String[] screens = { "Profile", "LeaderBoard", "Friends" };
		for (int i = 0; i < ids.length; i++) {
			test.findViewById(ids[i]).performClick();
			Intent intent = shadowOf(test).getNextStartedActivity();
			assertEquals(GameCenterActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals("com.doodlemobile.gamecenter." + screens[i] + "Activity", intent.getStringExtra("classname"));
		}
		test.findViewById(R.id.submitscore).performClick();
		waitFor(() -> "Submit Score Success!".equals(ShadowToast.getTextOfLatestToast()));
		test.findViewById(R.id.dialog).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof PromoteDialog);
		test.findViewById(R.id.moregames).performClick();
		assertEquals(MoreGamesActivity.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Only dialogs still showing are counted, since the shown-dialogs record also keeps those
	 * already dismissed.
	 */
	static int showingDialogs() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			n += d.isShowing() ? 1 : 0;
		return n;
	}

	@Test
	public void promoteDialogAtMostOnceADay() throws Exception {
		loadGames();
		GameTestActivity test = Robolectric.buildActivity(GameTestActivity.class).setup().get();
		test.findViewById(R.id.dialog).performClick();
		assertEquals(1, showingDialogs());
		PromoteDialog dialog = (PromoteDialog) ShadowDialog.getShownDialogs().get(0);
		FeatureView view = (FeatureView) dialog.findViewById(R.id.featureview);
		// The dialog features the first game of the loaded list; its OK button opens that game's
		// market page and dismisses the dialog.
		assertEquals("Marble Maze", view.getFeatureGame().mGameName);
		dialog.findViewById(R.id.dm_dialog_ok).performClick();
		assertEquals("market://details?id=com.example.marblemaze", shadowOf(test).getNextStartedActivity().getDataString());
		assertEquals(0, showingDialogs());

		// A second request on the same day shows no dialog.
		test.findViewById(R.id.dialog).performClick();
		assertEquals(0, showingDialogs());
		// the rule: shown today, not again before tomorrow
		long now = System.currentTimeMillis();
		assertFalse(GameCenterPrefences.shouldPopPromoteDialog(now, false));
		// 24 * 3600 * 1000 is 86,400,000 ms, one day later.
		assertTrue(GameCenterPrefences.shouldPopPromoteDialog(now + 24 * 3600 * 1000L, false));
	}

	@Test
	public void moreGamesListsPromotedGames() throws Exception {
		MoreGamesActivity more = Robolectric.buildActivity(MoreGamesActivity.class).setup().get();
		ListView list = (ListView) more.findViewById(R.id.moregames_list);
		// The list fills asynchronously; item 1 is the second game, and its image is already
		// downloaded.
		waitFor(() -> list.getAdapter().getCount() == 3);
		FeatureGame game = (FeatureGame) list.getAdapter().getItem(1);
		assertEquals("Word Tower", game.mGameName);
		assertTrue(game.mImage != null);
		// Clicking the row opens that game's market page.
		shadowOf(list).performItemClick(1);
		assertEquals("market://details?id=com.example.wordtower", shadowOf(more).getNextStartedActivity().getDataString());
	}

	@Test
	public void sessionStartOnOlderMenu() throws Exception {
		// Setting up MainActivity starts the session task that DoodleMobile keeps in its static
		// task field.
		Robolectric.buildActivity(MainActivity.class).setup();
		// the session's task stores the user id before the name
		AsyncTask<?, ?, ?> session = ReflectionHelpers.getStaticField(DoodleMobile.class, "task");
		waitFor(() -> session.getStatus() == AsyncTask.Status.FINISHED);
		waitFor(() -> GameCenterPrefences.getUserID() != null);
		assertEquals("Player10001", GameCenterPrefences.getNikename());
		// The session also clears the first-open flag.
		assertFalse(GameCenterPrefences.getIsFirstOpen());
	}

	@Test
	public void featureListParsing() {
		DownloadFeatureScreenInfoAPI api = new DownloadFeatureScreenInfoAPI(context, true);
		// The escaped text gives a response whose msg is itself a JSON array string holding one
		// game.
		DResponse list = new DResponse(("{\"code\":0,\"msg\":\"[{\\\"featureuri\\\":\\\"http://h/a.jpg\\\","
				+ "\\\"marketuri\\\":\\\"market://details?id=p.q\\\"}]\"}").getBytes());
		assertTrue(api.processResponse(list));
		// The stored image uri is the feature uri with _l added before the extension.
		assertEquals("http://h/a_l.jpg", FeatureScreenPrefercence.getFeatureScreenGame(context).imageuri);
		assertTrue(FeatureScreenPrefercence.isNeedDownloadPic());
		// the same game again needs no new picture
		assertTrue(api.processResponse(list));
		assertFalse(FeatureScreenPrefercence.isNeedDownloadPic());
		// A non-zero code and an empty game array are both rejected.
		assertFalse(api.processResponse(new DResponse("{\"code\":1,\"msg\":\"no\"}".getBytes())));
		assertFalse(api.processResponse(new DResponse("{\"code\":0,\"msg\":\"[]\"}".getBytes())));
	}
}
