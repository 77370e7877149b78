/*
 * A dimmed overlay laid over the whole activity, with the promoted game's picture in its centre.
 * prepare sizes the picture, show attaches the overlay and records it in
 * Resources.fullScreen_small, and close detaches it and tells Resources.fullScreenCloseListener.
 * Any tap's release closes it, first opening the market page unless the tap landed in the
 * picture's top-right corner. Any key release closes it too.
 */
package com.doodlemobile.gamecenter.fullscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

/**
 * The promoted game's picture over the screen. A tap on the picture opens its market page (its
 * top-right corner only closes it); a key release (Back) closes it.
 */
public class FullScreenLayoutSmall extends RelativeLayout {

	private Activity mActivity = null;
	private FullScreenGame mGame = null;
	private ImageView mImage = null;

	public FullScreenLayoutSmall(Activity activity, FullScreenGame game, Bitmap image) {
		super(activity);
		mActivity = activity;
		mGame = game;
		// Alpha 0xA0 over black dims the activity behind the picture without hiding it.
		setBackgroundColor(0xA0000000);
		mImage = new ImageView(activity);
		mImage.setScaleType(ImageView.ScaleType.FIT_XY);
		mImage.setImageBitmap(image);
		mImage.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent ev) {
				// Down and move events are consumed, but only the release acts.
				if (ev.getAction() != MotionEvent.ACTION_UP)
					return true;
				// as on the feature screen: the top-right corner closes, the rest opens the market
				if (ev.getX() <= v.getWidth() * 4 / 5 || ev.getY() >= v.getHeight() / 10) {
					try {
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mGame.mMarketUri)));
					} catch (Exception e) {
						Toast.makeText(mActivity, "Open Android Market Failed ... ", Toast.LENGTH_SHORT).show();
					}
				}
				// Closes whether or not the market page opened.
				close();
				return true;
			}
		});
		addView(mImage);
	}

	/**
	 * The picture takes widthPercent by heightPercent of the screen, centred; landscape swaps the
	 * two.
	 */
	public FullScreenLayoutSmall prepare(int widthPercent, int heightPercent, boolean landscape) {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// Example: 80 by 60 percent in landscape on a 1280 by 720 screen gives 60 percent of 1280
		// by 80 percent of 720, which is 768 by 576 pixels.
		int w = landscape ? heightPercent : widthPercent;
		int h = landscape ? widthPercent : heightPercent;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				dm.widthPixels * w / 100, dm.heightPixels * h / 100);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mImage.setLayoutParams(lp);
		// Returns itself so prepare and show can be chained.
		return this;
	}

	public void show() {
		setVisibility(VISIBLE);
		// Added on top of the content view at full size, so the dimmed background covers the whole
		// screen.
		mActivity.addContentView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Resources.fullScreen_small = this;
	}

	public boolean isShowing() {
		// Requires both attached and visible; a closed overlay is detached, so this turns false.
		return getParent() != null && getVisibility() == VISIBLE;
	}

	/** While showing it takes every key; the release closes it. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		close();
		return true;
	}

	private void close() {
		// Only acts while attached, so a second close does nothing and the listener fires once.
		if (getParent() != null) {
			setVisibility(GONE);
			((ViewManager) getParent()).removeView(this);
			if (Resources.fullScreenCloseListener != null)
				Resources.fullScreenCloseListener.onFullSCreenClosed();
		}
	}
}
