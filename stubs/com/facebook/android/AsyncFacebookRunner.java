// Stand-in for the legacy Facebook Android SDK's AsyncFacebookRunner (com.facebook.android).
// There is no Graph service: a request answers as for a signed-out user, and logout clears the
// session and completes.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	private final Facebook fb;

	public interface RequestListener {
		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);

		public void onFileNotFoundException(FileNotFoundException e, Object state);

		public void onMalformedURLException(MalformedURLException e, Object state);

		public void onFacebookError(FacebookError e, Object state);
	}

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void request(String graphPath, Bundle parameters, String httpMethod,
			RequestListener listener, Object state) {
		// Always reports a signed-out FacebookError at once on the caller's thread, while the real
		// runner sends the Graph request on a background thread.
		listener.onFacebookError(new FacebookError(Facebook.SIGNED_OUT), state);
	}

	public void logout(Context context, RequestListener listener) {
		fb.setAccessToken(null);
		fb.setAccessExpires(0);
		listener.onComplete("true", null);
	}
}
