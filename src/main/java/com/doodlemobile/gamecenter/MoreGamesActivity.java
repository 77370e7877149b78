/*
 * Lists the promoted games with picture and name, and opens a game's market page on tap. The list
 * fills twice: at once from whatever FeatureGamesFactory already holds, then again when a fresh
 * download ends. The second fill works because that callback runs on the UI thread and simply
 * reloads the adapter.
 */
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.doodlemobile.gamecenter.featuregames.FeatureGame;
import com.doodlemobile.gamecenter.featuregames.FeatureGamesFactory;

/**
 * The promoted games, picture and name; a tap opens the game's market page.
 */
public class MoreGamesActivity extends Activity {

	private ArrayAdapter<FeatureGame> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dm_moregames);
		mAdapter = new ArrayAdapter<FeatureGame>(this, R.layout.dm_moregames_item) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A row is recycled when the list passes an old one back. A game whose picture did
				// not download has a null mImage, which clears the icon.
				View row = convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.dm_moregames_item, parent, false);
				FeatureGame game = getItem(position);
				((ImageView) row.findViewById(R.id.moregames_icon)).setImageBitmap(game.mImage);
				((TextView) row.findViewById(R.id.moregames_name)).setText(game.mGameName);
				return row;
			}
		};
		ListView list = (ListView) findViewById(R.id.moregames_list);
		// The empty view stays up until a list with games arrives.
		list.setEmptyView(findViewById(R.id.moregames_empty));
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any failure to start the market page, such as no app handling the uri, ends in a
				// toast instead of a crash.
				try {
					startActivity(mAdapter.getItem(position).getIntent());
				} catch (Exception e) {
					Toast.makeText(MoreGamesActivity.this, "Market Not Work", Toast.LENGTH_LONG).show();
				}
			}
		});
		showGames();
		FeatureGamesFactory.getGameList(this, new Runnable() {
			public void run() {
				showGames();
			}
		});
	}

	private void showGames() {
		// Clearing first makes the second call replace the rows instead of appending duplicates.
		mAdapter.clear();
		mAdapter.addAll(FeatureGamesFactory.getmGameList());
	}
}
