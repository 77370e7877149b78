/*
 * A full-screen promotional overlay, inflated from a layout resource looked up by package name,
 * that reacts only when a finger lifts. It compares the touch position against fractions of the
 * supplied display metrics, with one set of zones for landscape and another for portrait. A lift
 * in the close zone hides the view. A lift in the market zone opens the game's market URI with a
 * view intent, hides the view and logs a click. Both paths then notify the cancel listener;
 * setFeatureGame must be called first, or a market tap only shows the failure toast.
 */
package com.doodlemobile.gamecenter.featurescreen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doodlemobile.gamecenter.DoodleMobileAnaylise;
import com.doodlemobile.gamecenter.DoodleMobileSettings;
import com.doodlemobile.gamecenter.ResourceFileManager;

public class FeatureScreenLayout extends RelativeLayout {

	private static final int MSG = 12321;
	private Handler dismissHandler = null;
	/**
	 * Replaced by the constructor's argument; the orientation test and every touch zone are
	 * measured against it rather than the view's own size.
	 */
	private DisplayMetrics metrics = new DisplayMetrics();
	private FeatureScreenGame mfsGame = null;
	private Context context = null;
	private FeatureScreen.onCancelListener oncancellistener = null;
	
	public FeatureScreenLayout(Context context, AttributeSet attrs,Handler handler,DisplayMetrics metrics) {
		super(context,attrs);
		
		this.context = context;
		dismissHandler = handler;
		this.metrics = metrics; 
		String packageName = DoodleMobileSettings.getInstance(getContext()).mPackageName;
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated children directly to this layout.
		mInflater.inflate(ResourceFileManager.getResourceId(packageName, "layout", "dm_featurescreen_layout"), this);
		
	}
	
	/**
	 * Once a non-null listener is set, later calls leave it in place.
	 */
	public void setOnCancelListemer(FeatureScreen.onCancelListener l){
		if(oncancellistener == null){
			oncancellistener = l;
		}
	}
	
	/**
	 * A square display, with equal width and height, counts as portrait.
	 */
	public boolean isLanscape(){
		if(metrics.widthPixels > metrics.heightPixels){
			return true;
		}
		else{
			return false;
		}
	}
	
	// Touch regions: top-right corner closes the screen, lower-left area opens the market page
	@Override public boolean onTouchEvent(MotionEvent ev){
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP: {		
			if(isLanscape()){
				// On a 1280x720 landscape display the close zone is x > 1152 and y < 144.
				if(ev.getX() > (float)(metrics.widthPixels * 9) /10 && ev.getY() < (float)metrics.heightPixels /5){
					setVisibility(GONE);
					if(oncancellistener !=null){
						oncancellistener.onCancel();
					}
				}else if(ev.getX() < (float)metrics.widthPixels /2 && ev.getX() > (float)metrics.widthPixels /6 
						&& ev.getY() > (float)(metrics.heightPixels*2)/3 ){
					// On the same 1280x720 display the market zone is 213 < x < 640 with y > 480.
					try{
						// A null mfsGame, or a failure to start an activity, lands in the catch,
						// which shows a toast and leaves the view visible without notifying the
						// listener.
						Uri uri = Uri.parse(mfsGame.mMarketUri);
						Intent intent = new Intent(Intent.ACTION_VIEW,uri);
						context.startActivity(intent);
						setVisibility(GONE);
						if(oncancellistener !=null){
							oncancellistener.onCancel();
						}
					}catch (Exception e){
						Toast.makeText(context, "Open Android Market Failed ... ", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					// Runs whether or not the market page opened, for a game whose mMarketUri
					// holds an id after '='.
					if(mfsGame != null && mfsGame.mMarketUri.split("=").length > 1)
						DoodleMobileAnaylise.logEvent(2, mfsGame.mMarketUri.split("=")[1], "Clicks", "FeatureScreen", false);
				}
			}else{
				// On a 720x1280 portrait display close is x > 576 and y < 128, and market is x <
				// 360 and y > 1024.
				if(ev.getX() > (float)(metrics.widthPixels * 4) /5 && ev.getY() < (float)metrics.heightPixels /10){
					setVisibility(GONE);
					if(oncancellistener !=null){
						oncancellistener.onCancel();
					}
				}else if(ev.getX() < (float)metrics.widthPixels /2 && ev.getY() > (float)(metrics.heightPixels *4) /5 ){
					try{
						Uri uri = Uri.parse(mfsGame.mMarketUri);
						Intent intent = new Intent(Intent.ACTION_VIEW,uri);
						context.startActivity(intent);
						setVisibility(GONE);
						if(oncancellistener !=null){
							oncancellistener.onCancel();
						}
					}catch (Exception e){
						Toast.makeText(context, "Open Android Market Failed ... ", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					// As in landscape, the logged id is the part between the first and second '='
					// of the market URI.
					if(mfsGame != null && mfsGame.mMarketUri.split("=").length > 1)
						DoodleMobileAnaylise.logEvent(2, mfsGame.mMarketUri.split("=")[1], "Clicks", "FeatureScreen", false);
				}
			}
			break;
		}
		default:
		}
		// Every event is consumed, ACTION_DOWN included, so the ACTION_UP of the same gesture is
		// delivered here and the touch is not passed on to the parent.
		return true;
	}

	public void setFeatureGame(FeatureScreenGame g){
		mfsGame = g;
	}
	
}
