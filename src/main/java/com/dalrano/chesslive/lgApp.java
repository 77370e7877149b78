package com.dalrano.chesslive;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dalrano.chesslive.nammu.Nammu;
import com.dalrano.viewelement.SCsetting;

//The application: the context and settings that both generations of screens share
public class lgApp extends Application {
	public static Context context;
	public static SharedPreferences settings;
	//true until the main screen has shown its loading screen once
	public static boolean isfirst = true;
	public static boolean newAppLaunch = true;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		settings = getSharedPreferences("Chess_settings", MODE_PRIVATE);
		SCsetting.init();
		ComputerAI.set();
		Nammu.init(this);
	}
}
