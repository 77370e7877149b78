/*
 * Requests the player's score as the "queryscore" API, sending the user ID from preferences and a
 * fixed daily flag along with the device fields. processResponse keeps the returned score string
 * in the public field result. It also updates the feature and all-game timestamps, the feature
 * file name and the Facebook ID. result is filled before the other fields are read, so it can hold
 * a new value even when processResponse returns false.
 */
package com.doodlemobile.gamecenter.api;

import android.content.Context;
import android.util.Log;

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

public class QueryScore extends ConnectAPI{

	JSONArray array = null;
	
	/**
	 * Stays null until a success reply is parsed; a "score" that is not a JSON string makes the
	 * cast throw, and result keeps its previous value.
	 */
	public String result = null;
	
	Context mContext;
	
	public QueryScore(Context context){
		super();
		mContext = context;
		setAPIName("QueryScore");
	}
	

	@Override
	public HttpPost prepareRequest() {
		Log.w("QueryScore","appid: "+DoodleMobile.getApplicationID(mContext));
		JSONObject obj = new JSONObject();
		try {
			obj.put("mac-address", DoodleMobileSettings.getInstance(mContext).getMacAddress());
			obj.put("device", DoodleMobileSettings.getInstance(mContext).getDeviceInfo());
			obj.put("version", DoodleMobileSettings.getInstance(mContext).getVersionInfo());
			obj.put("app-id", DoodleMobile.getApplicationID(mContext));
			// The user ID comes from preferences, so it reflects whatever OnStartSession or
			// QueryDoodleID last stored.
			obj.put("user-id", GameCenterPrefences.getUserID());
			// "daily" is always sent as the string "1".
			obj.put("daily", "1");
			if(GameCenterPrefences.getFacebookID() != null){
				obj.put("facebook-id", GameCenterPrefences.getFacebookID());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		nameValuePairs.add(new BasicNameValuePair("api", Des.getEncString("queryscore")));
		nameValuePairs.add(new BasicNameValuePair("param", Des.getEncString(obj.toString())));
		nameValuePairs.add(new BasicNameValuePair("cipher", "ciphered"));
		Debug.warn("QueryDoodleID param: " + obj.toString());
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return httppost;
	}

	@Override
	public boolean processResponse(DResponse dResponse) {
		try{
			if(dResponse.getCode() == APICode.SUCCESS){
				JSONObject object = dResponse.getData();
				try{
					// The score is stored first, so a later timestamp cast failure still leaves it
					// set while the method returns false.
					this.result = (String)object.get("score");
					DataCenter.setFeatureGameTimeStamp((Long)object.get("feature-timestamp"));
					if(object.containsKey("feature-filename")){
						setFeatureFileName((String)object.get("feature-filename"));
					}
					// Unlike the other two APIs, a reply without "facebook-id" keeps the stored ID
					// rather than clearing it.
					if(object.containsKey("facebook-id")){
						GameCenterPrefences.setFacebookID((String)object.get("facebook-id"));
					}
					DataCenter.setAllGameTimeStamp((Long)object.get("all-timestamp"));
				}catch(Exception e){
					e.printStackTrace();
					return false;
				}
				return true;
			}else{
				// A non-success code leaves result, timestamps and preferences unchanged.
				super.errorCode = APICode.ERROR;
				return false;
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * A null name is ignored, so an earlier stored file name survives.
	 */
	public void setFeatureFileName(String name){
		if(name == null){
			return;
		}
		GameCenterPrefences.setFeatureFileName(name);
	}


}
