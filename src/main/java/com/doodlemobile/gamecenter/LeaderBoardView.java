/*
 * onSetScene sets the title and calls resume, and refresh runs a QueryScore request through
 * Client.connect off the UI thread. On success, showScores gets the raw result on the UI thread.
 * It fills the list with one "rank. nickname  score" row per entry. It sets the line below to the
 * player's own row if their user id is listed, or else to their saved score. A failed request
 * replaces that line with an error message and leaves the list as it was.
 */
package com.doodlemobile.gamecenter;

import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.doodlemobile.gamecenter.api.APICode;
import com.doodlemobile.gamecenter.api.QueryScore;
import com.doodlemobile.gamecenter.model.GameCenterPrefences;
import com.doodlemobile.gamecenter.net.Client;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Today's scores of this game from QueryScore: the "score" text is a JSON array of
 * {rank, user-id, user-nickname, score}, best first.
 */
public class LeaderBoardView extends Scene {
	ListView mListView;
	TextView mMeView;

	public LeaderBoardView(GameCenterActivity context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(context.getResId("layout", "dm_leaderboard_view"), this);
		mListView = (ListView) findViewById(context.getResId("id", "leaderboard_list"));
		mMeView = (TextView) findViewById(context.getResId("id", "leaderboard_me"));
	}

	@Override
	public void onSetScene() {
		setTitle(mContext.getString(mContext.getResId("string", "dm_leaderboardLabel")));
		resume();
	}

	@Override
	public void refresh() {
		new AsyncTask<Void, Void, QueryScore>() {
			@Override
			protected QueryScore doInBackground(Void... params) {
				QueryScore query = new QueryScore(mContext);
				// Only a query that succeeded is passed on; null marks any failure.
				return Client.connect(mContext, query) == APICode.SUCCESS ? query : null;
			}

			@Override
			protected void onPostExecute(QueryScore query) {
				if (query == null) {
					mMeView.setText("Can not load the leaderboard.");
				} else {
					showScores(query.result);
				}
			}
		}.execute();
	}

	void showScores(String result) {
		ArrayList<String> rows = new ArrayList<String>();
		Long mine = GameCenterPrefences.getMeThisScore();
		// Without a saved score the line reads "Your score: -".
		String me = "Your score: " + (mine == null ? "-" : mine);
		JSONArray scores = (JSONArray) JSONValue.parse(result);
		for (int i = 0; i < scores.size(); i++) {
			JSONObject score = (JSONObject) scores.get(i);
			// Example: rank 3, nickname kb and score 1200 give "3. kb  1200".
			String row = score.get("rank") + ". " + score.get("user-nickname") + "  " + score.get("score");
			rows.add(row);
			// A row with the saved user id replaces the default line; if the id appears more than
			// once, the last match wins.
			if (score.get("user-id").equals(GameCenterPrefences.getUserID())) {
				me = "You: " + row;
			}
		}
		mListView.setAdapter(new ArrayAdapter<String>(mContext,
				mContext.getResId("layout", "dm_leaderboard_listitem"), rows));
		mMeView.setText(me);
	}
}
