/*
 * Sends a form POST that asks the server which game to feature on the feature screen, and stores
 * the reply for the feature screen to read. prepareRequest lists installed packages that either
 * share this app's sharedUserId or appear in a fixed list, and sends them with the API name and a
 * request version. processResponse takes the first entry of the returned JSON array and saves its
 * image and market URIs through FeatureScreenPrefercence. In landscape it asks for the landscape
 * variant of the image.
 */
package com.doodlemobile.gamecenter.featurescreen;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.SystemClock;

import com.doodlemobile.gamecenter.api.APICode;
import com.doodlemobile.gamecenter.api.ConnectAPI;
import com.doodlemobile.gamecenter.api.DResponse;
import com.doodlemobile.gamecenter.api.Des;
import com.doodlemobile.gamecenter.utils.Debug;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class DownloadFeatureScreenInfoAPI extends ConnectAPI {
	
	private static final int versionCode = 4;
	
	private Context mContext = null;
	
	private boolean isLandscape = false;
	
	public DownloadFeatureScreenInfoAPI(Context context,boolean landscape) { 
		mContext = context;
		isLandscape = landscape;
		setAPIName("DownloadScreenImageAPI"); 
	}
	
	@Override
	public HttpPost prepareRequest() {
		// Fields sent: "api" (the API name passed through Des.getEncString), "pi" (only when at
		// least one package qualified) and "ve".
		List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
		pairs.add(new BasicNameValuePair("api",
				Des.getEncString("DownloadScreenImageAPI")));
		
		String _pi = null;
		String sharedUserId = null;
		String packageName = mContext.getPackageName();
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(packageName, 0);
			sharedUserId =   info.sharedUserId;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		PackageManager mangr = mContext.getPackageManager();
		
		try {
			// An app without a sharedUserId falls back to a fixed id, so the sharedUserId match
			// below is always tried.
			if(sharedUserId == null)
				sharedUserId = "com.doodlemobile";
			final List<PackageInfo> apps = mangr.getInstalledPackages(0);
			// Each matching package is appended followed by "=", so packages a.b and c.d give
			// "a.b=c.d=". A package matching both tests is added once, because the else branch is
			// skipped.
			for (PackageInfo info : apps) {
				if (sharedUserId != null && info != null 
						&& info.sharedUserId != null
						&& info.sharedUserId.equalsIgnoreCase(sharedUserId)) {
					if (_pi == null)
						_pi = "";
					_pi += info.packageName;
					_pi += "=";
				} else if (info != null && info.packageName != null 
						 && isInstalledTheseGames(info.packageName)){
					if (_pi == null)
						_pi = "";
					_pi += info.packageName;
					_pi += "=";
				}
			}
			
			if(_pi != null)
			    pairs.add(new BasicNameValuePair("pi",_pi));
		} catch (Exception e) {
			e.printStackTrace();
		}
		pairs.add(new BasicNameValuePair("ve", versionCode + ""));
		
		Debug.warn("DownloadScreenImageAPI");
		
		try {
			// httppost is the inherited request object; this method fills its body and returns it.
			httppost.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return httppost;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean processResponse(DResponse response) {
		if(response.getCode() == APICode.SUCCESS) {
			try {
				// The "msg" value is a JSON array in string form, and only its first element is
				// used. An empty array, a missing key or a wrong type throws, and the catch below
				// turns that into an ERROR result.
				JSONArray gamearray = (JSONArray)JSONValue.parse((String)response.get("msg"));
                JSONObject game = (JSONObject)gamearray.get(0);
				String img  = (String)game.get("featureuri");
				if(isLandscape) {
					// For example "img/game.jpg" becomes "img/game_l.jpg". If "featureuri" is
					// absent in landscape, this throws and the catch reports ERROR.
					img = img.replaceAll(".jpg", "_l.jpg");
				} 

				String marketUri = (String)game.get("marketuri");
				// The stored game carries the uptime at which it was received.
				FeatureScreenGame fsgame = new FeatureScreenGame(marketUri,img,SystemClock.uptimeMillis());
				
				FeatureScreenPrefercence.setFeatureScreenGame(mContext, fsgame);
			} catch (Exception e) {
				errorCode = APICode.ERROR;
				e.printStackTrace();
				return false;
			}
		} else {
			errorCode = APICode.ERROR;
			return false;
		}
		return true;
	}
	
	/**
	 * Whether the package is one of the listed games that are reported
	 * to the server besides the packages sharing our user id.
	 */
	
	private static boolean isInstalledTheseGames(String pkgName) {
		// The match is exact and case-sensitive.
		if(pkgName.equals("com.tapglider") ||
				pkgName.equals("x.JewelsDeluxe") ||
				pkgName.equals("com.threed.bowling") ||
				pkgName.equals("com.wordsmobile.RollerBall") ||
		      pkgName.equals("com.a1.game.vszombies") ||
		      pkgName.equals("com.sniper.activity") ||
		      pkgName.equals("com.shootbubble.bubbledexlue") ||
		      pkgName.equals("com.forthblue.pool") ||
		      pkgName.equals("com.candydroid.breakblock") ||
		      pkgName.equals("com.junerking.ninjia") ) {
			return true;
		}
		return false;
	}

	@Override
	public String getUrl() {
		// A "featurescreen.url" system property, when set, replaces the default endpoint.
		return System.getProperty("featurescreen.url", "http://f.feature-host.example:8080/feature_server_v3/featurescreen");
	}	
}
