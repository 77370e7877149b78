/*
 * Shows the player's profile and lets them change their nickname. Each request runs in a
 * ProfileTask off the UI thread through Client.connect: a profile query on refresh, or a rename on
 * button press. When the request ends, the view toasts the outcome and redraws from
 * GameCenterPrefences, so the screen shows what the preferences hold afterwards, whether or not
 * the request worked. The head icon loads separately through Scene.loadIcon.
 */
package com.doodlemobile.gamecenter;

import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.doodlemobile.gamecenter.api.APICode;
import com.doodlemobile.gamecenter.api.ChangeUserName;
import com.doodlemobile.gamecenter.api.ConnectAPI;
import com.doodlemobile.gamecenter.api.QueryDoodleID;
import com.doodlemobile.gamecenter.model.GameCenterPrefences;
import com.doodlemobile.gamecenter.net.Client;
import com.doodlemobile.gamecenter.utils.DMUtils;

/**
 * The player's profile: head icon, nickname, id, level, XP and the last submitted score, fetched
 * with QueryDoodleID; the nickname is changed with ChangeUserName.
 */
public class ProfileView extends Scene {
	ImageView mIconView;
	TextView mNameView;
	TextView mIdView;
	TextView mLevelView;
	TextView mXPView;
	TextView mScoreView;
	EditText mNewNameView;

	public ProfileView(GameCenterActivity context, AttributeSet attrs) {
		super(context, attrs);
		// Resources are looked up by name through getResId, so the layout and every id must exist
		// under these exact names.
		LayoutInflater.from(context).inflate(context.getResId("layout", "dm_profile_view"), this);
		mIconView = (ImageView) findViewById(context.getResId("id", "profile_icon"));
		mNameView = (TextView) findViewById(context.getResId("id", "profile_name"));
		mIdView = (TextView) findViewById(context.getResId("id", "profile_id"));
		mLevelView = (TextView) findViewById(context.getResId("id", "profile_level"));
		mXPView = (TextView) findViewById(context.getResId("id", "profile_xp"));
		mScoreView = (TextView) findViewById(context.getResId("id", "profile_score"));
		mNewNameView = (EditText) findViewById(context.getResId("id", "profile_new_name"));
		findViewById(context.getResId("id", "profile_rename")).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Trimming makes a name of only spaces count as empty, so nothing is sent.
						String name = mNewNameView.getText().toString().trim();
						if (name.length() > 0) {
							new ProfileTask("Name changed.", "Change name failed.")
									.execute(new ChangeUserName(mContext, name));
						}
					}
				});
	}

	@Override
	public void onSetScene() {
		setTitle(mContext.getString(mContext.getResId("string", "dm_profileLabel")));
		// resume leads through onResume to refresh, so showing the scene always queries the server
		// again.
		resume();
	}

	@Override
	public void refresh() {
		// There is no success text here, so a working query only redraws; a failed one also
		// toasts.
		new ProfileTask(null, "Can not connect to the game center.").execute(new QueryDoodleID(mContext));
	}

	void showUser() {
		mNameView.setText(GameCenterPrefences.getNikename());
		mIdView.setText("ID: " + GameCenterPrefences.getUserID());
		mLevelView.setText("Level: " + GameCenterPrefences.getLevel());
		mXPView.setText("XP: " + GameCenterPrefences.getXP() + "/" + GameCenterPrefences.getNextXP());
		Long score = GameCenterPrefences.getMeThisScore();
		// A score never stored reads as null and shows as "-".
		mScoreView.setText("Score: " + (score == null ? "-" : score));
		// The icon address is built from the stored user id, so it follows whichever id the
		// preferences hold at redraw time.
		loadIcon(mIconView, DMUtils.getHeadIconImageUri(GameCenterPrefences.getUserID()));
	}

	// sends one request, then shows the stored profile and the outcome's toast
	private class ProfileTask extends AsyncTask<ConnectAPI, Void, Integer> {
		private String mSuccess;
		private String mFailure;

		ProfileTask(String success, String failure) {
			mSuccess = success;
			mFailure = failure;
		}

		@Override
		protected Integer doInBackground(ConnectAPI... apis) {
			// Only the first request passed to execute is sent.
			return Client.connect(mContext, apis[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A null text for the outcome means no toast; the redraw happens either way.
			String text = result == APICode.SUCCESS ? mSuccess : mFailure;
			if (text != null) {
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			}
			showUser();
		}
	}
}
