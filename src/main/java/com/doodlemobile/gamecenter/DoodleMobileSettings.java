/*
 * Process-wide singleton holding device and version details as JSON, built by the first
 * getInstance call that has a context. Creation optionally runs getMacAddress (MAC address joined
 * with the device ID), caches SDK version info, and creates preference and data-center objects.
 * setDeviceInfo later fills device info from an Activity's display and Build fields. The static
 * methods read gInstance directly, so getInstance must have run first. isOldGames compares the
 * host package against a fixed list.
 */
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.doodlemobile.gamecenter.model.DataCenter;
import com.doodlemobile.gamecenter.model.GameCenterPrefences;

import org.json.JSONObject;

public class DoodleMobileSettings {

	private final static String TAG = "DoodleMobileSettings";
	
	private JSONObject mDeviceInfo = null;
	private JSONObject mVersionInfo = null;
	
	private GameCenterPrefences gameCenterPrefences = null;
	private DataCenter dataCenter = null;
	
	private Context mContext;
	private static DoodleMobileSettings gInstance = null;
	
	public String mPackageName = null;
	 
	boolean mIsDebug = false;
	
	private DoodleMobileSettings(Context applicationContext) {
		
		// Keeps only the application context, so the singleton does not hold on to an Activity.
		mContext = applicationContext.getApplicationContext();
	}

	public static DoodleMobileSettings getInstance(Context context) {
		return getInstance(context, true);
	}

	/**
	 * Only the first call with a non-null context builds the instance; later calls return it and
	 * ignore useMacAddress. With a null context before creation, null is returned.
	 */
	public static DoodleMobileSettings getInstance(Context context, boolean useMacAddress) {

		if (gInstance == null && context != null) {
		
			Context appContext = context.getApplicationContext();
						
			try {
				
				gInstance = new DoodleMobileSettings(appContext);
				
				if (gInstance == null) {
					Log.e(TAG, "new DoodleMobileSettings(context) failed...");
					return null;
				}
				
			} catch (Exception ex) {
				Log.w(TAG, "getInstance() failed..." + ex.getMessage());
			}

			if (useMacAddress) {
				// The returned string is discarded; only the lookups run.
				gInstance.getMacAddress();
			}
				
			// Fills the cached version JSON on the new instance.
			gInstance.getVersionInfo();

			gInstance.gameCenterPrefences = new GameCenterPrefences(appContext);
			if (gInstance.gameCenterPrefences == null) {
				Log.w(TAG, "new GameCenterPrefences(context) failed...");
			}

			gInstance.dataCenter = new DataCenter(appContext);
			// Stored for the comparison in isOldGames.
			gInstance.mPackageName = appContext.getPackageName();

			gInstance.mIsDebug = false;
			
		}
		
		return gInstance;
	}

	/**
	 * True when the host package is one of a fixed list; a null gInstance or package name throws
	 * inside the try and gives false.
	 */
	public static boolean isOldGames() {
		
		boolean isOldGames = false;
		
		try {
			if (gInstance.mPackageName.equals("com.wordsmobile.slot") ||
					gInstance.mPackageName.equals("com.kiwifruitmobile.sudoku") ||
					gInstance.mPackageName.equals("com.candydroid.breakblock") ||
					gInstance.mPackageName.equals("com.forthblue.pool") ||
					gInstance.mPackageName.equals("com.wordsmobile.hunterville") ||
					gInstance.mPackageName.equals("com.shootbubble.bubbledexlue") ||
					gInstance.mPackageName.equals("com.sniper.activity") ||
					gInstance.mPackageName.equals("com.wordsmobile.rugby") ||
					gInstance.mPackageName.equals("com.sword.game.bubble") ||
					gInstance.mPackageName.equals("com.baileyz.bluppypro") ||
					gInstance.mPackageName.equals("com.threed.bowling") ||
					gInstance.mPackageName.equals("com.doodle.restaurant") ||
					gInstance.mPackageName.equals("com.tapglider") ||
					gInstance.mPackageName.equals("com.dalrano.chesslive") ||
					gInstance.mPackageName.equals("com.doodlemobile.gamecenter")) {
				
				isOldGames = true;
			}
		} catch (Exception ex) {
			
			isOldGames = false;
		}	
		
		return isOldGames;
	}
	
	/**
	 * Replaces mDeviceInfo on every call. Any failure while filling, such as a missing window,
	 * stores an empty JSONObject rather than a partial one.
	 */
	public static void setDeviceInfo(Activity activity) {
		
		JSONObject jsonDeviceInfo = null;

		try {
			
			jsonDeviceInfo = new JSONObject();
			
			jsonDeviceInfo.put("device", Build.DEVICE);
			DisplayMetrics dm = new DisplayMetrics();
			// density is the scale factor dpi / 160, e.g. 2.0 for a 320 dpi screen.
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			jsonDeviceInfo.put("width", dm.widthPixels);
			jsonDeviceInfo.put("height", dm.heightPixels);
			jsonDeviceInfo.put("density", dm.density);
			
			jsonDeviceInfo.put("display", Build.DISPLAY);
			jsonDeviceInfo.put("product", Build.PRODUCT);
			jsonDeviceInfo.put("id", Build.ID);
			jsonDeviceInfo.put("brand", Build.BRAND);
		} catch (Exception ex) {
			jsonDeviceInfo = new JSONObject();
			ex.printStackTrace();
		}
		gInstance.mDeviceInfo = jsonDeviceInfo;

	}
	
	/**
	 * Reads the singleton's field; it stays null until setDeviceInfo has run.
	 */
	public JSONObject getDeviceInfo() {

		return gInstance.mDeviceInfo;
	}
	
	/**
	 * Builds "<mac>--dm--<device id>", with each part replaced by the literal "null" when absent
	 * or empty; e.g. no Wi-Fi info and device ID 123 give "null--dm--123".
	 */
	public String getMacAddress() {
        WifiManager wifiManager = 
            (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        
        WifiInfo connectionInfo = null;
        try {
        	connectionInfo = wifiManager.getConnectionInfo();
        } catch (Exception ex) {
        	Log.d(TAG, "getMacAddress() failed..., " + ex.getMessage());
        }
        String macAddress = null;
        
        if (connectionInfo != null) {
        	macAddress = connectionInfo.getMacAddress();
        }
        
        if (macAddress == null || macAddress.length() == 0) {
        	macAddress = "null";
        }

        String imeiAddress = this.getImeiAddress();
        if (imeiAddress == null || imeiAddress.length() == 0) {
        	imeiAddress = "null";
        }

        return (macAddress +"--dm--" + imeiAddress );
    }
	
	/**
	 * Returns the literal "null" when the telephony service is missing or the lookup throws.
	 * getDeviceId may itself return null, which getMacAddress also maps to "null".
	 */
	private String getImeiAddress() {

		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String imeiAddress = "null";
		if (telephonyManager == null) {
    		Log.w(TAG, "getSystemService(Context.TELEPHONY_SERVICE) failed...");
    		return imeiAddress;
    	}

		if (telephonyManager != null) {
	        try {
	        	imeiAddress = telephonyManager.getDeviceId();
	        } catch (Exception ex) {
	        	Log.d(TAG, "getImeiAddress() failed..., " + ex.getMessage());
	        }
		}
        
        return imeiAddress;
	}
	
	/**
	 * Built once and cached on the singleton; Build.VERSION.SDK is the API level as a string. If
	 * put throws, the object without the sdk entry is still cached.
	 */
	public JSONObject getVersionInfo() {
		
		if (gInstance.mVersionInfo == null) {
			JSONObject jsonVersionInfo = null;
			try {
				jsonVersionInfo = new JSONObject();
				jsonVersionInfo.put("sdk",  Build.VERSION.SDK);

			} catch (Exception ex) {
				
				ex.printStackTrace();
			} 
			
			gInstance.mVersionInfo = jsonVersionInfo;
		}
		
		return gInstance.mVersionInfo;
	}
}
