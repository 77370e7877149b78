/*
 * Shows a rating prompt built in code: onCreate sets the dialog_rate layout, records the screen
 * size, then initButton adds a background image and two buttons to the root RelativeLayout and
 * positions them with pixel margins. All sizes come from a 480 by 440 design layout scaled to the
 * screen width. The rate button opens the app's market page and dismisses; the later button only
 * dismisses.
 */
package com.dalrano.chesslive;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

/**
 * RateDialog to prompt the user to rate the app
 *
 */
public class RateDialog extends Dialog {
	Bitmap bgBmp = null;
	/**
	 * Kept from the constructor so initButton can load resources and start the market activity.
	 */
	private Context mContext;
	ImageView background;
	Button rateButton;
	Button laterButton;
	RelativeLayout root;
	private int screen_width;
	private int screen_height;
	
	/**
	 * Design-space pixels for a 480-wide background; initButton multiplies each by screen_width /
	 * 480 to get screen pixels.
	 */
	private static final int SIZE_BG_HEIGHT = 440;
	private static final int SIZE_BG_WIDTH = 480;
	private static final int SIZE_BUTTON_WIDTH = 197;
	private static final int SIZE_BUTTON_HEIGHT = 63;
	private static final int SIZE_BUTTON1_MARGINLEFT_TO_BG = 34;
	private static final int SIZE_BUTTON2_MARGINLEFT_TO_BG = 249;
	private static final int SIZE_BUTTON_MARGINTOP_TO_BG = 350;
	
	public RateDialog(Context context, int style) {
		super(context, style);
		mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_rate);
		
		DisplayMetrics metrics = new DisplayMetrics();
		// The screen size must be known before initButton, which sizes and places every view from
		// it.
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		screen_width = metrics.widthPixels;
		screen_height = metrics.heightPixels;
		root = (RelativeLayout)findViewById(R.id.root_layout);

		initButton();
	}
	
	private void initButton() {
		background = new ImageView(getContext());
		rateButton = new Button(getContext());
		laterButton = new Button(getContext());
		
		BitmapFactory.Options options=new BitmapFactory.Options();
		// Decodes at the stored pixel size without density scaling; FIT_CENTER then fits the
		// bitmap into the computed box.
		options.inScaled = false;
		bgBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.s7_rate_bg, options);
		background.setImageBitmap(bgBmp);
		background.setScaleType(ImageView.ScaleType.FIT_CENTER);
		rateButton.setBackgroundResource(R.drawable.s7_rate_xml);
		laterButton.setBackgroundResource(R.drawable.s7_later_xml);
		
		rateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String appPackageName = mContext.getPackageName();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + appPackageName));
				// Any exception from startActivity, such as no app handling the market URI, is
				// caught and shown as a toast; the dialog dismisses either way.
				try {
					mContext.startActivity(intent);
				}catch(Exception e) {
					Toast.makeText(mContext, "Market Not Work", Toast.LENGTH_LONG).show();
				}
				RateDialog.this.dismiss();
			}
		});
		
		laterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RateDialog.this.dismiss();
			}
		});
		
		// Later children draw on top in a RelativeLayout, so both buttons sit above the
		// background.
		root.addView(background);
		root.addView(rateButton);
		root.addView(laterButton);
		
		// Example for a 1080 by 1920 screen: scale 2.25, background height 990, buttons 443 by
		// 141, background top 465, button top 465 + 787 = 1252, left margins 76 and 560.
		float scale = screen_width * 1.0f / SIZE_BG_WIDTH;
		
		Log.e("rate dialog", "scale " + scale + " screen_width " + screen_width);
		
		int w = screen_width;
		int h = (int)(scale * SIZE_BG_HEIGHT);
		int w1 = (int)(scale * SIZE_BUTTON_WIDTH);
		int h1 = (int)(scale * SIZE_BUTTON_HEIGHT);
		// Buttons sit 350 design pixels below the background's top edge, and that edge is itself
		// vertically centered.
		int top = (screen_height - h) / 2 + (int)(SIZE_BUTTON_MARGINTOP_TO_BG * scale);
		int left1 = (int)(SIZE_BUTTON1_MARGINLEFT_TO_BG * scale);
		int left2 = (int)(SIZE_BUTTON2_MARGINLEFT_TO_BG * scale);
		
		RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(w, h);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(w1, h1);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(w1, h1);
		// Margins are measured from the root's top-left corner; the background spans the full
		// width and its top margin centers it vertically.
		params0.setMargins(0, (screen_height - h) / 2, 0, 0);
		params1.setMargins(left1, top, 0, 0);
		params2.setMargins(left2, top, 0, 0);
	
		background.setLayoutParams(params0);
		rateButton.setLayoutParams(params1);
		laterButton.setLayoutParams(params2);
	}
	
}
