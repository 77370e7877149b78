/*
 * Shows an options screen with paired on/off image buttons for sound, board rotation and a game
 * timer, plus four starting-time choices (5, 10, 15 or 30). onCreate reads the four values from
 * the "Chess_settings" preferences, registers every button with onClick, and applies each value
 * through setSound, setRotate, setTimer and selectInitTime. These methods both change button
 * backgrounds and update the fields. Clicks change only the fields, the views and SoundPlayer's
 * mute flag. The fields reach preferences only through saveSettings, which this class calls when
 * the back key is pressed.
 */
package com.dalrano.chesslive;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalrano.chesslive.sound.SoundPlayer;

public class OptionsActivity extends Activity implements View.OnClickListener {
	
	private ImageView soundOnButton;
	private ImageView soundOffButton;
	private ImageView rotateOnButton;
	private ImageView rotateOffButton;
	private ImageView time5Button;
	private ImageView time10Button;
	private ImageView time15Button;
	private ImageView time30Button;
	private ImageView timerOnButton;
	private ImageView timerOffButton;
	
	private RelativeLayout timerLayout;

    private boolean soundOn;
    private boolean rotateOn;
    private boolean timerOn;
    /**
     * Starting-time choice. selectInitTime stores only 5, 10, 15 or 30 here, but a value read from
     * preferences is kept as it is.
     */
    private int initTime;
    private SharedPreferences prefs;
	
	private void selectInitTime(int time) {
		
		// All four time buttons first get their base backgrounds, so afterwards at most the
		// matched button has a different one.
		time5Button.setBackgroundResource(2130837704);
		time10Button.setBackgroundResource(2130837701);
		time15Button.setBackgroundResource(2130837702);
		time30Button.setBackgroundResource(2130837703);
		
		// A value other than 5, 10, 15 or 30 matches no case: every button keeps its base
		// background and initTime is left unchanged, so a stored 20 stays 20.
		switch (time) {
		case 5:
			time5Button.setBackgroundResource(2130837738);
			initTime = 5;
			break;
		case 10:
			time10Button.setBackgroundResource(2130837735);
			initTime = 10;
			break;
		case 15:
			time15Button.setBackgroundResource(2130837736);
			initTime = 15;
			break;
		case 30:
			time30Button.setBackgroundResource(2130837737);
			initTime = 30;
			break;
		}
	}
	
	/**
	 * The two buttons of a pair get opposite backgrounds, and setRotate and setTimer use the same
	 * four ids. SoundPlayer's muted flag is set to the inverse of on, so the change is heard at
	 * once, before anything is saved.
	 */
	private void setSound(boolean on) {
	    if (on) {
	    	soundOnButton.setBackgroundResource(2130837751);
	    	soundOffButton.setBackgroundResource(2130837693);
	    	soundOn = true;
	    	SoundPlayer.setMuted(false);
	    } else {
	    	soundOnButton.setBackgroundResource(2130837694);
	    	soundOffButton.setBackgroundResource(2130837750);
	    	soundOn = false;
	    	SoundPlayer.setMuted(true);
	    }
	}
	
	private void setRotate(boolean on) {
	    if (on) {
	    	rotateOnButton.setBackgroundResource(2130837751);
	    	rotateOffButton.setBackgroundResource(2130837693);
	    	rotateOn = true;
	    } else {
	    	rotateOnButton.setBackgroundResource(2130837694);
	    	rotateOffButton.setBackgroundResource(2130837750);
	    	rotateOn = false;
	    }
	}
	
	private void setTimer(boolean on) {
	    if (on) {
	    	timerOnButton.setBackgroundResource(2130837751);
	    	timerOffButton.setBackgroundResource(2130837693);
	    	timerOn = true;
	    	timerLayout.setVisibility(View.VISIBLE);
	    } else {
	    	timerOnButton.setBackgroundResource(2130837694);
	    	timerOffButton.setBackgroundResource(2130837750);
	    	timerOn = false;
	    	// INVISIBLE hides timerLayout but keeps its space in the layout, so the surrounding
	    	// views do not move.
	    	timerLayout.setVisibility(View.INVISIBLE);
	    }
	}
	
	public final void saveSettings() {
		// Writes the four fields under the same keys onCreate reads, with timerOn stored as
		// "TIME". commit() returns only after the write, so the values are stored before the back
		// key's default handling runs.
		prefs.edit().putBoolean("SOUND", soundOn)
					.putBoolean("ROTATE", rotateOn)
					.putBoolean("TIME", timerOn)
					.putInt("INITTIME", initTime)
					.commit();
	}
	
	@Override
	public void onClick(View v) {
		
		// Every click plays sound 1 first. On the sound-off button it plays before setSound(false)
		// mutes the player.
		SoundPlayer.playSound(1);
		switch(v.getId()) {
		case R.id.soundon:
			setSound(true);
			break;
		case R.id.soundoff:
			setSound(false);
			break;
		case R.id.rotateon:
			setRotate(true);
			break;
		case R.id.rotateoff:
			setRotate(false);
			break;
		case R.id.timeron:
			setTimer(true);
			// Turning the timer on re-applies the current initTime. onCreate skips selectInitTime
			// while the timer layout is hidden, so otherwise the time buttons would keep the
			// backgrounds they had from the layout.
			selectInitTime(initTime);
			break;
		case R.id.timeroff:
			setTimer(false);
			break;
		case R.id.time5:
			selectInitTime(5);
			break;
		case R.id.time10:
			selectInitTime(10);
			break;
		case R.id.time15:
			selectInitTime(15);
			break;
		case R.id.time30:
			selectInitTime(30);
			break;
		}
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903095);
        
        prefs = getSharedPreferences("Chess_settings", Context.MODE_PRIVATE);    
        // Defaults for missing keys: sound on, rotation off, initTime 5, timer off.
        soundOn = prefs.getBoolean("SOUND", true);
        rotateOn = prefs.getBoolean("ROTATE", false);
        initTime = prefs.getInt("INITTIME", 5);
        timerOn = prefs.getBoolean("TIME", false);
        
        soundOnButton = (ImageView) findViewById(R.id.soundon);
        soundOffButton = (ImageView) findViewById(R.id.soundoff);
        rotateOnButton = (ImageView) findViewById(R.id.rotateon);
        rotateOffButton = (ImageView) findViewById(R.id.rotateoff);
        time5Button = (ImageView) findViewById(R.id.time5);
        time10Button = (ImageView) findViewById(R.id.time10);
        time15Button = (ImageView) findViewById(R.id.time15);
        time30Button = (ImageView) findViewById(R.id.time30);
        timerOnButton = (ImageView) findViewById(R.id.timeron);
        timerOffButton = (ImageView) findViewById(R.id.timeroff);
        timerLayout = (RelativeLayout) findViewById(R.id.timerLayout);
        
        soundOnButton.setOnClickListener(this);
        soundOffButton.setOnClickListener(this);
        rotateOnButton.setOnClickListener(this);
        rotateOffButton.setOnClickListener(this);
        timerOnButton.setOnClickListener(this);
        timerOffButton.setOnClickListener(this);
        time5Button.setOnClickListener(this);
        time10Button.setOnClickListener(this);
        time15Button.setOnClickListener(this);
        time30Button.setOnClickListener(this);
	    
	    // The setters run only after every view is found, because they set backgrounds. setSound
	    // also brings SoundPlayer's mute flag in line with the stored setting each time this
	    // screen is created.
	    setSound(soundOn);
	    setRotate(rotateOn);
	    setTimer(timerOn);
	    // setTimer has just set this visibility from timerOn, so this test is the same as testing
	    // timerOn.
	    if(timerLayout.getVisibility() == View.VISIBLE) {
	    	selectInitTime(initTime);
	    }
        
        findViewById(R.id.backbutton).setClickable(true);
        findViewById(R.id.backbutton).setOnClickListener(new OptionsBackListener(this));
    }
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			
			SoundPlayer.playSound(1);
			// This is the only place here where settings are saved, and it runs before
			// super.onKeyDown applies the default back handling.
			saveSettings();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Rebuilds SoundPlayer and reloads ids 1 to 5 before restoring state, so playSound(1)
		// (button.ogg) has a loaded sound after recreation.
		new SoundPlayer(this);
		SoundPlayer.initSounds();
		SoundPlayer.loadSounds(new int[] { 1,2,3,4,5}, new String[] {"button.ogg", "move.ogg", "capture.ogg", "check.ogg", "checkmate.ogg"});
		super.onRestoreInstanceState(savedInstanceState);
	}
}
