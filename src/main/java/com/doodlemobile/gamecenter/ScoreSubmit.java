/*
 * Submits one score on a background task and reports the outcome on the UI thread, to a registered
 * listener or, when there is none, as a failure toast. After a successful submit it restores a
 * saved Facebook session and, if that session is valid, posts the score to the user's wall.
 * submit() stores the context and score in fields that the task reads later, so a second submit
 * made before the first completes overwrites them. Set the listener before calling submit(),
 * because onPostExecute reads it only when the task finishes.
 */
package com.doodlemobile.gamecenter;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.doodlemobile.gamecenter.api.APICode;
import com.doodlemobile.gamecenter.api.SubmitScore;
import com.doodlemobile.gamecenter.facebook.SessionStore;
import com.doodlemobile.gamecenter.model.GameCenterPrefences;
import com.doodlemobile.gamecenter.net.Client;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

public class ScoreSubmit {
	private Context mContext = null;
	private int mScore;
	private boolean mIsShowDialog = true;
	private SubmitScoreTask mSubmitScoreTask = null;
	private onSubmitScoreListener mSubmitScoreListener = null;
	/**
	 * True while a submit task is in flight; it is cleared at the end of onPostExecute whatever
	 * the result.
	 */
	private boolean isSubmitScore; 
	
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	public AsyncFacebookRunner mAsyncRunner;
	/**
	 * Built with APP_ID when this object is created; its session is restored from SessionStore
	 * only after a successful submit.
	 */
	public Facebook mFacebook = new Facebook(APP_ID);

	public ScoreSubmit(){}
	
	public void submit(Context context, int score){
		mContext = context;
		mScore = score;
		
		submitScore();
	}
	
	private void submitScore() {
		isSubmitScore = true;
		mSubmitScoreTask = new SubmitScoreTask();
		mSubmitScoreTask.execute();
	}
	
	/**
	 * Runs on the background thread and maps every non-success client code other than
	 * NETWORK_UNREACHABLE to ERROR.
	 */
	private int submitScoreIntenal() {
		SubmitScore api = new SubmitScore(mContext, mScore);
		int ret = 0;
		ret = Client.connect(mContext, api);
		if(ret != APICode.SUCCESS){
			if(APICode.NETWORK_UNREACHABLE == ret){
				return APICode.NETWORK_UNREACHABLE;
			}else {
				return APICode.ERROR;
			}
		}else {
			return APICode.SUCCESS;
		}
	}
	
	private class SubmitScoreTask extends AsyncTask<Integer, String, Integer> {

		@Override
		public void onPreExecute() {
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			return submitScoreIntenal();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(result == APICode.SUCCESS){
				if(mSubmitScoreListener != null){
					mSubmitScoreListener.onSuccess();;
				}
				//share score to face book
					mAsyncRunner = new AsyncFacebookRunner(mFacebook);
					SessionStore.restore(mFacebook, mContext.getApplicationContext());
					if(mFacebook.isSessionValid()) {
						PostMessageOnWall task = new PostMessageOnWall(mAsyncRunner,mFacebook.getAccessToken(),
								GameCenterPrefences.getImageuri(), 
								GameCenterPrefences.getGameName() + " (Free Download From Android Market)",
								"I set a new score record: " + mScore + "! Join with me!",
								GameCenterPrefences.getMarketuri());
						task.post();
					}
					
			}else if(result == APICode.NETWORK_UNREACHABLE){
				if(mSubmitScoreListener != null){
					mSubmitScoreListener.onFailed(APICode.NETWORK_UNREACHABLE);
				}else{
					Toast.makeText(mContext, "Submit Score Failed(Not Available Network)", Toast.LENGTH_SHORT).show();
				}
			}else{
				if(mSubmitScoreListener != null){
					mSubmitScoreListener.onFailed(APICode.ERROR);
				}else{
					Toast.makeText(mContext, "Submit Score Failed.", Toast.LENGTH_SHORT).show();
				}
			}
			isSubmitScore = false;
		}
	}
	
	
	public static interface onSubmitScoreListener{
		public void onFailed(int returnCode);
		public void onSuccess();
	}
	
	public void setOnSubmitScoreListener(onSubmitScoreListener listener){
		mSubmitScoreListener = listener;
	}
	
}
