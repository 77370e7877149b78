/*
 * Asks the InputMethodManager to hide the soft keyboard for the tapped view's window; flag 0 adds
 * no extra conditions.
 */
package com.dalrano.chesslive;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

//A tap on the one-player setup's background hides the keyboard
class LayoutClickListener implements View.OnClickListener {
	private final OnePlayerOptionActivity activity;

	LayoutClickListener(OnePlayerOptionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
