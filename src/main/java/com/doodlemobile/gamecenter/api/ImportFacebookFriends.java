/*
 * Uploads a caller-supplied friends string to the server and applies the profile fields sent back.
 * The constructor stores the string. prepareRequest adds it under "data" beside the user, app and
 * device fields, then encrypts the payload and API name with Des into the inherited httppost.
 * processResponse writes the Facebook ID, nickname and timestamps only when each key is present,
 * so a successful reply with an empty data object still returns true.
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

public class ImportFacebookFriends extends ConnectAPI {

	Context mContext;
	JSONArray array = null;
	/**
	 * Sent as a single JSON string value. Any JSON text inside it is escaped rather than nested.
	 */
	private String friends;
	private int friendType;

	public ImportFacebookFriends(Context context, String friends, int type) {
		mContext = context;
		this.friends = friends;
		this.friendType = type;
		setAPIName("ImportFacebookFriends");
	}

	@Override
	public HttpPost prepareRequest() {

		JSONObject obj = new JSONObject();

		try {

			obj.put("user-id", GameCenterPrefences.getUserID());

			obj.put("app-id", DoodleMobile.getApplicationID(mContext));

			obj.put("mac-address", DoodleMobileSettings.getInstance(mContext).getMacAddress());
			obj.put("device", DoodleMobileSettings.getInstance(mContext)
					.getDeviceInfo());
			obj.put("version", DoodleMobileSettings.getInstance(mContext).getVersionInfo());
			// The Facebook ID is sent only when one is stored locally.
			if (GameCenterPrefences.getFacebookID() != null) {
				obj.put("facebook-id", GameCenterPrefences.getFacebookID());
			}
			obj.put("data", friends);
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>(4);

		params.add(new BasicNameValuePair("api", Des.getEncString("importfacebookfriends")));

		params.add(new BasicNameValuePair("param", Des.getEncString(obj
				.toString())));

		params.add(new BasicNameValuePair("cipher", "ciphered"));
		// Logs the plain payload before encryption, including the whole friends string.
		Debug.warn("ImportFriends param: " + obj.toString());

		try {
			httppost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return httppost;
	}

	@Override
	public boolean processResponse(DResponse response) {

		try {

			if (response.getCode() == APICode.SUCCESS) {
				// Null when the reply carries no data object. The first containsKey then throws,
				// and the catch returns false.
				JSONObject data = response.getData();
				try {
					if (data.containsKey("facebook-id")) {
						GameCenterPrefences.setFacebookID((String) data
								.get("facebook-id"));
					}
					if (data.containsKey("user-nickname")) {
						setNickName((String) data.get("user-nickname"));
					}
					// Each timestamp is guarded here, so a missing key leaves the DataCenter value
					// untouched instead of failing the call.
					if (data.containsKey("feature-timestamp")) {
						DataCenter.setFeatureGameTimeStamp((Long) data
								.get("feature-timestamp"));
					}
					if (data.containsKey("all-timestamp")) {
						DataCenter.setAllGameTimeStamp((Long) data
								.get("all-timestamp"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			} else {
				// A non-success code records APICode.ERROR and returns false.
				errorCode = APICode.ERROR;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return false;
	}

	public void setNickName(String name) {
		// Null is ignored, keeping the stored nickname.
		if (name == null) return ;
		GameCenterPrefences.setNickname(name);
	}
	
}
