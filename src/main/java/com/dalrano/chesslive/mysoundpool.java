/*
 * Plays the button and game sounds. The first call of any method loads the five sound files into
 * SoundPlayer and applies the saved sound option; game sound numbers reach SoundPlayer ids through
 * GAME_SOUNDS.
 */
package com.dalrano.chesslive;

import com.dalrano.chesslive.sound.SoundPlayer;
import com.dalrano.viewelement.SCsetting;

//The current screens' sounds over SoundPlayer, loaded on first use with the saved sound option
public class mysoundpool {
	/**
	 * Indexed by game sound number: 1 plays id 2, 2 plays id 3, 3 plays id 5, 4 plays id 4. Index
	 * 0 maps to id 0, which is never loaded, so it plays nothing.
	 */
	private static final int[] GAME_SOUNDS = {0, 2, 3, 5, 4};
	private static boolean loaded;

	private static void load() {
		if (loaded)
			return;
		// Set before loading, so the files are requested at most once per process.
		loaded = true;
		new SoundPlayer(lgApp.context);
		SoundPlayer.initSounds();
		SoundPlayer.loadSounds(new int[] {1, 2, 3, 4, 5},
				new String[] {"button.ogg", "move.ogg", "capture.ogg", "check.ogg", "checkmate.ogg"});
		SoundPlayer.setMuted(!SCsetting.isOptionissound());
	}

	public static void playbuttonsound() {
		load();
		SoundPlayer.playSound(1);
	}

	//1 move, 2 capture, 3 mate, 4 check
	public static void playgamesound(int sound) {
		load();
		SoundPlayer.playSound(GAME_SOUNDS[sound]);
	}

	public static void is(boolean on) {
		// Loading first matters: load applies the saved option, and on a later first call it would
		// undo this choice.
		load();
		SoundPlayer.setMuted(!on);
	}
}
