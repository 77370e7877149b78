/*
 * Test screen for the game center: on creation it sets up the feature screen and analytics, logs
 * the app version, then wires each button to a game-center action. The profile, leaderboard and
 * friends buttons each open GameCenterActivity and name the screen to show in a "classname" extra.
 * The other buttons submit a score, show the promote dialog or open MoreGamesActivity. Flurry
 * sessions open in onStart and close in onStop, next to DoodleMobileAnaylise, which is started in
 * onCreate.
 */
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.doodlemobile.gamecenter.featurescreen.FeatureScreen;
import com.flurry.android.FlurryAgent;

import java.util.Random;

public class GameTestActivity extends Activity {
	/**
	 * Id passed to showDialog; onCreateDialog matches it to build a PromoteDialog.
	 */
	public final static int DIALOG_PROMOTE_DIALOG = 100001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamecenter_main);
		DoodleMobileAnaylise.onCreate(this);
		FeatureScreen.setInactiveThisTime();
		FeatureScreen.SetOnFeatureScreen(this, 10, true);
		FeatureScreen.setActiveFromDelay();
		DoodleMobilePublic.setFeatureViewRefreshTime(10);

		String versionName = DoodleMobilePublic.getAppVersionName();
		int versionCode = DoodleMobilePublic.getAppVersionCode();
		
		Log.i("platform", "appVerName = "+versionName +"; appVerCode = " + versionCode);
		init();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, so the analytics session spans the time the activity
		// is visible.
		FlurryAgent.onStartSession(this, "xxxxxxx");
	}

	void init() {
		View profile = findViewById(R.id.profile);
		profile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GameTestActivity.this, GameCenterActivity.class);
				// The "classname" extra holds the fully qualified name of the screen to host in
				// GameCenterActivity; the leaderboard and friends buttons below use the same key
				// with their own class names.
				intent.putExtra("classname", "com.doodlemobile.gamecenter.ProfileActivity");
				startActivity(intent);
			}
		});
		
		View leaderboard = findViewById(R.id.leaderboard);
		leaderboard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GameTestActivity.this, GameCenterActivity.class);
				intent.putExtra("classname", "com.doodlemobile.gamecenter.LeaderBoardActivity");

				startActivity(intent);
			}
		});
		
		View friends = findViewById(R.id.friends);
		friends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GameTestActivity.this, GameCenterActivity.class);
				intent.putExtra("classname", "com.doodlemobile.gamecenter.FriendsActivity");

				startActivity(intent);
			}
		});
		
		View score = findViewById(R.id.submitscore);
		score.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ScoreSubmit mScoreSubmit = new ScoreSubmit();
				Random rand = new Random(100); 
				int doubleNum = rand.nextInt(100);
				
				// The score drawn above, always in the range 0 to 99, is sent with the
				// application's base context; the listener reports the outcome as a Toast, with
				// the error code on failure.
				mScoreSubmit.submit(getBaseContext(), doubleNum);
				mScoreSubmit.setOnSubmitScoreListener(new ScoreSubmit.onSubmitScoreListener() {
					public void onSuccess() {
						Toast.makeText(getBaseContext(), "Submit Score Success!", Toast.LENGTH_LONG).show();
					}
					public void onFailed(int errorCode) {
						Toast.makeText(getBaseContext(), "Submit Score Error: "+errorCode, Toast.LENGTH_LONG).show();
					}
				});
			}
		});
		
		View dialog = findViewById(R.id.dialog);
		dialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DIALOG_PROMOTE_DIALOG);
				PromoteDialog dlg = new PromoteDialog(GameTestActivity.this, R.style.NobackDialog);
				dlg.show();
				
			}
		});
		
		View moregames = findViewById(R.id.moregames);
		moregames.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GameTestActivity.this, MoreGamesActivity.class);
					
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the Flurry session opened in onStart, then stops the DoodleMobileAnaylise tracking
		// that onCreate started.
		FlurryAgent.onEndSession(this);
		DoodleMobileAnaylise.onStop(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only the promote id is handled here; any other id falls through to the default Activity
		// behaviour.
		if (id == DIALOG_PROMOTE_DIALOG) {
			return new PromoteDialog(this, R.style.NobackDialog);
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Toggles the feature screen by message code: a what of 1 reactivates it through
	 * setActiveFromDelay, and any other value marks it inactive for this time.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				FeatureScreen.setActiveFromDelay();
			} else {
				FeatureScreen.setInactiveThisTime();
			}
		}
	};
}
