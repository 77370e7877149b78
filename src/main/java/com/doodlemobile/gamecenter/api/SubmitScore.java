/*
 * Sends the player's score to the game-center server and stores what the server sends back.
 * prepareRequest gathers device, app and user details plus the score into one JSON object and
 * fills the inherited httppost with a three-field form. processResponse reads a successful reply
 * into GameCenterPrefences and DataCenter, keeping the server's score text in result. The setters
 * skip null so a missing key never overwrites a stored value.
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

public class SubmitScore extends ConnectAPI {
	JSONArray array = null;

	public String result = null;
	public Long score = null;

	/**
	 * score is autoboxed into the Long field, so it is never null after construction.
	 */
	public SubmitScore(Context context, long score) {
		mContext = context;
		this.score = score;
		this.setAPIName("SubmitScore");
	}

	Context mContext;

	@SuppressWarnings("deprecation")
	@Override
	public HttpPost prepareRequest() {
		JSONObject param = new JSONObject();
		// Any failure here is only printed, so the request still goes out with whatever keys were
		// added before it.
		try {
			param.put(
					"mac-address",
					DoodleMobileSettings.getInstance(mContext).getMacAddress());
			param.put("device",
					DoodleMobileSettings.getInstance(mContext).getDeviceInfo());
			param.put(
					"version",
					DoodleMobileSettings.getInstance(mContext)
							.getVersionInfo());
			param.put("app-id", DoodleMobile.getApplicationID(mContext));
			param.put("user-id", GameCenterPrefences.getUserID());
			param.put("submit-score", score);
			
			// facebook-id is sent only once an ID is stored; processResponse may store one from an
			// earlier reply.
			if(GameCenterPrefences.getFacebookID()!=null)
				param.put("facebook-id", GameCenterPrefences.getFacebookID());

		} catch (Exception e) {
			e.printStackTrace();
		}

		List<NameValuePair> nvps = new ArrayList<NameValuePair>(4);

		// Both the API name and the whole JSON text go through Des.getEncString; the fixed cipher
		// field marks the form as using it.
		nvps.add(new BasicNameValuePair("api", Des
				.getEncString("submitscore")));

		nvps.add(new BasicNameValuePair("param", Des.getEncString(param
				.toString())));
		nvps.add(new BasicNameValuePair("cipher", "ciphered"));
		Debug.warn("Submit Score param: " + param.toString());
		

		try {
			httppost.setEntity(new UrlEncodedFormEntity(nvps, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		//记录玩家本次提交的成绩
		GameCenterPrefences.setMeThisScore(score);

		return httppost;

	}

	/**
	 * Returns true only when the code is SUCCESS and every read and cast below succeeds; a failed
	 * cast returns false but keeps the values already written.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean processResponse(DResponse response) {
		try {
			if (response.getCode() == APICode.SUCCESS) {
				JSONObject responseData = response.getData();
				try {
					// A user-id from the server is adopted only when none is stored locally, so an
					// existing ID is never replaced.
					if(GameCenterPrefences.getUserID() == null)
					{
						if(responseData.containsKey("user-id"))
							this.setUserID((String) responseData.get("user-id"));
					}
					if(responseData.containsKey("user-nickname"))
						this.setNickName((String) responseData.get("user-nickname"));
					if(responseData.containsKey("user-headicon-timestamp"))
						DataCenter.setHeadIconTimeStamp((Long) responseData.get("user-headicon-timestamp") );
					if(responseData.containsKey("facebook-id"))
						GameCenterPrefences.setFacebookID((String) responseData.get("facebook-id") );
					// result holds the reply's score as text and is null when the key is absent.
					result = (String) responseData.get("score");
					DataCenter.setFeatureGameTimeStamp((Long) responseData.get("feature-timestamp"));
					if(responseData.containsKey("feature-filename"))
						this.setFeatureFileName((String) responseData.get("feature-filename"));
					DataCenter.setAllGameTimeStamp((Long) responseData.get("all-timestamp"));
					return true;

				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}

			} else {
				// errorCode is set only for a non-success code; a thrown exception falls through
				// to false and leaves it as it was.
				errorCode = APICode.ERROR;
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void setUserID(String user_id) {
		if (user_id == null)
			return;
		GameCenterPrefences.setUserID(user_id);
	}

	public void setNickName(String nickName) {
		if (nickName == null)
			return;
		GameCenterPrefences.setNickname(nickName);
	}
	public void setFeatureFileName(String fileName){
		if (fileName == null)
			return;
		GameCenterPrefences.setFeatureFileName(fileName);
	}
}
