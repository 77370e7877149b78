/*
 * Sends a request to rename the current user and applies the server's reply. prepareRequest packs
 * the app, device and user identity and the new name into JSON. It puts that JSON and the API
 * name, each passed through Des.getEncString, into URL-encoded form fields on the inherited
 * httppost. processResponse then stores the returned Facebook id, nickname and game list
 * timestamps. The request is laid out like ChangeUserHeadIcon, except that it carries a user-name
 * field in place of the icon.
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

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ChangeUserName extends ConnectAPI {
	Context mContext;
	private String newusername;
	JSONArray array = null;

	public ChangeUserName(Context context,String username) {
		mContext = context;
		newusername = username;
		setAPIName("ChangeUserName");
	}

	@Override
	public HttpPost prepareRequest() {
		JSONObject json = new JSONObject();
		try {
			json.put("app-id",DoodleMobile.getApplicationID(mContext));
			json.put("mac-address",DoodleMobileSettings.getInstance(mContext).getMacAddress());
			json.put("device",DoodleMobileSettings.getInstance(mContext).getDeviceInfo());
			json.put("version",DoodleMobileSettings.getInstance(mContext).getVersionInfo());
			json.put("user-id", GameCenterPrefences.getUserID());
			json.put("user-name", newusername);
			// facebook-id is added only when a value is stored locally, so the server may receive
			// the request without it.
			if(GameCenterPrefences.getFacebookID() != null)
				json.put("facebook-id", GameCenterPrefences.getFacebookID());
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>(4);
		pairs.add(new BasicNameValuePair("api", Des.getEncString("changeusername")));
		pairs.add(new BasicNameValuePair("param", Des.getEncString(json
				.toString())));
		pairs.add(new BasicNameValuePair("cipher", "ciphered"));
		Debug.warn("ChangeUserName param: " + json.toString());
		try {
			httppost.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return httppost;
	}

	@Override
	public boolean processResponse(DResponse response) {
		try {
			if (response.getCode() == APICode.SUCCESS) {
				JSONObject obj = response.getData();
				try {
					String nickname;
					if(obj.containsKey("facebook-id")){
						String facebookID = (String) obj.get("facebook-id");
						GameCenterPrefences.setFacebookID(facebookID);
					}
					// The nickname stored is the server's user-nickname, not the name that was
					// sent, so any change the server made to it wins.
					nickname = (String) obj.get("user-nickname");
					setNickName(nickname);
					// Both timestamps are read without a containsKey check, so a missing key
					// passes null to DataCenter, and a value of the wrong type makes the method
					// return false after the nickname is already saved.
					Long featureTimeStamp = (Long) obj.get("feature-timestamp");
					DataCenter.setFeatureGameTimeStamp(featureTimeStamp);
					Long allTimeStamp = (Long) obj.get("all-timestamp");
					DataCenter.setAllGameTimeStamp(allTimeStamp);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			} else {
				// Only this branch sets errorCode; an exception while parsing a success reply
				// returns false but leaves errorCode unchanged.
				errorCode = APICode.ERROR;
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Ignores null so that a reply without user-nickname keeps the nickname already saved in
	 * preferences.
	 */
	public void setNickName(String nickName) {
		if (nickName == null) {
			return;
		}
		GameCenterPrefences.setNickname(nickName);
	}

}
