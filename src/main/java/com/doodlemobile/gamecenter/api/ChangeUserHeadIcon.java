/*
 * Builds and parses the server call that uploads a new user head icon. prepareRequest collects the
 * app, device and user identity and the Base64 icon into a JSON object. It puts that JSON and the
 * API name, each passed through Des.getEncString, into form fields on the inherited httppost.
 * processResponse is given the server's reply and stores the returned timestamps and Facebook id.
 * Both methods catch their own exceptions, so a field that fails to build still leaves a request
 * holding the earlier fields.
 */
package com.doodlemobile.gamecenter.api;

import android.content.Context;
import android.util.Log;

import com.doodlemobile.gamecenter.DoodleMobile;
import com.doodlemobile.gamecenter.DoodleMobileSettings;
import com.doodlemobile.gamecenter.model.DataCenter;
import com.doodlemobile.gamecenter.model.GameCenterPrefences;
import com.doodlemobile.gamecenter.utils.Base64;
import com.doodlemobile.gamecenter.utils.Debug;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ChangeUserHeadIcon extends ConnectAPI {
	Context mContext;
	private byte[] headicon;
	JSONArray array = null;

	public ChangeUserHeadIcon(Context context,byte[] src) {
		mContext = context;
		headicon = src;
		setAPIName("ChangeUserHeadIcon");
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
			Log.w("devtag","user-id = "+ GameCenterPrefences.getUserID());
			// facebook-id is sent only when one is already stored locally.
			if(GameCenterPrefences.getFacebookID() != null)
				json.put("facebook-id", GameCenterPrefences.getFacebookID());
			// The raw icon bytes are Base64 encoded so that they can travel as a JSON string
			// value.
			byte[] encode = Base64.encode(headicon);
			String base64 = new String(encode);
			json.put("user-headicon", base64);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The capacity of 4 is only an initial size; three pairs are added.
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>(4);
		pairs.add(new BasicNameValuePair("api", Des.getEncString("changeuserheadicon")));
		pairs.add(new BasicNameValuePair("param", Des.getEncString(json
				.toString())));
		
		pairs.add(new BasicNameValuePair("cipher", "ciphered"));
		// The log gets the JSON before encoding, including the whole Base64 icon string.
		Debug.warn("ChangeUserHeadicon param: " + json.toString());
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
			// A non-success reply sets the inherited errorCode to ERROR and returns false; a
			// success reply returns true unless reading the data throws.
			if (response.getCode() == APICode.SUCCESS) {
				JSONObject obj = response.getData();
				try {
					// The head icon timestamp and facebook-id are optional and stored only if
					// present, while feature-timestamp and all-timestamp are read without a check,
					// so a missing key passes null on. A value of the wrong type throws
					// ClassCastException and returns false, possibly after the earlier fields were
					// already stored.
					if(obj.containsKey("user-headicon-timestamp")){
						Long headIconTimeStamp = (Long) obj.get("user-headicon-timestamp");
						DataCenter.setHeadIconTimeStamp(headIconTimeStamp);
					}
					if(obj.containsKey("facebook-id")){
						String facebookID = (String) obj.get("facebook-id");
						GameCenterPrefences.setFacebookID(facebookID);
					}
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
				errorCode = APICode.ERROR;
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

}
