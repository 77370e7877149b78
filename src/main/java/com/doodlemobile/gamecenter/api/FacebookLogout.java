/*
 * Builds the FacebookLogout request and applies its reply. prepareRequest gathers the user ID, app
 * ID and device fields into a JSON object, encrypts the API name and the payload with Des, and
 * puts them as a form body on the inherited httppost. processResponse runs on the parsed
 * DResponse. Only on a success code does it write the returned user ID, nickname, timestamps,
 * Facebook ID, feature file name and level/XP values into GameCenterPrefences and DataCenter.
 */
package com.doodlemobile.gamecenter.api;

import android.content.Context;

import com.doodlemobile.gamecenter.DoodleMobile;
import com.doodlemobile.gamecenter.DoodleMobileSettings;
import com.doodlemobile.gamecenter.model.DataCenter;
import com.doodlemobile.gamecenter.model.GameCenterPrefences;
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

public class FacebookLogout extends ConnectAPI {

	/**
	 * Supplies the app ID and the DoodleMobileSettings instance when the request is built.
	 */
	Context mContext;
	JSONArray array = null;

	public FacebookLogout(Context context) {
		mContext = context;
		setAPIName("FacebookLogout");
	}

	@Override
	public HttpPost prepareRequest() {

		JSONObject obj = new JSONObject();

		// A failed put is printed, and the request is still sent with whatever keys were already
		// added.
		try {
			obj.put("user-id", GameCenterPrefences.getUserID());
			obj.put("app-id", DoodleMobile.getApplicationID(mContext));
			obj.put("mac-address", DoodleMobileSettings.getInstance(mContext).getMacAddress());
			obj.put("device", DoodleMobileSettings.getInstance(mContext)
					.getDeviceInfo());
			obj.put("version", DoodleMobileSettings.getInstance(mContext).getVersionInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>(4);

		// The API name and the JSON payload are both encrypted and Base64 encoded. The cipher flag
		// is sent as plain text.
		params.add(new BasicNameValuePair("api", Des.getEncString("facebooklogout")));

		params.add(new BasicNameValuePair("param", Des.getEncString(obj
				.toString())));

		params.add(new BasicNameValuePair("cipher", "ciphered"));

		Debug.warn("FacebookLogout param: " + obj.toString());

		try {
			// Replaces the body of the shared httppost object, so every call returns the same
			// instance with the newest payload.
			httppost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return httppost;
	}

	@Override
	public boolean processResponse(DResponse response) {

		try {
			// Any other code records APICode.ERROR in errorCode and falls through to return false.
			if (response.getCode() == APICode.SUCCESS) {
				// If the reply has no data object this is null, and the first data.get throws; the
				// inner catch then returns false.
				JSONObject data = response.getData();
				try {

					// Both helpers skip null, so a reply without these keys keeps the stored user
					// ID and nickname.
					setUserID((String)data.get("user-id"));
					setNickName((String)data.get("user-nickname"));
					if (data.containsKey("user-headicon-timestamp")) {
						DataCenter.setHeadIconTimeStamp((Long) data
								.get("user-headicon-timestamp"));
					}
					if (data.containsKey("facebook-id")) {
						GameCenterPrefences.setFacebookID((String)data.get("facebook-id"));
					}
					// Unlike the guarded keys, both timestamps are read unconditionally. A
					// non-Long value throws and returns false, and the fields already written
					// before it are not undone.
					DataCenter.setFeatureGameTimeStamp((Long) data
							.get("feature-timestamp"));
					if (data.containsKey("feature-filename")) {
						setFeatureFileName((String)data.get("feature-filename"));
					}
					DataCenter.setAllGameTimeStamp((Long) data.get("all-timestamp"));
					
					// processing query data 
					if (data.containsKey("query-user-level")) {
						// Server integers arrive as Long, which is why each value is cast to Long.
						GameCenterPrefences.setLevel((Long) data.get("query-user-level"));
					}
					if (data.containsKey("query-user-xp")) {
						GameCenterPrefences.setXP((Long) data.get("query-user-xp"));
					}
					if (data.containsKey("query-user-nextxp")) {
						GameCenterPrefences.setNextXP((Long) data.get("query-user-nextxp"));
					}
					if (data.containsKey("query-user-totalxp")) {
						GameCenterPrefences.setTotalXP((Long) data.get("query-user-totalxp"));
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				// True only when every field write above completed without an exception.
				return true;
			} else {
				errorCode = APICode.ERROR;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return false;
	}

	public void setUserID(String id) {
		// A null ID is ignored. Otherwise the ID is stored and the first-open flag is cleared in
		// the same step.
		if (id == null) return ;
		GameCenterPrefences.setUserID(id);
		GameCenterPrefences.setIsFirstOpen(false);
	}

	@Override
	public int getTimeOutConnection() {
		// 60 * 1000 = 60000, the same value that the socket timeout returns.
		return 60*1000;
	}

	@Override
	public int getTimeoutSocket() {
		return 60*1000;
	}
	
	public void setNickName(String name) {
		if (name == null) return ;
		GameCenterPrefences.setNickname(name);
	}
	
	public void setFeatureFileName(String fileName) {
		if (fileName == null) return ;
		GameCenterPrefences.setFeatureFileName(fileName);
	}
}
