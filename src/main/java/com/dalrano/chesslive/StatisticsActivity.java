/*
 * Shows a table of win, draw and loss counts plus a win rate for six levels. Each level is stored
 * in the "Chess_settings" preferences under "level<i>" as the RSA.encrypt form of
 * "level<i>#<wins>#<draws>#<losses>". onCreate decrypts and parses these strings into scores and
 * fills scoreViews. resetScores zeroes the array, rewrites the stored strings and blanks the
 * views. The reset, menu and help buttons and the reset dialog's OK button each use a separate
 * listener class that receives this activity. refreshStats starts a StatsLoadTask behind a
 * progress dialog, and checkLevelStatus sends a SubmitScore request carrying SCsetting.highscore
 * through Client.connect.
 */
package com.dalrano.chesslive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.doodlemobile.gamecenter.api.APICode;
import com.doodlemobile.gamecenter.api.SubmitScore;
import com.doodlemobile.gamecenter.featuregames.FeatureGamesFactory;
import com.doodlemobile.gamecenter.net.Client;
import com.dalrano.chesslive.sound.SoundPlayer;
import com.dalrano.viewelement.SCsetting;

public class StatisticsActivity extends Activity implements View.OnClickListener {
	
	private ImageView resetButton;
	private ImageView menuButton;
	ImageView helpButton;
	
    /**
     * Rows are levels 1 to 6 (row = level - 1); columns are wins, draws and losses.
     */
    int[][] scores;
    /**
     * Same rows as scores, plus a fourth column that holds the win-rate text.
     */
    TextView[][] scoreViews;
    
    SharedPreferences prefs;
    /**
     * Static, so it outlives this activity instance; onCreate builds the player and loads its
     * sounds only while this is still null.
     */
    public static SoundPlayer soundManager = null;
    
    int level = 0;
    boolean loading = false;
    ProgressDialog progressDialog = null;
    StatsLoadTask statsTask = null;
    boolean connected = true;
    
    Context context;
    
    /** Clears all win/draw/loss counts, stored and shown. */
    static void resetScores(StatisticsActivity activity) {
        for (int i = 0; i < 6; i++) {
        	for(int j = 0; j< 3; j++) {
        		activity.scores[i][j] = 0;
        	}
        }
        // Each of the six levels gets its own edit and commit, so this makes six separate writes.
        // The zero string has the same format that onCreate parses.
        for(int i = 1; i < 7; i++) {
        	activity.prefs.edit().putString("level" + i, RSA.encrypt("level" + i + "#0#0#0")).commit();
        }
        // All four columns, including the rate, go back to "-", which is how onCreate shows a
        // level with no games.
        for (int i = 0; i < 6; i++) {
        	for(int j = 0; j< 4; j++) {
        		activity.scoreViews[i][j].setText("-");
        	}
        }
    }
    
    public final void refreshStats() {
    	// Network availability is recorded and loading is set true before the dialog appears and
    	// the task starts; the dialog's title and message come from string resources.
    	connected = FeatureGamesFactory.isNetworkAvailable(this);
    	loading = true;
    	progressDialog = ProgressDialog.show(StatisticsActivity.this, getResources().getString(2131099783), getResources().getString(2131099784));
    	statsTask = new StatsLoadTask(this);
    	statsTask.execute();
    }
    
    public final int checkLevelStatus() {
    	SubmitScore request = new SubmitScore(getBaseContext(), SCsetting.highscore);
    	int status = Client.connect(getApplicationContext(), request);
    	// Any status other than SUCCESS is reported as ERROR.
    	if(APICode.SUCCESS == status) {
    		return APICode.SUCCESS;
    	} else {
    		return APICode.ERROR;
    	}
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903099);
		
		prefs = getSharedPreferences("Chess_settings", Context.MODE_PRIVATE);
		// Sound ids 1 to 5 are mapped to the five ogg files in order; id 1, "button.ogg", is the
		// sound played by clicks and by the back key.
		if(null == soundManager) {
			soundManager = new SoundPlayer(StatisticsActivity.this);
			SoundPlayer.initSounds();
			SoundPlayer.loadSounds(new int[] {
					1,
					2,
					3,
					4,
					5 }, new String[] {
					"button.ogg",
					"move.ogg",
					"capture.ogg",
					"check.ogg",
					"checkmate.ogg"});
		}
		
		resetButton = (ImageView) findViewById(R.id.reset_button);
		menuButton = (ImageView) findViewById(R.id.menu_button);
		helpButton = (ImageView) findViewById(R.id.help_button);
		
		scores = new int[6][3];
		scoreViews = new TextView[6][4];
		scoreViews[0][0] = (TextView) findViewById(R.id.wc1);
		scoreViews[0][1] = (TextView) findViewById(R.id.dc1);
		scoreViews[0][2] = (TextView) findViewById(R.id.lc1);
		scoreViews[0][3] = (TextView) findViewById(R.id.wr1);
		scoreViews[1][0] = (TextView) findViewById(R.id.wc2);
		scoreViews[1][1] = (TextView) findViewById(R.id.dc2);
		scoreViews[1][2] = (TextView) findViewById(R.id.lc2);
		scoreViews[1][3] = (TextView) findViewById(R.id.wr2);
		scoreViews[2][0] = (TextView) findViewById(R.id.wc3);
		scoreViews[2][1] = (TextView) findViewById(R.id.dc3);
		scoreViews[2][2] = (TextView) findViewById(R.id.lc3);
		scoreViews[2][3] = (TextView) findViewById(R.id.wr3);
		scoreViews[3][0] = (TextView) findViewById(R.id.wc4);
		scoreViews[3][1] = (TextView) findViewById(R.id.dc4);
		scoreViews[3][2] = (TextView) findViewById(R.id.lc4);
		scoreViews[3][3] = (TextView) findViewById(R.id.wr4);
		scoreViews[4][0] = (TextView) findViewById(R.id.wc5);
		scoreViews[4][1] = (TextView) findViewById(R.id.dc5);
		scoreViews[4][2] = (TextView) findViewById(R.id.lc5);
		scoreViews[4][3] = (TextView) findViewById(R.id.wr5);
		scoreViews[5][0] = (TextView) findViewById(R.id.wc6);
		scoreViews[5][1] = (TextView) findViewById(R.id.dc6);
		scoreViews[5][2] = (TextView) findViewById(R.id.lc6);
		scoreViews[5][3] = (TextView) findViewById(R.id.wr6);
		
        for (int i = 0; i < 6; i++) {
        	for(int j = 0; j< 3; j++) {
       		 scores[i][j] = 0;
        	}
        }
		
        // load the stored win/draw/loss counts of each level
        for(int i = 1; i < 7; i++) {
        	// A missing key falls back to the encrypted form of "level<i>#0#0#0", so the same
        	// decrypt-and-split path runs whether or not the level was ever saved.
        	String ss = prefs.getString("level" + i, RSA.encrypt("level" + i + "#0#0#0"));
        	ss = RSA.decrypt(ss);
    		String[] s = ss.split("#");
    		// A string that does not split into exactly four parts is replaced by zeros. Index 0
    		// is the "level<i>" label, and parts 1 to 3 must parse as integers.
    		if(4 != s.length) {
    			ss = "level" + i + "#0#0#0";
    			s = ss.split("#");
    		}
        	scores[i-1][0] = Integer.parseInt(s[1]);
        	scores[i-1][1] = Integer.parseInt(s[2]);
        	scores[i-1][2] = Integer.parseInt(s[3]);
        }
		
        for (int i = 0; i < 6; i++) {
        	// A level with no games shows "-" in every column, so no rate is computed for it.
        	if((scores[i][0] +scores[i][1] + scores[i][2]) == 0) {
        		for(int j = 0; j< 4; j++) {
        			scoreViews[i][j].setText("-");
        		}
        	} else {
        		for(int j = 0; j< 3; j++) {
        			scoreViews[i][j].setText("" + scores[i][j]);
        		}
        		// win rate in percent, shown with at most five characters
        		float f = ((float) scores[i][0]) * 100/(scores[i][0] + scores[i][1] + scores[i][2]);
        		
    			// Example: 1 win, 1 draw, 1 loss gives 100/3 = 33.333332, which prints as
    			// "33.333332" and is cut to "33.33". 3 wins out of 6 gives "50.0", and 100% gives
    			// "100.0", exactly five characters and shown whole.
    			if(String.valueOf(f).length() > 5) {
    				scoreViews[i][3].setText(String.valueOf(f).subSequence(0, 5));
    			} else {
    				scoreViews[i][3].setText(String.valueOf(f));
    			}
        	}
        }
        
        resetButton.setOnClickListener(new ResetClickListener(this));
        menuButton.setOnClickListener(new MenuClickListener(this));
        helpButton.setOnClickListener(new HelpClickListener(this));
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
        // The same reset confirmation is built whatever id is asked for. The negative button has
        // no listener, so it only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you wish to reset your score?")
                .setPositiveButton("OK", new ResetConfirmListener(this))
                .setNegativeButton("Cancle", null);
        return builder.create();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back only plays the button sound here; no settings are saved on this screen.
			SoundPlayer.playSound(1);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View arg0) {
		
	}
	
	//Back to the menu (ChessGame has a MenuClickListener of its own)
	static class MenuClickListener implements View.OnClickListener {
		private final StatisticsActivity activity;

		MenuClickListener(StatisticsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The button sound is started before finish() closes the screen.
			SoundPlayer.playSound(1);
			activity.finish();
		}
	}
	
	
}
