package com.dalrano.chesslive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrano.chesslive.sound.SoundPlayer;
import com.dalrano.viewelement.SCscreen;
import com.dalrano.viewelement.SCsetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityNewChessMainTest {
	private ActivityController<ActivityNewChessMain> controller;
	private HashMap<String, View> views;

	@Before
	public void start() {
		lgApp.isfirst = true;
		open();
	}

	//Starts the screen as the launcher does and waits for the main menu
	private void open() {
		controller = Robolectric.buildActivity(ActivityNewChessMain.class).setup();
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		views = ReflectionHelpers.getField(controller.get(), "clicklist");
	}

	private boolean shown(String name) {
		return views.get(name).getVisibility() == View.VISIBLE;
	}

	private void click(String name) {
		views.get(name).performClick();
		ShadowLooper.idleMainLooper();
	}

	private boolean layoutShown(int id) {
		return controller.get().findViewById(id).getVisibility() == View.VISIBLE;
	}

	//A restart of the app: the settings are read again from the store, the screen opens anew
	private void restart() {
		controller.pause().stop().destroy();
		SCsetting.init();
		open();
	}

	@Test
	public void loadingScreenThenMainMenu() {
		controller = Robolectric.buildActivity(ActivityNewChessMain.class).setup();
		assertTrue(layoutShown(R.id.layoutloading));
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertFalse(layoutShown(R.id.layoutloading));
		assertTrue(layoutShown(R.id.layoutmain));
		views = ReflectionHelpers.getField(controller.get(), "clicklist");
		for (String button : new String[] {"mainoneplayer", "maintwoplayer", "mainplayonline", "mainoptions", "mainstatistics"})
			assertTrue(button, shown(button) && views.get(button).isClickable());
		// held sideways, the texts keep their portrait sizes
		int size1 = SCscreen.size1;
		RuntimeEnvironment.setQualifiers("+land");
		Robolectric.buildActivity(ActivityNewChessMain.class).setup();
		assertEquals(size1, SCscreen.size1);
	}

	@Test
	public void onePlayerChoicesAreKept() {
		click("mainoneplayer");
		assertTrue(layoutShown(R.id.layoutoneplayer));
		click("one4");
		click("onepb");
		((EditText) views.get("onename")).setText("Anna");
		click("oneback");
		assertTrue(layoutShown(R.id.layoutmain));
		restart();
		for (int level = 1; level <= 6; level++)
			assertEquals(level == 4, shown("one" + level + "x"));
		assertTrue(shown("onepbx"));
		assertFalse(shown("onepwx"));
		assertEquals("Anna", ((EditText) views.get("onename")).getText().toString());
	}

	@Test
	public void nameFieldIsLimitedToNineCharacters() {
		EditText name = (EditText) views.get("oneopponent");
		name.setText("");
		for (char c : "Grandmaster".toCharArray())
			name.append(String.valueOf(c));
		assertEquals("Grandmast", name.getText().toString());
		assertEquals("Grandmast", SCsetting.getOneopponent());
	}

	@Test
	public void twoPlayerColoursStayOpposite() {
		click("maintwoplayer");
		click("twopw2");
		assertTrue(shown("twopb1x") && shown("twopw2x"));
		assertFalse(shown("twopw1x") || shown("twopb2x"));
		((EditText) views.get("twoplay2")).setText("Bob");
		click("twoback");
		restart();
		assertTrue(shown("twopb1x") && shown("twopw2x"));
		assertEquals("Bob", ((EditText) views.get("twoplay2")).getText().toString());
	}

	@Test
	public void optionsSoundRotateAndTime() {
		click("mainoptions");
		click("optionsoundoff");
		assertTrue((Boolean) ReflectionHelpers.getStaticField(SoundPlayer.class, "muted"));
		click("optionrotateon");
		click("optioninittimeon");
		click("optiontime15");
		assertTrue(shown("optiontime15x") && !shown("optiontime5x"));
		click("optionback");
		restart();
		assertTrue(shown("optionsoundoffx") && shown("optionrotateonx") && shown("optiontime15x"));
		assertTrue(SCsetting.isOptionisinittime());
		click("optioninittimeoff");
		assertFalse(shown("optiontime15"));
		assertEquals(15, SCsetting.getOptioninittime());
		click("optionsoundon");
		assertFalse((Boolean) ReflectionHelpers.getStaticField(SoundPlayer.class, "muted"));
		// the Privacy Policy link opens its address from the activity
		ViewGroup options = controller.get().findViewById(R.id.layoutoptions);
		for (int i = 0; i < options.getChildCount(); i++)
			if (options.getChildAt(i) instanceof TextView && ((TextView) options.getChildAt(i)).getText() instanceof Spanned) {
				TextView link = (TextView) options.getChildAt(i);
				((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
			}
		Intent policy = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, policy.getAction());
		assertEquals("http://www.studio.example/policy.htm", policy.getDataString());
	}

	@Test
	public void statisticsTableAndReset() {
		SCsetting.getsetting().edit().putString("level2", RSA.encrypt("level2#2#1#0")).commit();
		SCsetting.getsetting().edit().putString("level5", RSA.encrypt("level5#1#1#1")).commit();
		click("mainstatistics");
		assertTrue(layoutShown(R.id.layoutstatistics));
		assertEquals("2", text("st10"));
		assertEquals("66.66", text("st13"));
		assertEquals("33.33", text("st43"));
		assertEquals("-", text("st00"));
		assertEquals("-", text("st03"));
		click("statisticsreset");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("-", text("st10"));
		assertEquals("level2#0#0#0", RSA.decrypt(SCsetting.getsetting().getString("level2", "")));
	}

	private String text(String name) {
		return ((TextView) views.get(name)).getText().toString();
	}

	@Test
	public void backKeyReturnsToMenuThenCloses() {
		click("mainoptions");
		controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(layoutShown(R.id.layoutmain));
		assertFalse(controller.get().isFinishing());
		lgApp.isfirst = false;
		controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(lgApp.isfirst);
	}

	@Test
	public void settingsRepairOutOfRangeValues() {
		SCsetting.getsetting().edit().putInt("ONELEVEL", 9).putInt("OPTIONTIME", 7).commit();
		SCsetting.init();
		assertEquals(1, SCsetting.getOnelevel());
		assertEquals(5, SCsetting.getOptioninittime());
		assertEquals(1, SCsetting.getsetting().getInt("ONELEVEL", 0));
		assertEquals("level3#12#0#4", RSA.decrypt(RSA.encrypt("level3#12#0#4")));
	}
}
