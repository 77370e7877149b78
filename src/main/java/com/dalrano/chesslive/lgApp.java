/*
 * Holds application-wide state. onCreate publishes the application context and the saved settings
 * in static fields, then initialises SCsetting, ComputerAI and Nammu. The older online screen's
 * connection and its sets of drawn and draw-offered game ids live on the instance, so they last as
 * long as the process.
 */
package com.dalrano.chesslive;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dalrano.chesslive.connect.Connection;
import com.dalrano.chesslive.nammu.Nammu;
import com.dalrano.viewelement.SCsetting;

import java.util.HashSet;

//The application: the context and settings that both generations of screens share
public class lgApp extends Application {
	public static Context context;
	public static SharedPreferences settings;
	//true until the main screen has shown its loading screen once
	public static boolean isfirst = true;
	public static boolean newAppLaunch = true;
	//the older online screen's: its server link, and the games the server said were drawn or offered a draw
	public Connection connection = new Connection(this);
	/**
	 * Sets, so each game id is held at most once; the clear methods empty them.
	 */
	public HashSet<String> drawnGames = new HashSet<String>(), drawOfferedGames = new HashSet<String>();

	@Override
	public void onCreate() {
		super.onCreate();
		// The static fields are set before the initialisers below run.
		context = getApplicationContext();
		settings = getSharedPreferences("Chess_settings", MODE_PRIVATE);
		SCsetting.init();
		ComputerAI.set();
		Nammu.init(this);
	}

	//the picture on a game's row in the older online screen; every game shows the same one
	public int getIconId(String gameId) {
		return R.drawable.gamelist_game;
	}

	public void clearDrawnGames() {
		drawnGames.clear();
	}

	public void clearDrawOfferedGames() {
		drawOfferedGames.clear();
	}
}
