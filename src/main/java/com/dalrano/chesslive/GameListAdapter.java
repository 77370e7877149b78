/*
 * A ListView adapter whose items are GameEntry rows. getView chooses a layout by comparing
 * entry.type with the activity's constants in this order: the title, the fold rows, the game rows,
 * and finally headers. The list is held by reference, so changes the activity makes appear after
 * the list is redrawn. Fold rows call back into activity.showGameList, so the adapter both draws
 * the list and folds or expands its sections.
 */
package com.dalrano.chesslive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

//The rows of the online game list, read from the activity's list as it stands: the title with the
//player's icon, section headers, fold rows that show a section in full or fold it, and games
class GameListAdapter extends BaseAdapter {
	private final Context context;
	private final OnlinePlayerOptionActivity activity;
	/**
	 * This is a raw list shared with the activity, and getView casts every element to GameEntry,
	 * so any other object in it throws ClassCastException.
	 */
	private final ArrayList items;

	GameListAdapter(Context context, OnlinePlayerOptionActivity activity, ArrayList items) {
		this.context = context;
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot and not the game when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GameEntry entry = (GameEntry) items.get(position);
		LayoutInflater inflater = LayoutInflater.from(context);
		if (entry.type == activity.titleMyTurn) {
			View view = inflater.inflate(R.layout.gamelist_title, parent, false);
			// The title row hands its ImageView to the activity, so showIcon and any later icon
			// load draw into the current title view.
			activity.iconView = (ImageView) view.findViewById(R.id.gamelistIcon);
			activity.showIcon();
			return view;
		}
		if (entry.type == activity.txtFold) {
			TextView view = (TextView) inflater.inflate(R.layout.gamelist_fold, parent, false);
			// When flag is true the section is already shown in full, so the row offers to fold
			// it; otherwise it offers to show all.
			view.setText(entry.flag ? R.string.gamelist_fold : R.string.gamelist_show_all);
			// Any name other than yourmove or theirmove selects the finished-games section.
			final int section = entry.name.equals("yourmove") ? activity.expandMyTurn
					: entry.name.equals("theirmove") ? activity.expandTheirTurn : activity.expandOver;
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Folding passes 0 as the first argument and expanding passes the section; the
					// second argument is always the section.
					activity.showGameList(entry.flag ? 0 : section, section);
				}
			});
			return view;
		}
		if (entry.type == activity.gameMyTurn || entry.type == activity.gameTheirTurn) {
			View view = inflater.inflate(R.layout.gamelist_game, parent, false);
			view.setBackgroundResource(entry.type == activity.gameMyTurn ? R.color.gamelist_game31 : R.color.gamelist_game32);
			((ImageView) view.findViewById(R.id.gameIcon)).setImageResource(Integer.parseInt(entry.name));
			((TextView) view.findViewById(R.id.gameTitle)).setText(entry.title);
			((TextView) view.findViewById(R.id.gameStart)).setText(entry.startText);
			((TextView) view.findViewById(R.id.gameLastMove)).setText(entry.lastMoveText);
			return view;
		}
		// Every type not matched above, including unknown ones, is drawn as a section header.
		TextView view = (TextView) inflater.inflate(R.layout.gamelist_header, parent, false);
		// A header that is neither my-turn nor their-turn gets the finished-games text.
		view.setText(entry.type == activity.headerMyTurn ? R.string.gamelist_my_turn
				: entry.type == activity.headerTheirTurn ? R.string.gamelist_their_turn : R.string.gamelist_over);
		return view;
	}
}
