/*
 * Base for Facebook request listeners. Every failure callback only logs the exception's message
 * under the tag "Facebook" and ignores the state object. A subclass must supply onComplete, and
 * must override a failure method to react to that failure in any other way.
 */
package com.doodlemobile.gamecenter.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * A request listener that only logs failures; subclasses handle onComplete.
 */
public abstract class BaseRequestListener implements RequestListener {

	public void onFacebookError(FacebookError e, final Object state) {
		Log.e("Facebook", e.getMessage());
	}

	public void onFileNotFoundException(FileNotFoundException e, final Object state) {
		Log.e("Facebook", e.getMessage());
	}

	public void onIOException(IOException e, final Object state) {
		Log.e("Facebook", e.getMessage());
	}

	public void onMalformedURLException(MalformedURLException e, final Object state) {
		Log.e("Facebook", e.getMessage());
	}
}
