/*
 * Static entry points for a session. Session start creates the shared settings singleton, records
 * device info into it, then launches a QueryIDTask with the activity, and asks FeatureGamesFactory
 * for a game list only when the network is available. A separate helper reads an application ID
 * from the manifest meta-data. A static debug flag and log-level constants are also held here.
 */
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.doodlemobile.gamecenter.featuregames.FeatureGamesFactory;

public class DoodleMobile {
	 
	/**
	 * Levels are distinct powers of two, so they can be combined as bit flags, e.g. WARN | ERROR
	 * is 12.
	 */
	public final static int LOG_LEVEL_DEBUG = 1;
	public final static int LOG_LEVEL_INFO = 2;
	public final static int LOG_LEVEL_WARN = 4;
	public final static int LOG_LEVEL_ERROR = 8;
	public final static int LOG_LEVEL_FATAL = 16;
	
	/*
	 * Reads the "doodle_mobile_appid" meta-data entry, either as a string or as an int.
	 */
	public static String getApplicationID(Context context) {  
        ApplicationInfo info;  
        String ApplicaitonID = null;
        Bundle bundle = null;
        try {  
            info = context.getPackageManager().getApplicationInfo(  
                    context.getPackageName(), PackageManager.GET_META_DATA);  
              
             bundle = info.metaData;
             ApplicaitonID = bundle.getString( 
            		"doodle_mobile_appid");
             // A null string forces the catch path, which retries the same key as an int, so a
             // numeric value such as 12345 comes back as "12345".
             if(ApplicaitonID == null)
            	 throw new Exception();
        } catch (Exception e) {
			e.printStackTrace();
			try {
				// If bundle is still null the inner catch leaves the result null; a missing key
				// makes getInt return 0, giving "0".
				int id = bundle.getInt("doodle_mobile_appid");
				ApplicaitonID = String.valueOf(id);
				
			} catch(Exception ex) {
				ex.printStackTrace();
			}
        } 
        return ApplicaitonID;
	}

	/**
	 * Defaults useMacAddress to true.
	 */
	public static void onStartSession(Activity activity, String appId) {
		onStartSession(activity, appId, true);
	}
	
	/**
	 * The settings singleton must exist before setDeviceInfo, which writes into it. useMacAddress is
	 * passed on to getInstance.
	 */
	public static void onStartSession(Activity activity, String appId, boolean useMacAddress) {
		
		DoodleMobileSettings.getInstance(activity, useMacAddress);
		DoodleMobileSettings.setDeviceInfo(activity);
		// The static field keeps only the task from the latest session start; each call replaces
		// it.
		task = new QueryIDTask();
		task.execute(activity);
		
		// Without a network the game list is skipped, and nothing here retries it later.
		if (FeatureGamesFactory.isNetworkAvailable(activity)) {
			FeatureGamesFactory.getGameList(activity);
		}
	}
	
	public static void onEndSession(Context context) {
	
	}

	/**
	 * Independent of DoodleMobileSettings.mIsDebug, which getInstance sets to false.
	 */
	private static boolean mIsDebug;
	
	public static void setDebug(boolean isDebug) {
		mIsDebug = isDebug;
	}

	public static boolean isDebug() {
		return mIsDebug;
	}
	
	private static QueryIDTask task;
	
}
