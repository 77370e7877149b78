/*
 * Checks the lobby screen against a running game server. The tests cover the profile it shows
 * after registering, renaming, searching for and inviting players, picking a random opponent,
 * answering an invitation, changing the icon, and the reconnect prompt when the server is down.
 * Each test first seeds the server or a scripted opponent, then opens the lobby. It then drives
 * the lobby's views and dialogs and checks what the server, the opponent or the started intent
 * received.
 */
package com.dalrano.chesslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrano.Connect.Connect;
import com.dalrano.Connect.MsgCmdKeyValue;
import com.dalrano.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class OnlineLobbyTest extends Online {
	@Test
	public void registersAndShowsTheProfile() throws Exception {
		// The record is put on the server under the app's id before the lobby opens, so
		// registering returns it instead of creating a new player.
		GameServer.Player p = new GameServer.Player();
		p.id = me;
		p.username = "Alice";
		p.userid = "u1";
		p.winscore = 3;
		p.drawscore = 1;
		p.losescore = 2;
		server.players.put(me, p);
		ActivityRealTimeMain lobby = lobby();
		assertEquals("Alice", ((TextView) view(lobby, "myname")).getText().toString());
		// The score line is built as Win, Draw, Loss from winscore, drawscore and losescore.
		assertEquals("Win:3 Draw:1 Loss:2", ((TextView) view(lobby, "myscore")).getText().toString());
	}

	@Test
	public void newPlayerGetsADefaultNameAndCanRename() throws Exception {
		ActivityRealTimeMain lobby = lobby();
		// A player with no stored record is named Chess_ plus the first six characters of its id.
		assertEquals("Chess_" + me.substring(0, 6), ((TextView) view(lobby, "myname")).getText().toString());
		view(lobby, "username").performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("Carol");
		click(d, YES);
		// The new name must reach the server's record before the lobby label is checked.
		pump(() -> "Carol".equals(server.players.get(me).username));
		assertEquals("Carol", ((TextView) view(lobby, "myname")).getText().toString());
	}

	@Test
	public void searchListsPlayersOrSaysNoneFound() throws Exception {
		// Only the registration on the server matters here; the connection object is not kept.
		new Wire(server, "bob", "Bobby");
		ActivityRealTimeMain lobby = lobby();
		ListView list = (ListView) field(lobby, "mListView");
		((EditText) view(lobby, "searchtext")).setText("bob");
		view(lobby, "search").performClick();
		// Searching for bob lists exactly one player, Bobby, with zero scores.
		pump(() -> list.getAdapter().getCount() == 1);
		assertEquals("Bobby\nWin:0 Draw:0 Loss:0\n", texts(list.getAdapter().getView(0, null, list)));
		((EditText) view(lobby, "searchtext")).setText("zed");
		view(lobby, "search").performClick();
		// A search with no match shows a dialog naming the searched text.
		dialog("We are unable to locate a registered player with the username zed");
	}

	@Test
	public void inviteAListedPlayer() throws Exception {
		Wire bob = new Wire(server, "bob", "Bobby");
		ActivityRealTimeMain lobby = lobby();
		ListView list = (ListView) field(lobby, "mListView");
		// An empty search text still lists Bobby.
		view(lobby, "search").performClick();
		pump(() -> list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.listelement).performClick();
		// NO in the time-limit dialog picks 300 seconds, the limittime the invite carries;
		// randomOpponentWithTwoMinutes shows that YES picks 120.
		click(dialog("Please choose time limit per move."), NO);
		Intent game = shadowOf(lobby).getNextStartedActivity();
		assertEquals(ActivityRealTimeGame.class.getName(), game.getComponent().getClassName());
		assertEquals("invite", game.getStringExtra("slag"));
		assertEquals("bob", game.getStringExtra("oppid"));
		MsgCmdKeyValue invite = bob.expect("invite");
		assertEquals(me, invite.getStrValue("pid"));
		assertEquals("300", invite.getStrValue("limittime"));
	}

	@Test
	public void randomOpponentWithTwoMinutes() throws Exception {
		ActivityRealTimeMain lobby = lobby();
		view(lobby, "random").performClick();
		click(dialog("Please choose time limit per move."), YES);
		Intent game = shadowOf(lobby).getNextStartedActivity();
		assertEquals("random", game.getStringExtra("slag"));
		// YES sets the per-move limit to 120 seconds.
		assertEquals(120, CP.TIME);
		Wire bob = new Wire(server, "bob", "Bobby");
		bob.send("random");
		// gennewgame naming the app's id shows Bobby's random request was paired with the waiting
		// app.
		assertEquals(me, bob.expect("gennewgame").getStrValue("opid"));
	}

	@Test
	public void refuseOrAcceptAnInvitation() throws Exception {
		Wire bob = new Wire(server, "bob", "Bobby");
		ActivityRealTimeMain lobby = lobby();
		bob.send("invite;opid=" + me + ";pid=bob;username=Bobby;winscore=4;drawscore=0;lostscore=1");
		AlertDialog d = dialog("username: Bobby\nwinscore: 4\ndrawscore: 0\nlostscore: 1");
		// The invitation sent no limittime, and the dialog opens with 5 mins.
		assertTrue(("" + shadowOf(d).getMessage()).startsWith("limit time: 5 mins"));
		click(d, NO);
		// Refusing sends reject back to Bobby with his id as opid.
		assertEquals("bob", bob.expect("reject").getStrValue("opid"));
		bob.send("invite;opid=" + me + ";pid=bob;username=Bobby;winscore=4;drawscore=0;lostscore=1");
		click(dialog("username: Bobby"), YES);
		Intent intent = shadowOf(lobby).getNextStartedActivity();
		assertEquals("accept", intent.getStringExtra("slag"));
		// the lobby's link has dropped: the game screen accepts over the one socket it opens
		List<String> news = new ArrayList<String>();
		Connect.add(m -> news.add(m.getcmd()));
		// Closing the shared socket and waiting for its SHUTDOWN event forces the game screen to
		// open its own connection.
		Connect.closesocket();
		pump(() -> news.contains(Connect.SHUTDOWN));
		Robolectric.buildActivity(ActivityRealTimeGame.class, intent).setup();
		pump(() -> news.contains(Connect.CONNSUCCESSED));
		assertEquals(me, bob.expect("gennewgame").getStrValue("opid"));
		// The pause and idle give any second connection attempt time to show; the count must stay
		// at one.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Collections.frequency(news, Connect.CONNSUCCESSED));
	}

	@Test
	public void changeIconOffersGalleryAndCamera() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityRealTimeMain lobby = lobby();
		view(lobby, "myicon").performClick();
		// Item 0 of the icon dialog opens the gallery picker and item 1 opens the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(lobby).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		view(lobby, "myicon").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(lobby).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// The camera is given a content URI from the app's own provider as its output, not a file
		// path.
		assertEquals("content://com.dalrano.chesslive.provider/chesslive/temp.jpg",
				camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
	}

	@Test
	public void serverDownOffersAReconnect() throws Exception {
		server.stop();
		ActivityRealTimeMain lobby = Robolectric.buildActivity(ActivityRealTimeMain.class).setup().get();
		try {
			// The dialog check sits in try so the cleanup below runs even when it fails.
			dialog("Connect to network failed.\nDo you want to reconnect?");
		} finally {
			// its loading loop would hold AsyncTask's one executor, shared by later tests, for 20 s
			set(ActivityRealTimeMain.class, lobby, "isloadingShow", false);
			// Waits until the load task has seen the cleared flag and finished.
			pump(() -> ((AsyncTask<?, ?, ?>) field(lobby, "load")).getStatus() == AsyncTask.Status.FINISHED);
		}
	}
}
