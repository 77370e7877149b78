/*
 * Robolectric tests for the older StatisticsActivity. start() writes one record per level, each
 * passed through RSA.encrypt, into lgApp.settings under "level1", "level2" and so on, then builds
 * the screen, which fills a table of TextViews that cell() finds by resource name. Other tests
 * cover the reset confirmation, and the high-score submit against a GameCenterServer on a free
 * loopback port, where the outcome is read from the toast. submit() shows the order the submit
 * needs: progress dialog, task result, main-looper idle, then the toast.
 */
package com.dalrano.chesslive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.dalrano.server.GameCenterServer;
import com.dalrano.viewelement.SCsetting;
import com.doodlemobile.gamecenter.model.GameCenterPrefences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

//The older statistics screen: the per-level table, its reset and the high-score submit
@RunWith(RobolectricTestRunner.class)
public class OldStatisticsTest {
	/**
	 * With no arguments nothing is written, so the table shows whatever the settings already hold.
	 */
	static StatisticsActivity start(String... records) {
		for (int i = 0; i < records.length; i++)
			lgApp.settings.edit().putString("level" + (i + 1), RSA.encrypt(records[i])).commit();
		return Robolectric.buildActivity(StatisticsActivity.class).setup().get();
	}

	static String cell(StatisticsActivity a, String name) {
		// getIdentifier turns names such as "wr2" into view ids, so cells are picked by a name
		// plus a level number.
		return ((TextView) a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName())))
				.getText().toString();
	}

	@Test
	public void tableShowsCountsAndCutWinRate() {
		// Level 2 with counts 2, 1, 0 gives 2 of 3 = 66.666…, shown cut rather than rounded as
		// "66.66". Level 3 with 1, 0, 0 gives "100.0". Level 1 with all zeros gives "-" instead of
		// dividing by zero, and the unreadable "broken" record at level 4 gives "-" too.
		StatisticsActivity stats = start("level1#0#0#0", "level2#2#1#0", "level3#1#0#0", "broken");
		assertEquals("-", cell(stats, "wr1"));
		assertEquals("2", cell(stats, "wc2"));
		assertEquals("1", cell(stats, "dc2"));
		assertEquals("0", cell(stats, "lc2"));
		assertEquals("66.66", cell(stats, "wr2"));
		assertEquals("100.0", cell(stats, "wr3"));
		assertEquals("-", cell(stats, "wc4"));
	}

	@Test
	public void resetAsksThenClearsEveryLevel() {
		StatisticsActivity stats = start("level1#3#2#1");
		stats.findViewById(R.id.reset_button).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Showing the confirmation leaves the table unchanged; only the positive button clears it.
		assertEquals("3", cell(stats, "wc1"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("-", cell(stats, "wc1"));
		// The cleared record is stored encrypted with all three counts at zero.
		assertEquals("level1#0#0#0", RSA.decrypt(lgApp.settings.getString("level1", null)));
		stats.findViewById(R.id.menu_button).performClick();
		assertTrue(stats.isFinishing());
	}

	static String submit(StatisticsActivity stats) throws Exception {
		// help_button is the button that starts the submit on this screen.
		stats.findViewById(R.id.help_button).performClick();
		assertTrue(stats.progressDialog.isShowing());
		// Waiting on statsTask and then idling the main looper lets the result's handling dismiss
		// the dialog and post the toast before it is read.
		stats.statsTask.get();
		ShadowLooper.idleMainLooper();
		assertFalse(stats.progressDialog.isShowing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void submitSendsTheHighScore() throws Exception {
		// Port 0 lets the system choose a free port, which getPort reports.
		GameCenterServer server = new GameCenterServer(0);
		System.setProperty("gamecenter.url", "http://127.0.0.1:" + server.getPort() + GameCenterServer.PATH);
		new GameCenterPrefences(RuntimeEnvironment.getApplication());
		// SCsetting.highscore is the value the submit sends; the server's reply makes
		// getMeThisScore report 160.
		SCsetting.highscore = 160;
		try {
			assertEquals("Submit Score Success.", submit(start()));
			assertEquals(160L, (long) GameCenterPrefences.getMeThisScore());
		} finally {
			// Stopped in finally so a failed assert never leaves the server running; the last
			// submit then goes to a closed port and must report failure.
			server.stop();
		}
		assertEquals("Submit Score Failed.", submit(start()));
	}

	@Test
	public void submitWithoutNetworkSaysSo() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the submit reports the no-network message.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("Submit Score Failed(Not Available Network)", submit(start()));
	}
}
