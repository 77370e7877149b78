/*
 * Opens a game-center session. prepareRequest packs the app ID, MAC address, device and version
 * info, and any stored Facebook ID into a JSON object. It runs that object and the API name
 * through Des.getEncString, then sends them as form fields on the inherited httppost.
 * processResponse copies the reply's user ID, nickname, timestamps, feature file name, level and
 * XP figures and game details into GameCenterPrefences and DataCenter. Both methods read and write
 * the same stored Facebook ID, so each reply decides whether the next request carries one.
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

public class OnStartSession extends ConnectAPI{

	private static final String TAG = "com.doodlemobile.gamecenter.api.OnStartSession";

	JSONArray array = null;

	Context mContext;

	public OnStartSession(Context context){
		super();
		mContext = context;
		setAPIName("OnStartSession");
		
	}

	@Override
	public HttpPost prepareRequest() {
		JSONObject obj = new JSONObject();
		// Any exception while filling the object is only printed, and the request still goes out
		// with whatever keys were added before it.
		try {
			obj.put("app-id", DoodleMobile.getApplicationID(mContext));
			obj.put("mac-address", DoodleMobileSettings.getInstance(mContext).getMacAddress());
			obj.put("device", DoodleMobileSettings.getInstance(mContext).getDeviceInfo());
			obj.put("version", DoodleMobileSettings.getInstance(mContext).getVersionInfo());
			// When no Facebook ID is stored the key is left out entirely, not sent empty.
			if(GameCenterPrefences.getFacebookID() != null){
				obj.put("facebook-id", GameCenterPrefences.getFacebookID());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
		nameValuePairs.add(new BasicNameValuePair("api", Des.getEncString("onstartsession")));
		nameValuePairs.add(new BasicNameValuePair("param", Des.getEncString(obj.toString())));
		nameValuePairs.add(new BasicNameValuePair("cipher", "ciphered"));
		Debug.warn("OnStartSession param: " + obj.toString());
		try {
			// The three fields are form-encoded as UTF-8; if that encoding fails, the entity is
			// left unset and httppost is still returned.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return httppost;
	}

	@Override
	public boolean processResponse(DResponse dResponse) {
		// Any non-success code marks the call as failed through the inherited errorCode and stores
		// nothing.
		if(dResponse.getCode() == APICode.SUCCESS){
			JSONObject object = dResponse.getData();
			try{
				if(object == null){
					Log.w(TAG, "processResponse(DResponse dResponse) failed... object = null");
					return false;
				}
				
				// Values are stored one at a time, so if a later cast fails (for example a
				// timestamp that is not a Long), the catch returns false but the ID and nickname
				// already written stay saved.
				setUserID((String)object.get("user-id"));
				setNickName((String)object.get("user-nickname"));
				if(object.containsKey("user-headicon-timestamp")){
					DataCenter.setHeadIconTimeStamp(((Long)object.get("user-headicon-timestamp")));
				}
				
				if(object.containsKey("facebook-id")){
					GameCenterPrefences.setFacebookID((String)object.get("facebook-id"));
				}else{
					GameCenterPrefences.setFacebookID(null);
				}

				
				
				// Unlike most keys, the two game timestamps are read without a containsKey check,
				// so a missing key passes null on to DataCenter.
				DataCenter.setFeatureGameTimeStamp((Long)object.get("feature-timestamp"));
				if(object.containsKey("feature-filename")){
					setFeatureFileName((String)object.get("feature-filename"));
					Log.d("OnStartSession---------------", "------------+"+object.get("feature-filename"));
				}
				DataCenter.setAllGameTimeStamp((Long)object.get("all-timestamp"));
				
				// The level and XP values are each written only when present, so absent keys keep
				// the previously stored figures.
				if (object.containsKey("query-user-level")) {
					GameCenterPrefences.setLevel((Long) object
							.get("query-user-level"));
				}

				if (object.containsKey("query-user-xp")) {
					GameCenterPrefences.setXP((Long) object
							.get("query-user-xp"));
				}

				if (object.containsKey("query-user-nextxp")) {
					GameCenterPrefences.setNextXP((Long) object
							.get("query-user-nextxp"));
				}

				if (object.containsKey("query-user-totalxp")) {
					GameCenterPrefences.setTotalXP((Long) object
							.get("query-user-totalxp"));
				}

				if (object.containsKey("game-name")) {
					GameCenterPrefences.setGameName((String) object
							.get("game-name"));
				}
				
				if (object.containsKey("company-name")) {
					GameCenterPrefences.setCompanyName((String) object.get("company-name"));
                }
				
				if (object.containsKey("imageuri")) {
					GameCenterPrefences.setImageuri((String) object.get("imageuri"));
                }
				
				if (object.containsKey("marketuri")) {
					GameCenterPrefences.setMarketuri((String) object.get("marketuri"));
                }
				
			}catch(Exception e){
				e.printStackTrace();
				Log.w(TAG, "processResponse(DResponse dResponse) failed... throw exception = " + e.getMessage());
				return false;
			}
			return true;
		}else{
			super.errorCode = APICode.ERROR;
			return false;
		}
	}

	

	/**
	 * A null ID leaves stored state untouched; only a real ID is saved, and that also clears the
	 * first-open flag.
	 */
	public void setUserID(String uid){

		if(uid == null){
			return;
		}
		GameCenterPrefences.setUserID(uid);
		GameCenterPrefences.setIsFirstOpen(false);
	}

	public void setNickName(String nickName){
		if(nickName == null){
			return;
		}
		GameCenterPrefences.setNickname(nickName);
	}

	public void setFeatureFileName(String name){
		if(name == null){
			return;
		}
		GameCenterPrefences.setFeatureFileName(name);
	}

	@Override
	public int getTimeOutConnection() {
		// 60 * 1000 = 60000, the same value returned for the socket timeout below.
		return 60 * 1000;
	}

	@Override
	public int getTimeoutSocket() {
		return 60 * 1000;
	}


}
