/*
 * Sends a caller-supplied string to the server and stores the Facebook ID and timestamps it
 * returns. prepareRequest places the string under "data" with the user, app and device fields,
 * encrypts it with Des, and sets it as the form body of the inherited httppost. processResponse
 * accepts only APICode.SUCCESS. It then needs both timestamps in the data object, while the
 * Facebook ID is optional.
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

public class InsertFacebookId extends ConnectAPI {

	Context mContext;
	JSONArray array = null;
	/**
	 * Passed through unchanged as the "data" string of the JSON payload.
	 */
	private String data;

	public InsertFacebookId(Context context, String data) {
		mContext = context;
		this.data = data;
		setAPIName("InsertFaceBookId");
	}

	@Override
	public HttpPost prepareRequest() {

		JSONObject obj = new JSONObject();

		try {

			obj.put("user-id", GameCenterPrefences.getUserID());
			obj.put("data", this.data);

			obj.put("app-id", DoodleMobile.getApplicationID(mContext));

			obj.put("mac-address", DoodleMobileSettings.getInstance(mContext).getMacAddress());
			obj.put("device", DoodleMobileSettings.getInstance(mContext)
					.getDeviceInfo());
			obj.put("version", DoodleMobileSettings.getInstance(mContext).getVersionInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>(4);

		// The API name is encrypted with the same Des key as the payload.
		params.add(new BasicNameValuePair("api", Des.getEncString("insertfacebookid")));

		params.add(new BasicNameValuePair("param", Des.getEncString(obj
				.toString())));

		params.add(new BasicNameValuePair("cipher", "ciphered"));

		// Logs the payload in plain text before it is encrypted.
		Debug.warn("InsertFacebookId param: " + obj.toString());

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
				JSONObject data = response.getData();
				try {
					// Only the Facebook ID is guarded. The two timestamps below are read
					// unconditionally, and a non-Long value returns false after the Facebook ID
					// may already be saved.
					if (data.containsKey("facebook-id")) {
						GameCenterPrefences.setFacebookID((String) data.get("facebook-id"));
					}
					DataCenter.setFeatureGameTimeStamp((Long) data
							.get("feature-timestamp"));
					DataCenter.setAllGameTimeStamp((Long) data.get("all-timestamp"));
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
				
			}else {
				// Any other code records APICode.ERROR and returns false.
				errorCode = APICode.ERROR;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return false;
	}

	public void setUserID(String id) {
		if (id == null) return ;
		// Compares with !=, so the write and the first-open reset are skipped only when id is the
		// same String instance that getUserID returns.
		if (id != GameCenterPrefences.getUserID()) {
			GameCenterPrefences.setUserID(id);
			GameCenterPrefences.setIsFirstOpen(false);
		}
		
	}

	public void setNickName(String name) {
		// Null is ignored, keeping the stored nickname.
		if (name == null) return ;
		GameCenterPrefences.setNickname(name);
	}

}
