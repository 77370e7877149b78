// Stand-in for the legacy Facebook Android SDK's Facebook class (com.facebook.android). There is
// no sign-in service: authorize() answers as a signed-out service would, with an error, and a
// session is valid only for a token that was set (for example restored by SessionStore).
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class Facebook {

	public static final String SIGNED_OUT = "Facebook sign-in is not available: signed out";

	private final String mAppId;
	private String mAccessToken = null;
	private long mAccessExpires = 0;

	public interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}

	public Facebook(String appId) {
		mAppId = appId;
	}

	public boolean isSessionValid() {
		return mAccessToken != null
				&& (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		Log.w("Facebook", SIGNED_OUT + " (app " + mAppId + ")");
		// Opens no login dialog and no Facebook app, unlike the real SDK; it only logs and reports
		// onError straight away.
		listener.onError(new DialogError(SIGNED_OUT));
	}
}
