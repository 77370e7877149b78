/*
 * Shows a two-player setup screen with two name fields and four piece images that choose player
 * 1's side. onCreate reads the names and the piece choice from the "Chess_settings" preferences,
 * fills the views, and registers the piece images with onClick, which passes 1 or 2 to
 * selectPiece. The back button, OK button and text watchers are separate classes that receive this
 * activity. saveSettings stores the current field text together with pieceChoice and playerCount.
 * startLoading runs a LoadGameTask behind a non-cancelable progress dialog. onDestroy detaches
 * background drawables and empties the layout before calling super.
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

public class TwoPlayerOptionActivity extends Activity implements View.OnClickListener {
	
    private String player1Name;
    private String player2Name;
    /**
     * No method in this class changes this, so saveSettings stores 2 as "PLAYERNUM" every time.
     */
    private int playerCount = 2;
    /**
     * Read from "PLAYER1_PIECE" with default 1; selectPiece leaves it at 1 or 2.
     */
    private int pieceChoice;
    EditText player1Input;
    EditText player2Input;
    
    private ImageView player1PieceOne;
    private ImageView player1PieceTwo;
    private ImageView player2PieceOne;
    private ImageView player2PieceTwo;
    private SharedPreferences prefs;
    ImageView okButton;
    
    Context appContext;
    
    ProgressDialog loadingDialog = null;
    LoadGameTask loadTask = null;
	
	private void selectPiece(int piece) {
		
		// Only 1 selects the first arrangement; any other value, such as a stored 0 or 3, is
		// treated as 2. Both branches use the same four background ids, assigned to the images in
		// swapped order.
		if (piece == 1) {
			player1PieceOne.setBackgroundResource(2130837741);
			player2PieceOne.setBackgroundResource(2130837521);
			player2PieceTwo.setBackgroundResource(2130837520);
			player1PieceTwo.setBackgroundResource(2130837742);
			
			
			this.pieceChoice = 1;
		} else {
			player1PieceOne.setBackgroundResource(2130837520);
			player2PieceOne.setBackgroundResource(2130837742);
			player2PieceTwo.setBackgroundResource(2130837741);
			player1PieceTwo.setBackgroundResource(2130837521);
			
			
			this.pieceChoice = 2;
		}
	}

    private void releaseViews(View view) {
    	if (view != null) {
    		// Setting the background's callback to null removes the drawable's reference back to
    		// this view.
    		if (view.getBackground() != null) {
    			view.getBackground().setCallback(null);	
    		}

    		// Children are visited before removeAllViews, because after removal getChildCount()
    		// would return 0 and the children would be skipped.
    		if (view instanceof ViewGroup) {
    			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
    				releaseViews(((ViewGroup) view).getChildAt(i));	
    			}
    			((ViewGroup) view).removeAllViews();
    		}
    	}
    }
    
	public final void saveSettings() {
		// The names are read from the edit fields when this runs, so text typed since onCreate is
		// what gets stored.
		player1Name = player1Input.getText().toString();
		player2Name = player2Input.getText().toString();
		prefs.edit()
			 .putString("PLAYER1", player1Name)
			 .putString("PLAYER2", player2Name)
			 .putInt("PLAYER1_PIECE", pieceChoice)
			 .putInt("PLAYERNUM", playerCount)
			 .commit();
	}
	
	public final void startLoading() {
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("Loading...");
		// The back key cannot dismiss the dialog, and because it is indeterminate it shows a
		// spinner instead of a progress value.
		loadingDialog.setCancelable(false);
		loadingDialog.setIndeterminate(true);
		loadingDialog.show();
		loadTask = new LoadGameTask(this);
		loadTask.execute();
	}

	@Override
	public void onClick(View v) {
		SoundPlayer.playSound(1);
		switch(v.getId()) {
		// The two images of a side select the same value: setbp1c1 and setbbp1c1 select 2, and
		// setp1c1 and setwp1c1 select 1.
		case R.id.setbp1c1:
		case R.id.setbbp1c1:
			selectPiece(2);
			break;
		case R.id.setp1c1:
		case R.id.setwp1c1:
			selectPiece(1);
			break;
		}
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903102);
        // While this activity is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        appContext = getApplicationContext();
        prefs = getSharedPreferences("Chess_settings", Context.MODE_PRIVATE);
        
        // Defaults for missing keys: "Player1", "Player2" and piece 1.
        player1Name = prefs.getString("PLAYER1", "Player1");
        player2Name = prefs.getString("PLAYER2", "Player2");
        pieceChoice = prefs.getInt("PLAYER1_PIECE", 1);

        player1Input = (EditText) findViewById(R.id.player1name);
        player2Input = (EditText) findViewById(R.id.player2name);
        
        player1Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        player2Input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        
        player1PieceOne = (ImageView) findViewById(R.id.setwp1c1);
        player2PieceOne = (ImageView) findViewById(R.id.setbp1c1);
        player2PieceTwo = (ImageView) findViewById(R.id.setbbp1c1);
        player1PieceTwo = (ImageView) findViewById(R.id.setp1c1);
        
        player1PieceOne.setOnClickListener(this);
        player2PieceOne.setOnClickListener(this);
        player2PieceTwo.setOnClickListener(this);
        player1PieceTwo.setOnClickListener(this);
        
        player1Input.setText(player1Name);
        player2Input.setText(player2Name);
        
        // This runs only after all four images are found, because selectPiece sets their
        // backgrounds.
        selectPiece(this.pieceChoice);
        
        findViewById(R.id.player_backbutton).setClickable(true);
        findViewById(R.id.player_backbutton).setOnClickListener(new PlayerBackListener(this));
        
        okButton = ((ImageView) findViewById(R.id.ok_button));
        okButton.setClickable(true);
        okButton.setOnClickListener(new StartClickListener(this));
        
        // The watchers are added after the setText calls above, so filling in the saved names does
        // not trigger them.
        player1Input.addTextChangedListener(new Player1TextWatcher(this));
        player2Input.addTextChangedListener(new Player2TextWatcher(this));
    }
    
	@Override
	protected void onResume() {
		super.onResume();
	}
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
	
	@Override
	protected void onDestroy() {
		// This runs before super.onDestroy(), while the layout and its views are still reachable
		// through findViewById.
		releaseViews(findViewById(R.id.playerLayout));
		System.gc();
	    super.onDestroy();
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	SoundPlayer.playSound(1);
        	// Pressing back saves the names and choices before super.onKeyDown applies the default
        	// back handling.
        	saveSettings();
        	break;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Rebuilds SoundPlayer and reloads ids 1 to 5 before restoring state, so playSound(1) has a
		// loaded sound after recreation.
		new SoundPlayer(this);
		SoundPlayer.initSounds();
		SoundPlayer.loadSounds(new int[] { 1,2,3,4,5}, new String[] {"button.ogg", "move.ogg", "capture.ogg", "check.ogg", "checkmate.ogg"});
		super.onRestoreInstanceState(savedInstanceState);
	}
}
