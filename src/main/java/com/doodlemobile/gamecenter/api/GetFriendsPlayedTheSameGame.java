/*
 * Asks the server for the friends playing the same game and keeps the answer as a string.
 * prepareRequest sends the device fields, the app ID, the user ID and, when one is stored, the
 * Facebook ID, with the API name and payload encrypted by Des. processResponse copies the
 * friends-play-the-same-game value into the public result field and saves the returned timestamps,
 * feature file name and Facebook ID. The request must be sent and answered before result can be
 * read.
 */
package com.doodlemobile.gamecenter.api;

import android.content.Context;
import android.util.Log;

import com.doodlemobile.gamecenter.DoodleMobile;
import com.doodlemobile.gamecenter.DoodleMobileSettings;
import com.doodlemobile.gamecenter.model.DataCenter;
import com.doodlemobile.gamecenter.model.GameCenterPrefences;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GetFriendsPlayedTheSameGame extends ConnectAPI{

	Context mContext;
	JSONArray array = null;
	/**
	 * Stays null until a successful reply has been handled. It is also null when that reply lacks
	 * the key.
	 */
	public String result = null; 

	public GetFriendsPlayedTheSameGame(Context context) {
		mContext = context;
		setAPIName("QueryScore");
	}

	@Override
	public HttpPost prepareRequest() {

		Log.w("GetFriendsPlayedTheSameGame", "appid: " + DoodleMobile.getApplicationID(mContext));
		
		JSONObject obj = new JSONObject();

		try {

			obj.put("mac-address", DoodleMobileSettings.getInstance(mContext).getMacAddress());
			obj.put("device", DoodleMobileSettings.getInstance(mContext)
					.getDeviceInfo());
			obj.put("version", DoodleMobileSettings.getInstance(mContext).getVersionInfo());
			obj.put("app-id", DoodleMobile.getApplicationID(mContext));
			obj.put("user-id", GameCenterPrefences.getUserID());
			// The Facebook ID is included only when one is stored, so a user without one is still
			// queried by user ID alone.
			if (GameCenterPrefences.getFacebookID() != null) {
			    obj.put("facebook-id", GameCenterPrefences.getFacebookID());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>(4);

		// The API name is encrypted exactly like the payload.
		params.add(new BasicNameValuePair("api", Des.getEncString("friendsplaythesamegame")));

		params.add(new BasicNameValuePair("param", Des.getEncString(obj
				.toString())));

		params.add(new BasicNameValuePair("cipher", "ciphered"));

		try {
			// Overwrites the body of the inherited httppost, which is returned as the same object
			// each time.
			httppost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return httppost;
	}

	@Override
	public boolean processResponse(DResponse response) {
		
		try {		
			if (response.getCode() == APICode.SUCCESS ) {
				JSONObject data = response.getData();
				try {
					// A non-string value throws ClassCastException before result is assigned, so
					// the method returns false with result unchanged.
					result = (String) data
							.get("friends-play-the-same-game");
					// Read without a containsKey check. A failure here returns false even though
					// result is already set.
					DataCenter.setFeatureGameTimeStamp((Long) data
							.get("feature-timestamp"));
					if (data.containsKey("feature-filename")) {
						setFeatureFileName((String)data.get("feature-filename"));
					}
					if (data.containsKey("facebook-id")) {
						GameCenterPrefences.setFacebookID((String)data.get("facebook-id"));
					}
					DataCenter.setAllGameTimeStamp((Long) data.get("all-timestamp"));
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}	
				return true;
			}else {
				// Any code other than APICode.SUCCESS records APICode.ERROR and returns false.
				errorCode = APICode.ERROR;
			}
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return false;
	}
	
	public void setFeatureFileName(String fileName) {
		// Null is ignored so that the stored feature file name is kept.
		if (fileName == null) return ;
		GameCenterPrefences.setFeatureFileName(fileName);
	}
}
