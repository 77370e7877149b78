/*
 * Shows a splash, then swaps it for the main menu on timed handler messages, and wires each menu
 * button to a listener class that receives this activity. Sound clips are loaded once per process
 * into a static SoundPlayer. Analytics sessions open in onStart and close in onStop. The static
 * lgApp.newAppLaunch flag decides how long the splash stays, and the back key sets it to true
 * again.
 */
package com.dalrano.chesslive;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.dalrano.chesslive.sound.SoundPlayer;

public class MainActivity extends Activity {

	private ImageView playButton;
    private ImageView onlineButton;
    private ImageView optionsButton;
    private ImageView helpButton;
    private ImageView exitButton;
    private ImageView aboutButton;
    
    RelativeLayout splashLayout;
    RelativeLayout menuLayout;
    
    /**
     * Static, so later instances reuse it; onCreate builds it only while it is still null.
     */
    public static SoundPlayer soundPlayer;
    
    Context appContext;
    Handler handler;
    
    void showFeatureScreen() {
    	com.doodlemobile.gamecenter.featurescreen.FeatureScreen.SetOnFeatureScreen(this, 10, true);
    }
    
    // Hides the splash and shows the main menu
    void showMenu() {
    	splashLayout.setVisibility(View.GONE);
    	menuLayout.setVisibility(View.VISIBLE);
    	com.doodlemobile.gamecenter.featurescreen.FeatureScreen.setActiveFromDelay();
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        appContext = getApplicationContext();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        splashLayout = (RelativeLayout)findViewById(R.id.splashLayout);
        menuLayout = (RelativeLayout)findViewById(R.id.menuLayout);
        com.doodlemobile.gamecenter.DoodleMobileSettings.getInstance(this);
        com.doodlemobile.gamecenter.DoodleMobile.onStartSession(this, com.doodlemobile.gamecenter.DoodleMobile.getApplicationID(this));
    	handler = new MenuHandler(this);
    	// Clearing the flag here means the longer two-message schedule runs once until onKeyDown
    	// sets the flag again; every other onCreate posts the single one-second message.
    	if (lgApp.newAppLaunch==true) {
    		handler.sendEmptyMessageDelayed(111, 2000);
    		handler.sendEmptyMessageDelayed(222, 5000);
    		lgApp.newAppLaunch = false;
    	} else {
    		handler.sendEmptyMessageDelayed(222, 1000);
    	}
    	if (MainActivity.soundPlayer==null) {
    		soundPlayer = new SoundPlayer(this);
    		
    		SoundPlayer.initSounds();
    		// Ids 1 to 5 map by position to the five clip files, so id 1 is the button sound that
    		// other screens play on clicks.
    		SoundPlayer.loadSounds(
    				new int[] {1, 2, 3, 4, 5},
    				new String[] {"button.ogg", "move.ogg", "capture.ogg", "check.ogg", "checkmate.ogg"}
    		);
    	}
    	
    	
    	DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Both dimensions must be small: a 320x480 screen hides the default play button and uses
        // the alternate one, while 480x320 fails the width test and keeps the default.
        if (metrics.widthPixels<350 && metrics.heightPixels<500) {
        	findViewById(R.id.playButton).setVisibility(View.GONE);
        	playButton = (ImageView)findViewById(R.id.playButton2);
        	playButton.setVisibility(View.VISIBLE);
        } else {
        	playButton = (ImageView)findViewById(R.id.playButton);
        }
        optionsButton = (ImageView)findViewById(R.id.optionsButton);
        helpButton = (ImageView)findViewById(R.id.helpButton);
        onlineButton = (ImageView)findViewById(R.id.onlineButton);
        exitButton = (ImageView)findViewById(R.id.exitButton);
        aboutButton = (ImageView)findViewById(R.id.aboutButton);
        
        playButton.setOnClickListener(new PlayButtonListener(this));
        
        onlineButton.setOnClickListener(new OnlineButtonListener(this));
        
        optionsButton.setOnClickListener(new OptionsButtonListener(this));
        
        helpButton.setOnClickListener(new HelpButtonListener(this));
        
        exitButton.setOnClickListener(new ExitButtonListener(this));
        
        aboutButton.setOnClickListener(new AboutButtonListener(this));
        
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back marks the next start as a new launch before finishing, and the key event still
		// reaches the superclass.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			lgApp.newAppLaunch = true;
			MainActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		com.doodlemobile.gamecenter.GoogleAnaylise.start(this);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		// Sessions close in the reverse order of opening, all before super.onStop.
		FlurryAgent.onEndSession(this);
		com.doodlemobile.gamecenter.GoogleAnaylise.stop();
		com.doodlemobile.gamecenter.DoodleMobile.onEndSession(this);
		super.onStop();
	}
}
