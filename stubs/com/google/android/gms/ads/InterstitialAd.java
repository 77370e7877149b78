// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads): no ad network.
// An ad counts as loaded once a unit id is set and loadAd has run; show() puts up a plain
// full-screen "Advertisement" window that Back (or a tap) closes, which reports onAdClosed.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class InterstitialAd {

	private final Context mContext;
	private String mAdUnitId;
	private AdListener mAdListener;
	private boolean mLoaded;

	public InterstitialAd(Context context) {
		mContext = context;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
		// Counts as loaded at once whenever a unit id is set, with no network fetch and no
		// onAdLoaded call, while the real SDK loads in the background and reports through the
		// listener.
		mLoaded = mAdUnitId != null;
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		if (!mLoaded)
			return;
		mLoaded = false;
		final Dialog dialog = new Dialog(mContext,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView text = new TextView(mContext);
		text.setText("Advertisement");
		text.setTextColor(Color.WHITE);
		text.setTextSize(28);
		text.setGravity(Gravity.CENTER);
		text.setBackgroundColor(Color.rgb(40, 60, 120));
		text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(text);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				if (mAdListener != null)
					mAdListener.onAdClosed();
			}
		});
		dialog.show();
	}
}
