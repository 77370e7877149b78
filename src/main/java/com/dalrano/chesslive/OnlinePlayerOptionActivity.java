/*
 * Shows the user's online chess games. onStart registers a connection listener and calls
 * loadGames, which shows a cancelable progress dialog and runs GameListLoadTask. parseGameList
 * splits the downloaded text in responseData into your-turn, their-turn and finished buckets and
 * into pending draw, resign and decline notices. showGameList then builds the list rows, and
 * showNotices pops one dialog per notice. The player icon is fetched on a background thread by
 * downloadIcon and drawn by showIcon; onStop removes the listener and onDestroy releases the
 * connection held by the lgApp application object.
 */
package com.dalrano.chesslive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doodlemobile.gamecenter.net.FetchManager;
import com.dalrano.chesslive.connect.ConnectionListener;
import com.dalrano.chesslive.sound.SoundPlayer;

import java.util.ArrayList;
import java.util.Collections;

public class OnlinePlayerOptionActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Static, so notices outlive any one instance of this screen until showNotices shows and
	 * clears them.
	 */
	static ArrayList pendingNotices = new ArrayList();

	lgApp app;

	/**
	 * Rows handed to the list adapter; showGameList rebuilds them each time from the three buckets
	 * below.
	 */
	ArrayList listItems = new ArrayList();
	ArrayList myTurnGames = new ArrayList();
	ArrayList theirTurnGames = new ArrayList();
	ArrayList finishedGames = new ArrayList();

	ProgressDialog loadingDialog = null;
	private GameListLoadTask loadTask = null;

	private ConnectionListener statusListener = new GameStatusListener(this);
	Context appContext;
	
	/**
	 * Returns true only when the fetch returns data, which is kept in iconData for showIcon. A
	 * null result sets iconData to null. An exception is printed and gives false, leaving iconData
	 * as it was.
	 */
	final boolean loadIcon(String iconURL) {
		try {
			if ((iconData = FetchManager.getImageFromNet(iconURL)) != null) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Clearing the flag makes MainActivity's next onCreate take the short one-message path.
	 */
	final void closeActivity() {
		lgApp.newAppLaunch = false;
		this.finish();
	}
	
	/**
	 * expandedSection chooses which section lists all its games; the others show at most two.
	 * scrollSection chooses the scroll row.
	 */
	final void showGameList(int expandedSection, int scrollSection) {
		ListView gameListView = (ListView) findViewById(R.id.gamesListView);
		gameListView.setAdapter(new GameListAdapter(this, this, listItems));
		if (scrollSection==expandMyTurn) {
			gameListView.setSelection(0);
		} else if (scrollSection==expandTheirTurn) {
			gameListView.setSelection(5);
		} else if (scrollSection==expandOver) {
			gameListView.setSelection(9);
		} else {
			gameListView.setSelection(0);
		}
		
		// Each section with games adds a header, then either all its games and an expanded fold
		// row, or its first one or two games and a collapsed fold row tagged with the section
		// name. An empty section adds nothing. Example: three your-turn games with expandedSection
		// set to expandTheirTurn give title, header, game 0, game 1 and a fold row flagged false.
		listItems.clear();

		GameEntry lgEntry = null;
		// The title row is added even when every bucket is empty.
		lgEntry = new GameEntry(this, titleMyTurn, true, null, null,
				null, null, null, null);
		listItems.add(lgEntry);
		
		if (myTurnGames.size() > 0) {
			lgEntry = new GameEntry(this, headerMyTurn, true, null, null,
					null, null, null, null);
			listItems.add(lgEntry);
			if (expandMyTurn == expandedSection) {
				listItems.addAll(myTurnGames);
				lgEntry = new GameEntry(this, txtFold, true, "yourmove", null,
						null, null, null, null);
				listItems.add(lgEntry);
			} else {
				listItems.add(myTurnGames.get(0));
				if (myTurnGames.size()>1)
					listItems.add(myTurnGames.get(1));
				lgEntry = new GameEntry(this, txtFold, false, "yourmove", null,
						null, null, null, null);
				listItems.add(lgEntry);
			}
		}
		
		lgEntry = null;
		if (theirTurnGames.size() > 0) {
			lgEntry = new GameEntry(this, headerTheirTurn, true, null, null,
					null, null, null, null);
			listItems.add(lgEntry);
			if (expandTheirTurn == expandedSection) {
				listItems.addAll(theirTurnGames);
				lgEntry = new GameEntry(this, txtFold, true, "theirmove", null,
						null, null, null, null);
				listItems.add(lgEntry);
			} else {
				listItems.add(theirTurnGames.get(0));
				if (theirTurnGames.size()>1)
					listItems.add(theirTurnGames.get(1));
				lgEntry = new GameEntry(this, txtFold, false, "theirmove", null,
						null, null, null, null);
				listItems.add(lgEntry);
			}
		}
		
		lgEntry = null;
		if (finishedGames.size() > 0) {
			lgEntry = new GameEntry(this, headerOver, true, null, null,
					null, null, null, null);
			listItems.add(lgEntry);
			if (expandOver == expandedSection) {
				listItems.addAll(finishedGames);
				lgEntry = new GameEntry(this, txtFold, true, "gameover", null,
						null, null, null, null);
				listItems.add(lgEntry);
			} else {
				listItems.add(finishedGames.get(0));
				if (finishedGames.size()>1)
					listItems.add(finishedGames.get(1));
				lgEntry = new GameEntry(this, txtFold, false, "gameover", null,
						null, null, null, null);
				listItems.add(lgEntry);
			}
		}
		// The adapter was set on the list before it was filled, so the list view is told of the rows.
		((GameListAdapter) gameListView.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Back can cancel the dialog but a touch outside cannot; LoadCancelListener decides what a
	 * cancel does. The dialog is kept in a field so onPause can check it.
	 */
	public final void loadGames() {
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("Loading...");
		loadingDialog.setCancelable(true);
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setOnCancelListener(new LoadCancelListener(this));
		loadingDialog.show();
		loadTask = new GameListLoadTask(this);
		loadTask.execute();
	}
	
	/**
	 * Raw list text that parseGameList splits.
	 */
	String responseData = new String();
	boolean initialized = false;
	boolean dialogShowing = false;
	boolean refreshPending = false;
	boolean downloadDone = false;
	byte[] emptyBuffer = new byte[0];
	String opponentNameForDraw = null;
	// Records are separated by '#', their ten fields by '%'
	final void parseGameList() {
		myTurnGames.clear();
		theirTurnGames.clear();
		finishedGames.clear();
		// Index 0 holds whatever comes before the first '#', so the loop starts at 1.
		String[] lotsOfGames = responseData.split("#");
		for (int i = 1; i < lotsOfGames.length; i++) {
			String oneGame = lotsOfGames[i];
			String[] info = oneGame.split("%");
			// A record with any other field count stops parsing: a toast shows and the activity
			// finishes, leaving the buckets with only the records parsed so far. String.split
			// drops trailing empty strings, so a record that ends in empty fields also fails here.
			if (info.length != 10) {
				Toast.makeText(appContext, "Download Data Error, "+"Please try again.",
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			// Fields 1 and 3 hold the two users' ids. The other user's name is field 4 when the
			// user is in field 1, and field 2 when the user is in field 3; every branch below
			// picks the name this way. Example: in g7%u1%Ann%u2%Bob%..., user u1 is shown Bob and
			// user u2 is shown Ann.
			if (app.drawnGames.contains(info[0])) {
				if (app.connection.userId.equals(info[1])) {
					GameNotice gameNotice = new GameNotice(this,
							noticeDraw, info[4]);
					pendingNotices.add(gameNotice);
				} else if (app.connection.userId.equals(info[3])) {
					GameNotice gameNotice = new GameNotice(this,
							noticeDraw, info[2]);
					pendingNotices.add(gameNotice);
				}
			}

			// Every draw-offer notice gives the field-1 user the letter "w" and the field-3 user
			// "b".
			if (app.drawOfferedGames.contains(info[0])) {
				if (app.connection.userId.equals(info[1])) {
					GameNotice gameNotice = new GameNotice(this, info[4], info[0],
							info[3], "w");
					pendingNotices.add(gameNotice);
				} else if (app.connection.userId.equals(info[3])) {
					GameNotice gameNotice = new GameNotice(this, info[2], info[0],
							info[1], "b");
					pendingNotices.add(gameNotice);
				}
			}

			// Field 9 is an event code checked separately for each side. A record can also have
			// queued a notice above from the app's drawn or draw-offered sets, so one game may add
			// two notices.
			if (app.connection.userId.equals(info[1])) {
				if (info[9].equals("op")) {
					GameNotice gameNotice = new GameNotice(this,
							noticeDeclined, info[4]);
					pendingNotices.add(gameNotice);
				}
				if (info[9].equals("or")) {
					GameNotice gameNotice = new GameNotice(this,
							noticeResigned, info[4]);
					pendingNotices.add(gameNotice);
				}
				if (info[9].equals("od")) {
					GameNotice gameNotice = new GameNotice(this, info[4], info[0],
							info[3], "w");
					pendingNotices.add(gameNotice);
				}
				if (info[9].equals("oa")) {
					GameNotice gameNotice = new GameNotice(this,
							noticeDraw, info[4]);
					pendingNotices.add(gameNotice);
				}
			} else if (app.connection.userId.equals(info[3])) {
				if (info[9].equals("pr")) {
					GameNotice gameNotice = new GameNotice(this,
							noticeResigned, info[2]);
					pendingNotices.add(gameNotice);
				}
				if (info[9].equals("pd")) {
					GameNotice gameNotice = new GameNotice(this, info[2], info[0],
							info[1], "b");
					pendingNotices.add(gameNotice);
				}
				if (info[9].equals("pa")) {
					GameNotice gameNotice = new GameNotice(this,
							noticeDraw, info[2]);
					pendingNotices.add(gameNotice);
				}
			}

			// Computed for every record, but the "dd" and "sb" rows use icon "0" instead.
			String icon_id = app.getIconId(info[0]) + "";
			// Field 5 is the game state, and one code lands in opposite buckets for the two sides:
			// "wm" puts the game in myTurnGames for the field-1 user and in theirTurnGames for the
			// field-3 user, and "bm" does the reverse. A record in which neither id matches the
			// user adds no row.
			if (app.connection.userId.equals(info[1])) {
				if (info[5].equals("wm")) {
					GameEntry lgEntry = new GameEntry(this,
							gameMyTurn, true, icon_id,
							"Chess with " + info[4],
							"start " + info[6], "last move " + info[7],
							info[0], info[5]);
					myTurnGames.add(lgEntry);
				} else if (info[5].equals("bm")) {
					GameEntry lgEntry = new GameEntry(this,
							gameTheirTurn, true, icon_id,
							"Chess with " + info[4],
							"start " + info[6], "last move " + info[7],
							info[0], info[5]);
					theirTurnGames.add(lgEntry);
				} else if (info[5].equals("ww")) {
					GameEntry lgEntry = new GameEntry(this,
							gameMyTurn, true, icon_id,
							"You Beat " + info[4],
							"start " + info[6], "last move " + info[7],
							info[0], info[5]);
					finishedGames.add(lgEntry);
				} else if (info[5].equals("bw")) {
					GameEntry lgEntry = new GameEntry(this,
							gameTheirTurn, true, icon_id,
							info[4] + " Beat You",
							"start " + info[6], "last move " + info[7],
							info[0], info[5]);
					finishedGames.add(lgEntry);
				} else if (info[5].equals("dr")) {
					GameEntry lgEntry = new GameEntry(this,
							gameTheirTurn, true, icon_id,
							"Draw with " + info[4],
							"start " + info[6], "last move " + info[7],
							info[0], info[5]);
					finishedGames.add(lgEntry);
				} else if (info[5].equals("dd")) {
					GameEntry lgEntry = new GameEntry(this,
							gameTheirTurn, true, "0",
							info[4] + " Declined You",
							"start " + info[6], "last move " + info[7],
							info[0], info[5]);
					finishedGames.add(lgEntry);
				} else if (info[5].equals("sb")) {
					GameEntry lgEntry = new GameEntry(this,
							gameMyTurn, true, "0", "Chess with "
							+ info[4], "start " + info[6],
							"No moves yet", info[0], info[5]);
					myTurnGames.add(lgEntry);
				}
			} else if (app.connection.userId.equals(info[3])) {
				if (info[5].equals("wm")) {
					GameEntry lgEntry = new GameEntry(this,
							gameTheirTurn, false, icon_id,
							"Chess with " + info[2],
							"start " + info[6], "last move " + info[7],
							info[0], info[5]);
					theirTurnGames.add(lgEntry);
				} else if (info[5].equals("bm")) {
					GameEntry lgEntry = new GameEntry(this,
							gameMyTurn, false, icon_id,
							"Chess with " + info[2],
							"start " + info[6], "last move " + info[7],
							info[0], info[5]);
					myTurnGames.add(lgEntry);
				} else if (info[5].equals("ww")) {
					GameEntry lgEntry = new GameEntry(this,
							gameTheirTurn, false, icon_id,
							info[2] + " Beat You",
							"start " + info[6], "last move " + info[7],
							info[0], info[5]);
					finishedGames.add(lgEntry);
				} else if (info[5].equals("bw")) {
					GameEntry lgEntry = new GameEntry(this,
							gameMyTurn, false, icon_id,
							"You Beat " + info[2],
							"start " + info[6], "last move " + info[7],
							info[0], info[5]);
					finishedGames.add(lgEntry);
				} else if (info[5].equals("dr")) {
					GameEntry lgEntry = new GameEntry(this,
							gameTheirTurn, false, icon_id,
							"Draw with " + info[2],
							"start " + info[6], "last move " + info[7],
							info[0], info[5]);
					finishedGames.add(lgEntry);
				} else if (info[5].equals("dd")) {
					GameEntry lgEntry = new GameEntry(this,
							gameMyTurn, false, "0",
							"You declined " + info[2],
							"start " + info[6], "last move " + info[7],
							info[0], info[5]);
					finishedGames.add(lgEntry);
				}
			}
		}

		// Only the your-turn bucket is reversed; the other two keep the order of the response.
		Collections.reverse(myTurnGames);
		// Clearing these sets after the loop means each drawn or draw-offered game queues its
		// notice in one parse only.
		app.clearDrawnGames();
		app.clearDrawOfferedGames();
	}
		
	final void showNotices() {
		// Each notice gets its dialog at once, without waiting for the previous one, so several
		// notices stack on screen.
		for (int i = 0; i < pendingNotices.size(); i++) {
			switch (((GameNotice) pendingNotices.get(i)).noticeID) {
			case noticeDeclined:
				new AlertDialog.Builder(this)
						.setTitle("Declined")
						.setMessage(
								((GameNotice) pendingNotices.get(i)).opponentName
										+ " has declined your request to play.")
						.setPositiveButton("ok", null).show();
				break;
			case noticeResigned:
				new AlertDialog.Builder(this)
						.setTitle("You Won!")
						.setMessage(
								((GameNotice) pendingNotices.get(i)).opponentName
										+ " resigned.")
						.setPositiveButton("ok", null).show();
				break;
			case noticeDraw:
				new AlertDialog.Builder(this)
						.setTitle("Draw!")
						.setMessage(
								"Your game with "
										+ ((GameNotice) pendingNotices.get(i)).opponentName
										+ " ended in a draw!")
						.setPositiveButton("ok", null).show();
				break;
			case noticeDrawRequested:
				String gameColor = ((GameNotice) pendingNotices.get(i)).playerColor;
				String gameID = ((GameNotice) pendingNotices.get(i)).gameID;
				String moveNo = ((GameNotice) pendingNotices.get(i)).moveNumber;
				// Kept in a field for onCreateDialog; with several draw requests it holds the name
				// from the last one.
				opponentNameForDraw = ((GameNotice) pendingNotices.get(i)).opponentName;
				new AlertDialog.Builder(this)
						.setMessage(
								((GameNotice) pendingNotices.get(i)).opponentName
										+ " has offered a draw. Would you like to accept?")
						.setPositiveButton("YES",
								new AcceptDrawListener(this, gameColor, gameID,
										moveNo)).setNegativeButton("NO", null)
						.show();
				break;
			default:
				break;

			}
		}
		pendingNotices.clear();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Creating this dialog also starts a fresh list load, and the message uses the name saved
		// by showNotices.
		dialogShowing = true;
		loadGames();
		return new AlertDialog.Builder(this)
		.setTitle("Draw!")
		.setMessage(
				"Your game with "
						+ opponentNameForDraw
						+ " ended in a draw!")
		.setPositiveButton("ok", null).create();
	}
	
	/**
	 * All these codes differ from each other, so a row or notice can be told apart by its code
	 * alone.
	 */
	final int headerMyTurn = 21, headerTheirTurn = 22, headerOver = 23;
	final int gameMyTurn = 31, gameTheirTurn = 32;
	// Codes telling which section of the list is shown in full
	final int titleMyTurn = 11, txtFold = 24, expandMyTurn = 111, expandTheirTurn = 222, expandOver = 333;
	/**
	 * Values of GameNotice.noticeID that showNotices switches on.
	 */
	final int noticeDeclined = 71, noticeResigned = 72, noticeDraw = 73, noticeDrawRequested = 74;
	
	final void bindButtons() {
		newGameLayout = (RelativeLayout) findViewById(R.id.newGame);
		newGameLayout.setClickable(true);
		newGameLayout.setOnClickListener(new NewGameListener(this));
		backButton = (ImageButton) findViewById(R.id.mainBackBtn);
		backButton.setClickable(true);
		backButton.setOnClickListener(new GameListBackListener(this));
	}

	public final void downloadIcon() {
		// Runs on its own thread so the network fetch in loadIcon stays off the UI thread.
		new Thread(new IconDownloadRunnable(this)).start();
	}

	/**
	 * Does nothing until both the view and the data are set. The old image is cleared before the
	 * new bitmap is decoded. decodeByteArray returns null for data it cannot decode, which leaves
	 * the view empty.
	 */
	public final synchronized void showIcon() {
		if (iconView == null || iconData == null) {
			Log.v("show icon", "failed");
			return;
		}
		iconView.setImageBitmap(null);
		iconBitmap = BitmapFactory.decodeByteArray(iconData, 0, iconData.length);
		iconView.setImageBitmap(iconBitmap);
		Log.v("show icon", "success");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request code, and only a result equal to RESULT_OK, reloads the user info and
		// fetches the icon again.
		if (requestCode == iconRequestCode && resultCode == RESULT_OK) {
			Log.v("change icon", "change icon");
			app.connection.reloadUserInfo(app);
			downloadIcon();
		}
	}

	private RelativeLayout newGameLayout;
	private ImageButton backButton;
	public Handler uiHandler = new GameListHandler(this);

	private byte[] iconData = null;
	public Handler iconHandler = new IconHandler(this);
	private Bitmap iconBitmap = null;
	/**
	 * Request code matched in onActivityResult.
	 */
	public int iconRequestCode = 10001;
	ImageView iconView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamelist);
		
		appContext = getApplicationContext();
		
		// The application object must be an lgApp; it holds the connection and the drawn and
		// draw-offered game sets that parsing reads.
		app = (lgApp) getApplicationContext();

		initialized = false;
		dialogShowing = false;
		refreshPending = false;
		downloadDone = false;
		// GameListInitRunnable runs on a new thread, alongside the loadGames call that onStart
		// makes.
		new Thread(new GameListInitRunnable(this)).start();
	}
	
	@Override
	protected void onPause() {		
		dialogShowing = false;
		refreshPending = false;
		// If a load is still showing its dialog, the screen closes instead of staying open
		// without data.
		if (loadingDialog!=null&&loadingDialog.isShowing())  {
			loadingDialog.dismiss();
			closeActivity();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Pairs with addListener in onStart.
		app.connection.removeListener(statusListener);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The connection is held by the shared application object and is released only when this
		// screen is destroyed, not when it is just stopped.
		app.connection.release();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered here and removed in onStop. Because loadGames runs on every start, returning
		// to this screen reloads the list.
		app.connection.addListener(statusListener);
		dialogShowing = true;
		loadGames();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back finishes the screen with the launch flag cleared, as closeActivity does, and the
		// event still goes to the superclass.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			SoundPlayer.playSound(1);
			lgApp.newAppLaunch = false;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
    	// Only plays the click sound; the screen's actions use their own listeners.
    	SoundPlayer.playSound(1);
	}
}
