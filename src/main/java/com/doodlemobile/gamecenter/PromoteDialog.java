/*
 * Shows a dialog that promotes the featured game held by a FeatureView. The confirm button logs a
 * click to two analytics sinks, starts the view's intent and closes the dialog, while cancel only
 * closes it. The layout and view ids are looked up at runtime by name through ResourceFileManager,
 * using the package name from DoodleMobileSettings. show() first displays the dialog and then
 * dismisses it at once when there is no network, no game, or the preference gate refuses.
 * onWindowFocusChanged repeats the network and game checks for as long as the dialog stays
 * visible.
 */
package com.doodlemobile.gamecenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.doodlemobile.gamecenter.featuregames.FeatureGamesFactory;
import com.doodlemobile.gamecenter.model.GameCenterPrefences;
import com.flurry.android.FlurryAgent;

public class PromoteDialog extends Dialog{
	private static final String TAG = "com.doodlemobile.gamecenter.PromoteDialog";
	private Context mContext = null;
	private FeatureView mFeatureView = null;
	public PromoteDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(getContext()).mPackageName, "layout", "dm_promote_dialog"));
		mFeatureView = (FeatureView)findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(getContext()).mPackageName, "id", "featureview"));
		// Called on the class, so the refresh interval applies to every FeatureView, not only to
		// the one in this dialog.
		FeatureView.setRefreshTime(30);
		FeatureGamesFactory.isNetworkAvailable(mContext);
		
		View.OnClickListener confirmListener = new View.OnClickListener() {
			
			public void onClick(View v) {
				DoodleMobileAnaylise.logEvent(2, 
						mFeatureView.getFeatureGame().mGameName, 
						"Clicks", mFeatureView.mLocation, false);
				FlurryAgent.onEvent(mFeatureView.getFeatureGame().mGameName + " clicks " + mFeatureView.mLocation);

				Intent intent = mFeatureView.getIntent();
				// A failure to start the intent is caught so that the dialog still closes
				// afterwards; the user only sees a long toast in the centre of the screen.
				try{
					mContext.startActivity(intent);
				}catch(Exception e){
					Toast toast = Toast.makeText(mContext, "Market Not Work", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				PromoteDialog.this.dismiss();
			}
		};
		Button confirmButton = (Button)findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(getContext()).mPackageName, "id", "dm_dialog_ok"));
		confirmButton.setOnClickListener(confirmListener);
		
		View.OnClickListener cancelListener = new View.OnClickListener() {
			
			public void onClick(View v) {
				PromoteDialog.this.dismiss();
			}
		};
		Button cancelButton = (Button)findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(getContext()).mPackageName, "id", "dm_dialog_cancel"));
		cancelButton.setOnClickListener(cancelListener);
	}
	
	public void show(){
		// super.show() runs onCreate on first display, so mFeatureView is already set before the
		// checks below read it.
		super.show();
		Log.w("feature dialog", " size = "+FeatureGamesFactory.getmGameList().size());
		long currentTime = System.currentTimeMillis();
		// The checks run in this order, and the first one that fails logs its reason and dismisses
		// the dialog that was just shown; later checks are then skipped.
		if(!FeatureGamesFactory.isNetworkAvailable(getContext())){
			Log.w(TAG, "no network");
			PromoteDialog.this.dismiss();
		}else if(FeatureGamesFactory.getmGameList().size() == 0){
			Log.w(TAG, "no games in game server");
			PromoteDialog.this.dismiss();
			
		}else if(mFeatureView.getFeatureGame() == null){
			Log.w(TAG, "no games in local");
			PromoteDialog.this.dismiss();
			
		}else if(!GameCenterPrefences.shouldPopPromoteDialog(currentTime, true)){
			Log.w(TAG, "FeatureDialog has already shown today ! ");
			PromoteDialog.this.dismiss();
		}
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only re-checks while visible, which covers the network dropping or the game list
		// emptying after the dialog opened; the preference gate is not consulted again here.
		if(isShowing()){
			if(!FeatureGamesFactory.isNetworkAvailable(getContext()) || FeatureGamesFactory.getmGameList().size() == 0 || 
			   mFeatureView.getFeatureGame() == null ){
				PromoteDialog.this.dismiss();
			}
		}
	}
	
}
