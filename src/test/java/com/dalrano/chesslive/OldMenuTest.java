/*
 * Robolectric tests drive MainActivity and the home-screen widget through their views, checking
 * splash timing, the screens each menu button starts, the help and about dialogs, and closing.
 * Every test gets a fresh MainActivity from start(), built after the static lgApp.newAppLaunch is
 * set to true, so each begins as a first launch. Some tests rebuild the activity mid-test to see
 * how the flag changes a second start.
 */
package com.dalrano.chesslive;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

//The home-screen widget and the older main menu
@RunWith(RobolectricTestRunner.class)
public class OldMenuTest {
	/**
	 * The activity under test; splashThenMenu and exitAndBackClose replace it with a second build.
	 */
	private MainActivity menu;

	@Before
	public void start() {
		// The flag is static and other tests leave it false; setting it before the build gives the
		// first-launch splash timing that splashThenMenu measures.
		lgApp.newAppLaunch = true;
		menu = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void widgetButtonOpensMainActivity() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		// createWidget inflates shortcut_layout for the LuncherWidget provider and returns the
		// widget id that getViewFor needs.
		int id = widgets.createWidget(LuncherWidget.class, R.layout.shortcut_layout);
		widgets.getViewFor(id).findViewById(R.id.shortcut_wgt_button).performClick();
		// The widget's click starts the activity from the application context, so the started
		// intent is read from the application's shadow, not an activity's.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		// target SDK 34 needs a declared mutability
		assertTrue(shadowOf(PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, started,
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE)).isImmutable());
	}

	@Test
	public void splashThenMenu() {
		// Building the activity in start() has already cleared the flag, so a first launch happens
		// only once per flag reset.
		assertFalse(lgApp.newAppLaunch);
		// After 4 s of main-looper time the menu is still hidden; one more second (5 s in all)
		// brings it up and hides the splash.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(View.GONE, menu.findViewById(R.id.menuLayout).getVisibility());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.menuLayout).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.splashLayout).getVisibility());
		// a later start shows the menu after 1 s
		menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The flag is now false, so this second build needs only 1 s before the menu shows.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.menuLayout).getVisibility());
	}

	/**
	 * Clicks the button and returns the short class name of the started screen; getShortClassName
	 * keeps the leading dot for classes in the app's package, hence ".OptionsActivity".
	 */
	private String open(int button) {
		menu.findViewById(button).performClick();
		return shadowOf(menu).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void menuButtonsOpenTheirScreens() {
		// the 320x470 test screen gets the small Play button
		assertEquals(".OnePlayerOptionActivity", open(R.id.playButton2));
		assertEquals(".OnlinePlayerOptionActivity", open(R.id.onlineButton));
		assertEquals(".OptionsActivity", open(R.id.optionsButton));
	}

	private String dialogText(int button) {
		menu.findViewById(button).performClick();
		// getLatestAlertDialog returns the dialog opened most recently, so each call sees the one
		// its own click just showed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void helpAndAboutShowDialogs() {
		assertEquals(menu.getString(R.string.help_text), dialogText(R.id.helpButton));
		assertEquals(menu.getString(R.string.about_text), dialogText(R.id.aboutButton));
	}

	@Test
	public void exitAndBackClose() {
		menu.findViewById(R.id.exitButton).performClick();
		assertTrue(menu.isFinishing());
		// Leaving through Exit sets the flag back to true, so the next start shows the full splash
		// again.
		assertTrue(lgApp.newAppLaunch);
		// Clearing the flag first proves that the back key sets it again, rather than the value
		// being left over from Exit.
		lgApp.newAppLaunch = false;
		menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		// onKeyDown is called directly, so only the activity's own back handling is tested.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(menu.isFinishing());
		assertTrue(lgApp.newAppLaunch);
	}
}
