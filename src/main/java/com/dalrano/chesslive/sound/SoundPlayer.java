/*
 * Keeps one SoundPool and a map from caller ids to the pool's sound ids, all static. Use it in
 * order: construct once to store the context, call initSounds to create the pool, then loadSounds.
 * Until then playSound does nothing, and it also does nothing while muted. reset releases the pool
 * and forgets every id, so the sounds must be loaded again.
 */
package com.dalrano.chesslive.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

//Short sound effects from the assets, played by id; one pool serves every screen
public class SoundPlayer {
	private static Context context;
	private static SoundPool soundPool;
	private static HashMap<Integer, Integer> sounds = new HashMap<Integer, Integer>();
	private static boolean muted;

	public SoundPlayer(Context context) {
		// The application context is kept rather than the one passed in, so a screen passed in is
		// not held.
		SoundPlayer.context = context.getApplicationContext();
	}

	public static void initSounds() {
		if (soundPool == null) {
			// At most 4 sounds play at once; a second call leaves an existing pool in place.
			soundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_GAME).build()).build();
		}
	}

	//Sound ids pair in order with the asset files; an id already loaded keeps its sound
	public static void loadSounds(int[] ids, String[] files) {
		for (int i = 0; i < ids.length; i++) {
			if (sounds.containsKey(ids[i]))
				continue;
			try (AssetFileDescriptor file = context.getAssets().openFd(files[i])) {
				// The value stored is the pool's own id for the sound, which playSound hands to
				// play.
				sounds.put(ids[i], soundPool.load(file, 1));
			} catch (IOException e) {
				// A file that fails is logged and its id stays unknown, so playing it does nothing
				// and a later loadSounds tries it again.
				Log.e("SoundPlayer", "cannot load " + files[i], e);
			}
		}
	}

	public static void playSound(int id) {
		Integer sound = sounds.get(id);
		if (!muted && soundPool != null && sound != null)
			soundPool.play(sound, 1, 1, 0, 0, 1);
	}

	//Releases every loaded sound and starts an empty pool
	public static void reset() {
		if (soundPool != null)
			soundPool.release();
		soundPool = null;
		sounds.clear();
		initSounds();
	}

	public static void setMuted(boolean muted) {
		SoundPlayer.muted = muted;
	}
}
