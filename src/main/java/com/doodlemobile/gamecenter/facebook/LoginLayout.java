/*
 * Provides a clickable layout that logs a Facebook user in or out. A click with a valid session
 * starts an asynchronous logout; otherwise it opens the authorize dialog. Dialog and logout
 * outcomes become SessionEvents calls, and the inner SessionListener saves the session to
 * SessionStore on auth success and clears it when logout ends. init must run before the first
 * click, since it sets the Facebook object, the handler and the click listener.
 */
package com.doodlemobile.gamecenter.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class LoginLayout extends RelativeLayout {
	private SessionListener mSessionListener = new SessionListener();
	private Facebook mFb;
	private Handler mHandler;
	private Activity mActivity;
	private String[] mPermissions;

	public LoginLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public LoginLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginLayout(Context context) {
		super(context);
	}

	/**
	 * Uses a fixed default permission list; the three-argument init accepts any other.
	 */
	public void init(Activity activity, Facebook fb) {
		init(activity, fb,
				new String[] { "offline_access", "read_stream",
						"publish_stream", "user_photos",
						"friends_education_history", "friends_photos" });
	}

	public void init(Activity activity, Facebook fb, String[] permissions) {
		mActivity = activity;
		mFb = fb;
		mPermissions = permissions;
		// The Handler binds to the thread calling init, which is where logout completion is later
		// delivered.
		mHandler = new Handler();
		SessionEvents.addAuthListener(mSessionListener);
		SessionEvents.addLogoutListener(mSessionListener);

		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mFb.isSessionValid()) {
					// Listeners get onLogoutBegin before the request starts, and onLogoutFinish
					// only after the server responds.
					SessionEvents.onLogoutBegin();
					AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(
							fb);
					asyncRunner.logout(getContext(), new LogoutRequestListener());
				} else {
					mFb.authorize(mActivity, mPermissions,
							new LoginDialogListener());
				}
			}
		});
	}

	private class SessionListener implements SessionEvents.AuthListener,
			SessionEvents.LogoutListener {

		@Override
		public void onAuthSucceed() {
			SessionStore.save(mFb, getContext().getApplicationContext());
		}

	

		@Override
		public void onLogoutFinish() {
			SessionStore.clear(getContext().getApplicationContext());
		}

		@Override
		public void onAuthFail(String error) {
		}

		@Override
		public void onLogoutBegin() {
		}
	}

	/**
	 * A cancelled dialog is reported as a login error with a fixed message, not as a separate
	 * event.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	private class LogoutRequestListener extends BaseRequestListener {
		public void onComplete(String response, final Object state) {
			// onComplete may run off the handler's thread, so onLogoutFinish and the SessionStore
			// clear it triggers are posted back to that thread.
			mHandler.post(new Runnable() {
				public void run() {
					SessionEvents.onLogoutFinish();
				}
			});
		}
	}
}
