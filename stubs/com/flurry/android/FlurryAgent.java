// Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent): the calls are accepted
// and nothing is recorded or sent.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onEvent(String eventId) {
	}
}
