/*
 * Posts to the current user's Facebook feed through an AsyncFacebookRunner. One constructor sets a
 * text message, the other sets picture, name, caption and link; post() builds a request Bundle
 * from these and sends it as a POST to /me/feed, with an inner listener logging the reply.
 */
package com.doodlemobile.gamecenter;

import android.os.Bundle;
import android.util.Log;

import com.doodlemobile.gamecenter.facebook.BaseRequestListener;
import com.facebook.android.AsyncFacebookRunner;

public class PostMessageOnWall {
	String mAccessToken = null;
	String mMessage = null;
	String mPicture = null;
	String mLinkName = null;
	String mLink = null;
	String mCaptionName = null;
	AsyncFacebookRunner mAsyncRunner = null;

	public PostMessageOnWall(AsyncFacebookRunner asyncRunner, String token, String message) {
		mAsyncRunner = asyncRunner;
		mAccessToken = token;
		mMessage = message;
	}

	public PostMessageOnWall(AsyncFacebookRunner asyncRunner, String token, String picture, String name,
			String caption, String link) {
		mAsyncRunner = asyncRunner;
		mAccessToken = token;
		mPicture = picture;
		mCaptionName = caption;
		mLinkName = name;
		mLink = link;
	}

	public void post() {
		Bundle b = new Bundle();
		// The token must be non-null, or getBytes throws; token and message go in as bytes, the
		// other fields as strings.
		b.putByteArray("access_token", mAccessToken.getBytes());
		if (mMessage != null) {
			b.putByteArray("message", mMessage.getBytes());
		} else {
			if (mPicture != null) {
				b.putString("picture", mPicture);
			}
			if (mLinkName != null) {
				b.putString("name", mLinkName);
			}
			if (mCaptionName != null) {
				b.putString("caption", mCaptionName);
			}
			if (mLink != null) {
				String url = mLink.replace("market://", "https://market.android.com/");
				Log.d("Facebook-Example","link: " + url);
				b.putString("link", url);
			}
		}
		mAsyncRunner.request("/me/feed", b, "POST", new PostMessageRequestListener(), null);
	}

	private class PostMessageRequestListener extends BaseRequestListener {

		@Override
		public void onComplete(final String response, final Object state) {
			try {
				Log.d("Facebook-Example", "Response: " + response.toString());
			} catch (Exception e) {
				Log.d("Facebook-Example", "Response has error");
				e.printStackTrace();
			}
		}
	}
}
