/*
 * Shows a full-screen promotional image over an Activity, for a game the server picks.
 * SetOnFeatureScreen keeps one shared instance and starts DownloadingScreen in the background.
 * That task asks DownloadFeatureScreenInfoAPI for the game at most once while the request flag
 * stays set, reads the saved game back from preferences, and downloads its image when needed. On
 * the UI thread, onPostExecute then shows the screen right away, or polls until setActiveFromDelay
 * is called. The screen hides itself after the show time, on Back, or through removeFeatureScreen.
 * The static flags are shared by every call, and setInactiveThisTime suppresses showing only until
 * the next SetOnFeatureScreen call.
 */
package com.doodlemobile.gamecenter.featurescreen;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.doodlemobile.gamecenter.DoodleMobileAnaylise;
import com.doodlemobile.gamecenter.DoodleMobileSettings;
import com.doodlemobile.gamecenter.ResourceFileManager;
import com.doodlemobile.gamecenter.api.APICode;
import com.doodlemobile.gamecenter.featuregames.FeatureGamesFactory;
import com.doodlemobile.gamecenter.net.Client;

public class FeatureScreen {
	
	private static final String TAG = "com.doodlemobile.gamecenter.featurescreen";
	
	private static final int defaultAutoDismissTime = 10;
	
	/**
	 * gIsRequest stays true after the first info request, even across Clear(), and is reset only
	 * when no saved game can be read.
	 */
	private static boolean  gIsInactiveThisTime = false;
	private static boolean  gIsRequest = false;
	private static int      gShowTime  = defaultAutoDismissTime;
	private static boolean  gIsLandscape  = false;
	private static FeatureScreen gInstance = null;
	
	private Activity mActivity = null;
	private Context mContext = null;
	
	public DownloadFeatureScreenImage downloadImage = null;
	
	private FeatureScreenGame fsGame = null;
	
	private FeatureScreenLayout fsLayout = null;
	
	private boolean isReady = false;
	
	private boolean isDelayForReady = false;
	
	private DisplayMetrics mMetrics = null;
	
	private Handler  delayShowHandler = null;
	
	private void setReady(boolean ready) {
		isReady = ready;
	}
	
	public static void Clear(){
		// Only the instance is dropped; the static flags keep their values.
		gInstance = null;
	}
	
	private FeatureScreen(Context context) {
		mContext = context;
		// Creating the instance here also creates dismissHandler, bound to the looper of the
		// calling thread.
		downloadImage = new DownloadFeatureScreenImage(mContext);
	}
	
	public interface onCancelListener {
		public void onCancel();
	}
	
	public interface onStartShowListener {
		public void onStartShow();
	}
	
	public static void SetOnFeatureScreen(Context context,int showTime) {
		SetOnFeatureScreen(context,showTime,false);
	}
	
	/**
	 * context must be an Activity, because it is cast to get display metrics and to host the
	 * screen view. The instance itself keeps only the application context. For example, a 1280x720
	 * display gives landscape.
	 */
	public static void SetOnFeatureScreen(Context context,int showTime,boolean isDelayForReady) {
	    gIsInactiveThisTime = false;
	    gShowTime = showTime;
		Context appC = context.getApplicationContext();

		if(gInstance == null) {
			gInstance = new FeatureScreen(appC);
			gInstance.isDelayForReady = isDelayForReady;
		} else {
			gInstance.setContext(appC);
			gInstance.downloadImage.setContext(appC);
			gInstance.isDelayForReady = isDelayForReady;
		}
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		gIsLandscape = dm.widthPixels > dm.heightPixels;
		
		gInstance.mMetrics = dm;
		gInstance.mActivity = (Activity)context;
		// params[0] is the application context and params[1] the Activity; the task reads only
		// params[0].
		new DownloadingScreen().execute(appC,context);
	}
	
	private void setContext(Context context) {
		mContext = context;
	}
	
	private static void showFeatureScreenForDelay() {
		// The handler is created once and reused, so later calls only post another poll message.
		if(gInstance != null && gInstance.delayShowHandler == null) {
			gInstance.delayShowHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// polls until setActiveFromDelay() marks the screen ready
					if(gInstance != null && 
							gInstance.isReady && !gIsInactiveThisTime) {
						showFeatureScreen();
						gInstance.isReady = false;
					} else if(gInstance != null && !gInstance.isReady) {
						sendEmptyMessageDelayed(0,330);
					} else if(gInstance != null && gIsInactiveThisTime) {
						gInstance.isReady = false;
					}
				}
				
			};
		}
		if(gInstance != null) {
			gInstance.delayShowHandler.sendEmptyMessageDelayed(0,330);
		}
	}
	
	public static void setActiveFromDelay() {
		if(gInstance != null) {
			gInstance.setReady(true);
		}
	}
	
	private static void showFeatureScreen() {
		
		try {
			// Nothing is shown unless a game was loaded and the static image was decoded.
			if(gInstance != null && 
	                gInstance.mContext != null && gInstance.fsGame != null) {
		    	if(DownloadFeatureScreenImage.pic != null) {
		    		gInstance.setAutoDismissTime(gShowTime);
		    		gInstance.fsLayout = new FeatureScreenLayout(gInstance.mActivity,null,gInstance.dismissHandler,gInstance.mMetrics);	
		    		gInstance.fsLayout.setOnCancelListemer(gInstance.oncancellistener);
		        	gInstance.fsLayout.setFeatureGame(gInstance.fsGame);
		        	gInstance.fsLayout.setVisibility(View.VISIBLE);
					gInstance.mActivity.addContentView(gInstance.fsLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					ImageView featureImage = (ImageView)gInstance.fsLayout.findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(gInstance.mContext).mPackageName, "id", "featurescreen_image"));
					featureImage.setBackgroundDrawable(new BitmapDrawable(DownloadFeatureScreenImage.pic));
					AlphaAnimation showAnimation = new AlphaAnimation(0, 1.0f);
					showAnimation.setInterpolator(new AccelerateInterpolator());
					showAnimation.setDuration(250);
					featureImage.startAnimation(showAnimation);
					
					if(gInstance.onstartshowlistener != null)
						gInstance.onstartshowlistener.onStartShow();
					
					// The package is taken as the text after the first "=" in the market URI, e.g.
					// "details?id=com.x.y" gives "com.x.y".
					DoodleMobileAnaylise.logEvent(2,gInstance.fsGame.mMarketUri.split("=")[1],
							"Appear","FeatureScreen",false);
					
					// A show time of 0 falls back to 10 seconds; otherwise the layout is dismissed
					// after gShowTime seconds.
					if(gInstance.autoFadeTime != 0) {
						gInstance.dismissHandler.sendEmptyMessageDelayed(MSG, gInstance.autoFadeTime * 1000L);
					} else {
						gInstance.dismissHandler.sendEmptyMessageDelayed(MSG, defaultAutoDismissTime * 1000);
					}
		    	}
		    }
		} catch (OutOfMemoryError error) {
			
			// On running out of memory, the partly built screen is hidden, not removed.
			if(gInstance.fsLayout != null)
				gInstance.fsLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static final int MSG = 12321;
	
	Handler dismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Clearing pending MSG stops the timed dismissal from firing again after an earlier
			// Back dismissal.
			removeMessages(MSG);
			removeFeatureScreen();
		}
	};
	
	private int autoFadeTime = 0;
	
	private void setAutoDismissTime(int showtime) {
		autoFadeTime = showtime;
	}
	
	public static void setInactiveThisTime() {
		if(gInstance != null)
	        gIsInactiveThisTime = true;
	}
	
	public onCancelListener oncancellistener = null;
	
	public onStartShowListener onstartshowlistener = null;
	
	public static boolean onKeyDown(int keyCode,KeyEvent event) {
		// Back is consumed only while the screen is visible, and the dismissal is posted through
		// the same handler as the timeout.
		if(keyCode == KeyEvent.KEYCODE_BACK && gInstance != null && gInstance.fsLayout != null 
				&& gInstance.fsLayout.getVisibility() == View.VISIBLE) {
			gInstance.dismissHandler.sendEmptyMessage(MSG);
			return true;
		}
		return false;
	}
	
	public static void removeFeatureScreen() {
		if(gInstance != null && gInstance.fsLayout != null 
				&& gInstance.fsLayout.getVisibility() == View.VISIBLE) {
			// The layout stays attached to the Activity and is only hidden. The cancel listener
			// runs only when the screen was visible, so it is not called twice.
			gInstance.fsLayout.setVisibility(View.GONE);
			if(gInstance != null && gInstance.oncancellistener != null)
				gInstance.oncancellistener.onCancel();
		}
	}
	
	public static void setOnCancelListener(onCancelListener listener) {
		// The first listener set is kept, and later calls are ignored; there is no call here that
		// clears it.
		if(gInstance != null && gInstance.oncancellistener == null)
		    gInstance.oncancellistener = listener;
	}
	
	
	public static void setOnStartShowListener(onStartShowListener listener) {
		if(gInstance != null && gInstance.onstartshowlistener == null)
		    gInstance.onstartshowlistener = listener;
	}
	
	static class DownloadingScreen extends AsyncTask<Context,Void,Integer> {
	
		/**
		 * obj is static, so parallel tasks from repeated SetOnFeatureScreen calls run this block
		 * one at a time, and gIsRequest is checked and set under that lock.
		 */
		private static Object obj = new Object();
		public DownloadingScreen() {}
		
		@Override
		protected Integer doInBackground(Context... params) {
			
		    synchronized (obj) {

		    	try {
			    	if(!gIsRequest) {
			    		gIsRequest = true;
			    		DownloadFeatureScreenInfoAPI api = new DownloadFeatureScreenInfoAPI(params[0],gIsLandscape);
					    int retCode = Client.connect(params[0], api);
					    
					    if (retCode != APICode.SUCCESS) {
							if (APICode.NETWORK_UNREACHABLE == retCode) {
								Log.w("testuser", "NETWORK_UNREACHABLE while download image message !");
								return APICode.NETWORK_UNREACHABLE;
							}

							return APICode.ERROR;
						} 
			    	}
			    	if(gInstance == null) {
			    		Log.e(TAG, "gInstance is null...");
			    		return APICode.ERROR;
			    	}
			    	// The saved game is read even when no request ran this time, so a game stored
			    	// earlier is reused.
			    	gInstance.fsGame = FeatureScreenPrefercence.getFeatureScreenGame(params[0]);
			    	if(gInstance.fsGame == null) {
			    		// No saved game: the flag is cleared so the next SetOnFeatureScreen asks
			    		// the server again.
			    		gIsRequest = false;
			    		//request again next time
			    		return APICode.ERROR;
			    	}
			    	
			    	// Continues only when isPackageUnInstall returns true for the featured
			    	// package. A market URI without "=" throws here, and the catch reports ERROR.
			    	if(!FeatureGamesFactory.isPackageUnInstall(gInstance.mContext, gInstance.fsGame.mMarketUri.split("=")[1])) {
			    		return APICode.ERROR;
			    	}
			    	
			    	// The image is fetched when preferences ask for a new download or no image is
			    	// held yet. After a success, the flag is cleared so later calls reuse the
			    	// image.
			    	if(FeatureScreenPrefercence.isNeedDownloadPic() || gInstance.downloadImage.pic == null){
			    		gInstance.downloadImage.SetURL(gInstance.fsGame.imageuri);
			    	    if(gInstance.downloadImage.isNetworkAvailable(params[0])) {
			    	        boolean ret = gInstance.downloadImage.DownloadingOrJustDecoding();
			    	        if(ret) {
			    	        	FeatureScreenPrefercence.setNeedDownloadPic(false);
			    	        } else {
			    	        	Log.w(TAG, "FeatureScreen image is fail !");
			    	        	return APICode.ERROR;
			    	        }
			    	    } else {
			    	    	Log.w(TAG, "no network !");
			    	    	return APICode.ERROR;
			    	    }
			    	} else {
			    		Log.w(TAG, "FeatureScreen is ready !");
			    	}
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    		return APICode.ERROR;
		    	}
		    	
		    }
		    return APICode.SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			
			// This runs on the UI thread, so the views and handlers used when showing are touched
			// there.
			if(result.equals(APICode.SUCCESS) && gInstance != null && !gIsInactiveThisTime) {
				if(gInstance.isDelayForReady) {
					showFeatureScreenForDelay();
				} else {
					showFeatureScreen();
				}
			}
		}
	}
}
