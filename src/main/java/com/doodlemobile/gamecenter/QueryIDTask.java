/*
 * Runs the start-session API call on a background thread and folds the client result into SUCCESS,
 * NETWORK_UNREACHABLE or ERROR. The pre, progress and post hooks do nothing, so the result reaches
 * callers only as the task's return value or through a direct call to queryID.
 */
package com.doodlemobile.gamecenter;

import android.content.Context;
import android.os.AsyncTask;

import com.doodlemobile.gamecenter.api.APICode;
import com.doodlemobile.gamecenter.api.OnStartSession;
import com.doodlemobile.gamecenter.net.Client;
import com.doodlemobile.gamecenter.utils.Debug;

public class QueryIDTask extends AsyncTask<Context, String, Integer> {
	/**
	 * Time of the last connect attempt, kept across calls so that a repeat call can log how long
	 * ago the previous one began; it is null until the first call.
	 */
	Long mTime = null;
	
	@Override
	protected Integer doInBackground(Context... params) {
		return queryID(params[0]);
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}
	
	@Override
	public void onPreExecute(){
	}

	public Integer queryID(Context context) {
		OnStartSession api = new OnStartSession(context);
		int ret = 0;
		if(mTime != null){
			Debug.warn("on startSession network begin time: " + mTime + "  duration: " + (System.currentTimeMillis() - mTime));
		}
		mTime = System.currentTimeMillis();
		ret = Client.connect(context, api);
		// Any code other than SUCCESS or NETWORK_UNREACHABLE collapses to ERROR; for example, a
		// client result of 5 returns 1.
		if(ret != APICode.SUCCESS){
			if(APICode.NETWORK_UNREACHABLE == ret){
				return APICode.NETWORK_UNREACHABLE;
			}else {
				return APICode.ERROR;
			}
		}else {
			if(mTime != null){
				Debug.warn("on startSession network done time: " + mTime + "  duration: " + (System.currentTimeMillis() - mTime));
			}
			// After a success the timestamp is reset, so mTime then marks when the connection
			// finished rather than when it started.
			mTime = System.currentTimeMillis();
			return APICode.SUCCESS;
		}
	}
	
	protected void onPostExecute(Integer result) {
		
	}
}
