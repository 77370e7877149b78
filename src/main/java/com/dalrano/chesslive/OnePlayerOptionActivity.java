/*
 * Options screen for a game against the computer. It loads the player name, opponent name, level
 * and piece choice from the Chess_settings preferences, shows them as text fields and checked
 * icons, and saveSettings writes them back when back is pressed. Clicks on the level and piece
 * icons pass through onClick into selectLevel and selectPieces, which keep the icon backgrounds in
 * step with the level and pieces fields. startLoading shows a blocking progress dialog and runs
 * GameLoadTask; onPause dismisses that dialog, and onDestroy detaches drawable callbacks and
 * empties the view tree.
 */
package com.dalrano.chesslive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalrano.chesslive.sound.SoundPlayer;

public class OnePlayerOptionActivity extends Activity implements View.OnClickListener {
	
	EditText playerNameField;
	EditText opponentNameField;
	private ImageView level1Button;
	private ImageView level2Button;
	private ImageView level3Button;
	private ImageView level4Button;
	private ImageView level5Button;
	private ImageView level6Button;
	private ImageView pieces1Button;
	private ImageView pieces2Button;
	
	ImageView startButton;
	
	private SharedPreferences prefs;
	
	private String playerName;
	private String opponentName;
	private int level;
	private int pieces;
	/**
	 * Written under PLAYERNUM by saveSettings; nothing in this class changes it from 1.
	 */
	private int playerCount = 1;
	
	Context appContext;
	
	/**
	 * Kept as a field so onPause can dismiss the dialog that startLoading shows.
	 */
	ProgressDialog loadingDialog = null;
	GameLoadTask loadTask = null;
	
	/**
	 * Each valid id first resets all six icons, so only one shows as checked. An id outside 1 to 6
	 * falls to default and changes nothing, so a stored LEVEL of 7 leaves no icon checked while
	 * level stays 7.
	 */
	private void selectLevel(int id) {
		switch (id) {
		case 1:
			resetLevelIcons();
			level1Button.setBackgroundResource(R.drawable.checked);
			level = 1;
			break;
		case 2:
			resetLevelIcons();
			level2Button.setBackgroundResource(R.drawable.checked2);
			level = 2;
			break;
		case 3:
			resetLevelIcons();
			level3Button.setBackgroundResource(R.drawable.checked3);
			level = 3;
			break;
		case 4:
			resetLevelIcons();
			level4Button.setBackgroundResource(R.drawable.checked4);
			level = 4;
			break;
		case 5:
			resetLevelIcons();
			level5Button.setBackgroundResource(R.drawable.checked5);
			level = 5;
			break;
		case 6:
			resetLevelIcons();
			level6Button.setBackgroundResource(R.drawable.checked6);
			level = 6;
			break;
		default: break;
		} 
	}
	
	/**
	 * Walks the tree depth first, clearing each background drawable's callback. A group's children
	 * are all visited before removeAllViews, so the loop's child count stays fixed while it runs.
	 * A null view ends that branch.
	 */
	private void recycleViews(View v) {
		if (v==null) return;
		if (v.getBackground()!=null)
			v.getBackground().setCallback(null);
			
		if (v instanceof ViewGroup) {
			for (int i=0;i<((ViewGroup)v).getChildCount();i++) {
				recycleViews(((ViewGroup)v).getChildAt(i));
			}
			((ViewGroup)v).removeAllViews();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy so the views can still be found and detached.
		recycleViews(findViewById(R.id.onePlayerRoot));
		System.gc();
		super.onDestroy();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		// Loads the same five id-to-clip pairs as MainActivity, so playSound(1) in onClick and
		// onKeyDown has its clip when the activity is rebuilt from saved state. This runs before
		// the superclass restores view state.
		new SoundPlayer(this);
		SoundPlayer.initSounds();
		SoundPlayer.loadSounds(
				new int[] {1, 2, 3, 4, 5},
				new String[] {"button.ogg", "move.ogg", "capture.ogg", "check.ogg", "checkmate.ogg"}
		);
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Id 1 selects the first piece set. Any other value, including an unexpected stored PIECES,
	 * selects the second and sets pieces to 2.
	 */
	private void selectPieces(int id) {
		if (id==1) {
			pieces1Button.setBackgroundResource(R.drawable.whitepieceschecked);
			pieces2Button.setBackgroundResource(R.drawable.blackpieces);
			pieces = 1;
		} else {
			pieces1Button.setBackgroundResource(R.drawable.whitepieces);
			pieces2Button.setBackgroundResource(R.drawable.blackpieceschecked);
			pieces = 2;
		}
	}
	
	private void resetLevelIcons() {
		level1Button.setBackgroundResource(R.drawable.level1); 
		level2Button.setBackgroundResource(R.drawable.level2); 
		level3Button.setBackgroundResource(R.drawable.level3);
		level4Button.setBackgroundResource(R.drawable.level4); 
		level5Button.setBackgroundResource(R.drawable.levelm5); 
		level6Button.setBackgroundResource(R.drawable.levelm6);
	}

	@Override
	public void onClick(View v) {
    	// The click sound plays for every view sent here, even one that matches no case below.
    	SoundPlayer.playSound(1);
    	
    	switch (v.getId()) {
    	case R.id.pieces1Button: {
    		selectPieces(1);
    		break;
    	}
    	case R.id.pieces2Button: {
    		selectPieces(2);
    		break;
    	}
    	case R.id.level1Button: {
    		selectLevel(1);
    		break;
    	}
    	case R.id.level2Button: {
    		selectLevel(2);
    		break;
    	}
    	case R.id.level3Button: {
    		selectLevel(3);
    		break;
    	}
    	case R.id.level4Button: {
    		selectLevel(4);
    		break;
    	}
    	case R.id.level5Button: {
    		selectLevel(5);
    		break;
    	}
    	case R.id.level6Button: {
    		selectLevel(6);
    		break;
    	}
    	}
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_player_options);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		appContext = getApplicationContext();
        
        // Keys and defaults here must match those written in saveSettings; PLAYERNUM is written
        // there but not read here.
        prefs = this.getSharedPreferences("Chess_settings", Context.MODE_PRIVATE);
        playerName = prefs.getString("NAME", "Player");
        opponentName = prefs.getString("OPPONENT", "Android");
        level = prefs.getInt("LEVEL", 1);
        pieces = prefs.getInt("PIECES", 1);
        
        playerNameField = (EditText)findViewById(R.id.playerNameField);
        playerNameField.setImeOptions(EditorInfo.IME_ACTION_DONE);
	    
	    opponentNameField = (EditText)findViewById(R.id.opponentNameField);
	    opponentNameField.setImeOptions(EditorInfo.IME_ACTION_DONE);
	    
        level1Button = (ImageView)findViewById(R.id.level1Button);
        level2Button = (ImageView)findViewById(R.id.level2Button);
        level3Button = (ImageView)findViewById(R.id.level3Button);
        level4Button = (ImageView)findViewById(R.id.level4Button);
        level5Button = (ImageView)findViewById(R.id.level5Button);
        level6Button = (ImageView)findViewById(R.id.level6Button);
        pieces1Button = (ImageView)findViewById(R.id.pieces1Button);
        pieces2Button = (ImageView)findViewById(R.id.pieces2Button);
        
        level1Button.setOnClickListener(this);
        level2Button.setOnClickListener(this);
        level3Button.setOnClickListener(this);
        level4Button.setOnClickListener(this);
        level5Button.setOnClickListener(this);
        level6Button.setOnClickListener(this);
        pieces1Button.setOnClickListener(this);
        pieces2Button.setOnClickListener(this);
        
        playerNameField.setText(playerName);
        opponentNameField.setText(opponentName);
        
        // Runs after the buttons are bound, because selectLevel and selectPieces set their
        // backgrounds.
        selectLevel(level);
        
        selectPieces(pieces);
        findViewById(R.id.onePlayerRelativeLayout).setClickable(true);
        findViewById(R.id.onePlayerRelativeLayout).setOnClickListener(new LayoutClickListener(this));
        startButton = (ImageView)findViewById(R.id.startButton);
        startButton.setClickable(true);
        startButton.setOnClickListener(new StartButtonListener(this));
        playerNameField.addTextChangedListener(new PlayerNameWatcher(this));
        opponentNameField.addTextChangedListener(new OpponentNameWatcher(this));

	}

	/**
	 * Names are read from the text fields at save time instead of using the values loaded in
	 * onCreate. commit writes synchronously, so the values are stored before the back key finishes
	 * the activity.
	 */
	public final void saveSettings() {
		playerName = playerNameField.getText().toString();
		opponentName = opponentNameField.getText().toString();
		prefs.edit().putString("NAME", playerName)
		.putString("OPPONENT", opponentName)
		.putInt("LEVEL", level)
		.putInt("PIECES", pieces)
		.putInt("PLAYERNUM", playerCount)
		.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			SoundPlayer.playSound(1);
			// Saving comes before super.onKeyDown, which handles the back key.
			saveSettings();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing here keeps a dialog that is still showing from outliving the paused window.
		if (loadingDialog!=null&&loadingDialog.isShowing())
			loadingDialog.dismiss();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public final void startLoading() {
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("Loading...");
		// Not cancelable, so the user waits for GameLoadTask; in this class only onPause dismisses
		// it.
		loadingDialog.setCancelable(false);
		loadingDialog.setIndeterminate(true);

		loadingDialog.show();
		loadTask = new GameLoadTask(this);
		loadTask.execute();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
