/*
 * An immutable row of the online game list, filled once by the constructor. The meaning of flag
 * and name depends on type.
 */
package com.dalrano.chesslive;

//A row of the online game list: type 11 title, 21-23 section headers, 24 fold row (flag: the
//section is shown in full, name: its section), 31/32 game rows (flag: the player is white, name:
//the icon id, "0" for none)
class GameEntry {
	/**
	 * GameListAdapter compares this with the activity's type constants to choose the row layout.
	 */
	final int type;
	final boolean flag;
	/**
	 * For game rows the adapter reads this with Integer.parseInt as a drawable id, so it must be
	 * digits.
	 */
	final String name;
	final String title;
	final String startText;
	final String lastMoveText;
	final String gameId;
	final String state;

	GameEntry(OnlinePlayerOptionActivity activity, int type, boolean flag, String name, String title,
			String startText, String lastMoveText, String gameId, String state) {
		this.type = type;
		this.flag = flag;
		this.name = name;
		this.title = title;
		this.startText = startText;
		this.lastMoveText = lastMoveText;
		this.gameId = gameId;
		this.state = state;
	}
}
