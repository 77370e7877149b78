/*
 * Runs one chess game screen on Android, either against the computer or between two people sharing
 * the device, and implements GUIInterface so the ChessController can push positions, move text,
 * clock times and results back into the views. onCreate first sizes and wires the layout in
 * initUI, then builds the controller, applies the player settings in initMode and starts a game,
 * restoring a saved byte array if one exists. Touches on the board image become moves through
 * handleClick, and the buttons call undo, redo, flip and hint actions on the controller. Game
 * results arrive through checkWin or a clock running out and are routed through mHandler message
 * 100 to popWinWindow and processWin, which score the result in shared preferences before a rating
 * dialog or an ad is shown. The nested PgnScreenText turns PGN tokens into the styled move list
 * shown in the overlay.
 */
package com.dalrano.chesslive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.fullscreen.FullScreenGame;
import com.doodlemobile.gamecenter.fullscreen.FullScreenLayoutSmall;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalrano.chesslive.gamelogic.ChessController;
import com.dalrano.chesslive.gamelogic.GameTree;
import com.dalrano.chesslive.gamelogic.Move;
import com.dalrano.chesslive.gamelogic.PgnToken;
import com.dalrano.chesslive.gamelogic.Position;
import com.dalrano.chesslive.gamelogic.TextIO;
import com.dalrano.viewelement.SCsetting;

import java.util.HashMap;
import java.util.List;

/**
 * ChessController calls back into this activity through GUIInterface, and those callbacks may come
 * from outside the UI thread, which is why runOnUIThread is exposed.
 */
public class ActivityNewChessGame extends Activity implements GUIInterface {

	/**
	 * The mode chosen when the game started; gameMode can later be replaced by the hint mode, so
	 * restart, undo and result detection all read this field instead.
	 */
	private GameMode pre_gameMode;
	private GameMode gameMode;
	private int screen_height;
	private int screen_width;
	private RelativeLayout.LayoutParams p;
	private TextView player1name;
	private TextView player2name;
	private TextView whiteClock;
	private TextView blackClock;
	private ChessBoard cb;
	/**
	 * Button sizes in a 480x800 reference layout, scaled to the real screen by stretchx and
	 * stretchy.
	 */
	private static final int GAME_PROMPT_BUTTON_WIDTH = 73;
	private static final int GAME_PROMPT_BUTTON_HEIGHT = 79;
	/**
	 * The three ratios are multiplied by screen dimensions in initUI to size the upper panel, the
	 * board image and the drawing surface.
	 */
	private static final double uppanel_rate = 0.285;
	private static final double chess_board_rate = 1.071;
	private static final double surfaceview_rate = 1.083;
	private double board_upedge;
	/**
	 * Screen width is divided by this to get board_upedge, the vertical shift applied to touches
	 * on the board image.
	 */
	private static final int GAME_BOARD_UPEDGE_RATE = 100;
	/**
	 * These codes are only passed to processWin to select which result to record; they are not
	 * dialog ids.
	 */
	private static final int WHITE_WIN_DIALOG = 3;
	private static final int BLACK_WIN_DIALOG = 4;
	private static final int PLAYER_WIN_DIALOG = 1;
	private static final int COMPUTER_WIN_DIALOG = 2;
	private static final int DRAW_DIALOG = 6;
	private static final int QVGA_CHESS_MARGINTOP = 30;
	private static final int QVGA_BOARD_MARGINTOP = 15;
	private static final int GAME_BOARD_MISTAKE = 24;
	/**
	 * Ids handed to showDialog and resolved in onCreateDialog.
	 */
	private static final int PROMOTE_DIALOG = 0;
	private static final int DIALOG_EXIT_THE_GAME = 16;
	private static final int DIALOG_RESTART_THE_GAME = 5;
	private static final int RATE_DIALOG = 7;
	private ChessController ctrl = null;

	private TextView status;
	private ImageButton back_button;
	private ImageButton restart_button;
	private ImageButton prompt_button;
	private ImageButton retreat_button;
	private ImageButton advance_button;
	private ImageButton point_out_button;
	private ImageButton exchange_button;
	private ImageButton style_button;
	private TextView formenu;
	/**
	 * True when clocks are enabled in the settings; when false, both clocks are hidden and the
	 * time limit is set to zero.
	 */
	boolean time;
	private boolean rotate;
	private Bundle saved;
	private RelativeLayout buttonlayout;
	private RelativeLayout namelayout;
	private ImageView chess_board;
	private int surfaceview_height;
	private int chess_uppanel_height;
	private int chess_board_height;
	/**
	 * Read by reflection in onCreate; it stays 0 if that read fails, which sends both ad methods
	 * down their older-platform paths.
	 */
	int sdk_version;
	private LinearLayout pgn_view;
	private ScrollView moveListScroll;
	private TextView moveList;
	
	public static FullScreenLayoutSmall mFullScreenSmallView;
	public static FullScreenGame mGame;
	
	static final int FT_NONE = 0;
	static final int FT_PGN  = 1;
	static final int FT_SCID = 2;
	
	private PGNOptions pgnOptions = new PGNOptions();

	ImageView mImageView = null;
	
	/**
	 * Difficulty 1 to 6 from the one-player settings; it selects the engine time per move, the
	 * preference key for result counts and the high-score bonus.
	 */
	int level = 1;

	private boolean mShowThinking;
	private boolean mShowBookHints;
	private boolean mWhiteBasedScores;
	private List<Move> pvMoves = null;
	private List<Move> bookMoves = null;
	private int maxNumArrows;

	/** Listener for PGN parse events. */
	PgnScreenText gameTextListener;
	private List<Move> variantMoves = null;
	private Handler handlerTimer = new Handler();
	/**
	 * Posted by setRemainingTime after nextUpdate milliseconds so the controller recomputes the
	 * clocks and calls setRemainingTime again, forming a repeating tick.
	 */
	private Runnable r = new Runnable() {
		@Override
		public void run() {
			ctrl.updateRemainingTime();
		}
	};

	InterstitialAd interstitial;
	/**
	 * Result of the last game from white's view: 1 means white won, -1 means black won, and any
	 * other value is treated by popWinWindow as a draw.
	 */
	int whitewin;
	boolean undoforwin = false;
	boolean playerwin = false;
	
	// dialog listener

	// cancelListener
	DialogInterface.OnClickListener cancelOnClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			mysoundpool.playbuttonsound();
		}
	};
	// postiveListener
	DialogInterface.OnClickListener postiviteOnClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			mysoundpool.playbuttonsound();
			finish();
		}
	};
	// restartListener
	DialogInterface.OnClickListener restartOnClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			mysoundpool.playbuttonsound();
			// The restart goes through mHandler message 300 so restartGame runs from the message
			// queue after the dialog callback returns.
			mHandler.sendEmptyMessage(300);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mysoundpool.is(SCsetting.isOptionissound());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;
		screen_height = dm.heightPixels;

		// On failure sdk_version keeps its default of 0.
		try {
			sdk_version = (Integer) Build.VERSION.class.getField("SDK_INT")
					.get(new Build.VERSION());
		} catch (Exception e) {
		}
		
		// Views must exist before the controller and initMode, since initMode writes player names
		// and clock visibility into them.
		initUI(true);
		
		gameTextListener = new PgnScreenText(pgnOptions);
		ctrl = new ChessController(this, gameTextListener, pgnOptions);
		saved = savedInstanceState;
		// A two-human mode game is started first, then replaced below by the mode that initMode
		// reads from the settings.
		ctrl.newGame(new GameMode(3));
		initMode();
		readPrefs();
		ctrl.newGame(gameMode);
		pre_gameMode = gameMode;
		ctrl.setPreMode(pre_gameMode);

		// A saved game state from a configuration change or process restore replaces the fresh
		// game just created.
		byte[] gameState = null;
		if (saved != null)
			gameState = saved.getByteArray("gameState");
		if (gameState != null)
			ctrl.fromByteArray(gameState);
		ctrl.setGuiPaused(true);
		ctrl.setGuiPaused(false);
		ctrl.startGame();

		createAdmob();
	}

	/**
	 * Returns to the originally chosen mode, which drops any hint mode, and clears undoforwin so
	 * the next result is scored again.
	 */
	private void restartGame() {
		gameMode = pre_gameMode;
		// Clears the board's timeout flag that setRemainingTime set when a clock reached zero.
		cb.setTimeout(false);
		ctrl.newGame(gameMode);
		undoforwin = false;
		pre_gameMode = gameMode;
		ctrl.setPreMode(pre_gameMode);
		ctrl.setGuiPaused(true);
		ctrl.setGuiPaused(false);
		ctrl.startGame();
	}

	@Override
	protected void onStart() {
		// The activity closes itself before becoming visible when the shared engine is gone or
		// Textures.des() reports true.
		if (ComputerAI.computer == null) {
			mydismissdialog();
			this.finish();
			return;
		} else if (Textures.des()) {
			mydismissdialog();
			this.finish();
			return;
		} else
			super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the clock tick and any pending result, ad or restart message from running after
		// the activity is gone.
		handlerTimer.removeCallbacksAndMessages(null);
		mHandler.removeCallbacksAndMessages(null);
		// The static small full-screen view was built with this activity as its context, so it is
		// dropped here and rebuilt by the next activity.
		mFullScreenSmallView = null;
	}

	private final void initUI(boolean oriChange) {

		setContentView(R.layout.game);

		// Example: a 480 pixel wide screen gives 480 / 100 = 4 pixels.
		board_upedge = screen_width / GAME_BOARD_UPEDGE_RATE;
		// Example on 480x800: board image 480*1.071 = 514, surface 480*1.083 = 519, upper panel
		// (800-519)*0.285 = 80, square width 60 and scale 1.0.
		chess_board_height = (int) (screen_width * chess_board_rate);
		surfaceview_height = (int) (screen_width * surfaceview_rate);
		chess_uppanel_height = (int) ((screen_height - surfaceview_height) * uppanel_rate);
		BoardInfo.BOARD_WIDTH = screen_width;
		BoardInfo.BOARD_HEIGHT = surfaceview_height;
		BoardInfo.SQR_WIDTH = screen_width / 8.0;
		BoardInfo.SCALE = screen_width / 480.0;

		back_button = (ImageButton) findViewById(R.id.back_button);
		restart_button = (ImageButton) findViewById(R.id.restart_button);
		prompt_button = (ImageButton) findViewById(R.id.prompt_button);
		retreat_button = (ImageButton) findViewById(R.id.retreat_button);
		advance_button = (ImageButton) findViewById(R.id.advance_button);
		point_out_button = (ImageButton) findViewById(R.id.point_out_button);
		exchange_button = (ImageButton) findViewById(R.id.exchange_button);
		style_button = (ImageButton) findViewById(R.id.oldstyle_button);
		formenu = (TextView) findViewById(R.id.formenu);
		chess_board = (ImageView) findViewById(R.id.chess_board);
		pgn_view = (LinearLayout) findViewById(R.id.pgnview);
		moveListScroll = (ScrollView) findViewById(R.id.scrollView);
		moveList = (TextView) findViewById(R.id.moveList);
		
		moveListScroll.setFocusable(false);
		moveList.setFocusable(false);
		pgn_view.setVisibility(View.INVISIBLE);
		if (!Textures.isInitialed()) {
			Textures.loadPieces(lgApp.context);
		}
		// Board
		cb = (ChessBoard) findViewById(R.id.boardview);
		cb.setHandler(this.mHandler);
		cb.setFocusable(false);
		cb.requestFocus();
		cb.setClickable(false);
		cb.initPieces();

		// Tall screens, such as 800/480 = 1.67, keep the button bar; shorter screens use fixed top
		// margins, hide the bar and let the MENU key toggle it.
		if ((double) screen_height / screen_width >= 1.5) {
			p = new RelativeLayout.LayoutParams(screen_width, chess_board_height);
			// The top margin aligns the bottoms of the board image and the surface: on 480x800 it
			// is 80 + 519 - 514 = 85.
			p.setMargins(0, chess_uppanel_height + surfaceview_height - chess_board_height, 0, 0);
			chess_board.setLayoutParams(p);

			p = new RelativeLayout.LayoutParams(screen_width, surfaceview_height);
			// On 480x800 the surface starts at 80 - 24*1.0 = 56 pixels.
			p.setMargins(0, (int) (chess_uppanel_height - GAME_BOARD_MISTAKE * BoardInfo.SCALE), 0, 0);
			cb.setLayoutParams(p);

			// Example: on 720x1280 the prompt buttons become 73*720/480 = 109 by 79*1280/800 = 126
			// pixels.
			int button_width = stretchx(GAME_PROMPT_BUTTON_WIDTH);
			int button_height = stretchy(GAME_PROMPT_BUTTON_HEIGHT);

			p = (RelativeLayout.LayoutParams) prompt_button.getLayoutParams();
			p.width = button_width;
			p.height = button_height;
			prompt_button.setLayoutParams(p);

			p = (RelativeLayout.LayoutParams) retreat_button.getLayoutParams();
			p.width = button_width;
			p.height = button_height;
			retreat_button.setLayoutParams(p);

			p = (RelativeLayout.LayoutParams) advance_button.getLayoutParams();
			p.width = button_width;
			p.height = button_height;
			advance_button.setLayoutParams(p);

			p = (RelativeLayout.LayoutParams) point_out_button.getLayoutParams();
			p.width = button_width;
			p.height = button_height;
			point_out_button.setLayoutParams(p);

			p = (RelativeLayout.LayoutParams) exchange_button.getLayoutParams();
			p.width = button_width;
			p.height = button_height;
			exchange_button.setLayoutParams(p);

			p = (RelativeLayout.LayoutParams) style_button.getLayoutParams();
			p.width = button_width;
			p.height = button_height;
			style_button.setLayoutParams(p);
		} else {
			p = new RelativeLayout.LayoutParams(screen_width, chess_board_height);
			p.setMargins(0, QVGA_CHESS_MARGINTOP, 0, 0);
			chess_board.setLayoutParams(p);

			p = new RelativeLayout.LayoutParams(screen_width, surfaceview_height);
			p.setMargins(0, QVGA_BOARD_MARGINTOP, 0, 0);
			cb.setLayoutParams(p);

			// These two layouts are only looked up on short screens, and onKeyDown touches them
			// only under the same ratio test.
			buttonlayout = (RelativeLayout) findViewById(R.id.buttonlayout);
			namelayout = (RelativeLayout) findViewById(R.id.timelayout);
			buttonlayout.setVisibility(View.GONE);
			formenu.setVisibility(View.VISIBLE);
		}

		whiteClock = (TextView) findViewById(R.id.white_clock);
		blackClock = (TextView) findViewById(R.id.black_clock);
		status = (TextView) findViewById(R.id.status);
		player1name = (TextView) findViewById(R.id.player1name);
		player2name = (TextView) findViewById(R.id.player2name);
		status.setFocusable(false);

		// touches on the board image are shifted by the board's top edge and handled as clicks
		chess_board.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				event.offsetLocation(0, (float) -ActivityNewChessGame.this.board_upedge);
				ActivityNewChessGame.this.handleClick(event);
				// handleClick has already run by this point; the false return leaves the event
				// unconsumed.
				return false;
			}

		});
		back_button.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				mysoundpool.playbuttonsound();
				showDialog(DIALOG_EXIT_THE_GAME);
			}

		});
		restart_button.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				mysoundpool.playbuttonsound();
				// With no engine left there is nothing to restart, so the screen just closes.
				if (ComputerAI.computer == null) {
					finish();
				} else
					showDialog(DIALOG_RESTART_THE_GAME);
			}

		});
		retreat_button.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				mysoundpool.playbuttonsound();
				cb.resetHints();
				// The original mode is put back before undoing, so a hint mode set by
				// point_out_button does not outlive the undo.
				ctrl.setGameMode(pre_gameMode);
				ctrl.undoMove();
			}

		});
		advance_button.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				mysoundpool.playbuttonsound();
				cb.resetHints();
				ctrl.redoMove();
			}

		});
		exchange_button.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				mysoundpool.playbuttonsound();
				// The field is toggled first and setBoardFlip then applies it to the board.
				cb.flipped = !cb.flipped;
				setBoardFlip();
			}
		});
		style_button.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				mysoundpool.playbuttonsound();
				// After toggling the piece style, setBoardFlip is reused to refresh the board.
				SCsetting.changeOptionisoldpiece();
				setBoardFlip();
			}
		});
		prompt_button.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				mysoundpool.playbuttonsound();
				// Opens the move list overlay and disables the board and the two top buttons until
				// pgnquit or BACK closes it.
				pgn_view.setVisibility(View.VISIBLE);
				chess_board.setEnabled(false);
				back_button.setEnabled(false);
				restart_button.setEnabled(false);
			}
		});
		point_out_button.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				mysoundpool.playbuttonsound();
				// Hint mode is only entered on the human's turn; gameMode holds mode 5 while
				// pre_gameMode keeps the original for undo, restart and result detection.
				if (ctrl.humansTurn()) {
					cb.resetHints();
					gameMode = new GameMode(5);
					ctrl.setGameMode(gameMode);
				}
			}
		});
		
		findViewById(R.id.pgnquit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mysoundpool.playbuttonsound();
				pgn_view.setVisibility(View.INVISIBLE);
				chess_board.setEnabled(true);
				back_button.setEnabled(true);
				restart_button.setEnabled(true);
			}
		});
	}

	/**
	 * Touches are ignored while the engine is to move; mousePressed returns a non-null Move only
	 * when the board's selection yields one to submit.
	 */
	private final void handleClick(MotionEvent event) {
		if (ctrl.humansTurn()) {
			int sq = cb.eventToSquare(event);
			Move m = cb.mousePressed(sq);
			if (m != null) {
				ctrl.makeHumanMove(m);
			}
		}
	}

	@Override
	protected void onResume() {
		// Matches onPause, which pauses the controller while the activity is hidden.
		if (ctrl != null)
			ctrl.setGuiPaused(false);
		super.onResume();
	}

	// dismiss any open exit, restart or promotion dialog
	void mydismissdialog() {
		// Activity.dismissDialog throws IllegalArgumentException for an id never shown, so each
		// dismissal is guarded separately and the others still run.
		try {
			dismissDialog(DIALOG_EXIT_THE_GAME);
		} catch (Exception e) {
		}
		try {
			dismissDialog(DIALOG_RESTART_THE_GAME);
		} catch (Exception e) {
		}
		try {
			dismissDialog(PROMOTE_DIALOG);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		// Dialogs are closed before pausing so none stays attached to a stopped activity.
		mydismissdialog();
		if (ctrl != null)
			ctrl.setGuiPaused(true);
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle b) {
		super.onSaveInstanceState(b);
		// Stored under the same key that onCreate reads back.
		if (ctrl != null)
			b.putByteArray("gameState", ctrl.toByteArray());
	}

	// SCsetting.playernum: true is one player, false is two players

	public void initMode() {
		// Must run after initUI and after ctrl is created, since it writes to views and controller
		// settings.
		boolean oneOrTwoPlayers = SCsetting.playernum;
		rotate = SCsetting.isOptionisrotato();
		time = SCsetting.isOptionisinittime();
		if (!time) {
			whiteClock.setVisibility(View.GONE);
			blackClock.setVisibility(View.GONE);
		}
		// oneplayer
		if (oneOrTwoPlayers) {
			boolean isUserWhite = SCsetting.isOnepieces();
			String userName = SCsetting.getOnename();
			String computerName = SCsetting.getOneopponent();
			level = SCsetting.getOnelevel();
			// Minutes become milliseconds, for example 10 minutes gives 600000; a value of 0
			// disables the clocks.
			int timeControl = 1000 * 60 * SCsetting.getOptioninittime();
			if (!time)
				timeControl = 0;
			// Levels 1 to 3 pass negative values, level 4 passes 0, and levels 5 and 6 pass 1000
			// and 5000; any other level leaves the controller's previous setting.
			switch (level) {
			case 1:
				ctrl.setTimePerMove(-3);
				break;
			case 2:
				ctrl.setTimePerMove(-1);
				break;
			case 3:
				ctrl.setTimePerMove(-2);
				break;
			case 4:
				ctrl.setTimePerMove(0);
				break;
			case 5:
				ctrl.setTimePerMove(1000);
				break;
			case 6:
				ctrl.setTimePerMove(5000);
				break;
			}
			ctrl.setTimeLimit(timeControl, 2, 0);

			// player1name always shows the white side's name: the user's when the user plays
			// white, the computer's otherwise.
			if (isUserWhite == true) {
				gameMode = new GameMode(1);
				player1name.setText(userName);
				player2name.setText(computerName);
			} else {
				gameMode = new GameMode(2);
				player1name.setText(computerName);
				player2name.setText(userName);
			}
			// Auto-rotation is off against the computer and follows the setting when two people
			// share the device.
			cb.setAutoRotate(false);
		}
		// twoplayer
		else {

			boolean isUserWhite = SCsetting.isTwoplayer1iswhite();
			String user1Name = SCsetting.getTwoplayer1();
			String user2Name = SCsetting.getTwoplayer2();

			int timeControl = 1000 * 60 * SCsetting.getOptioninittime();
			if (!time)
				timeControl = 0;
			ctrl.setTimePerMove(0);
			ctrl.setTimeLimit(timeControl, 2, 0);

			// Both branches use the same mode and differ only in which name is shown for white.
			if (isUserWhite == true) {
				gameMode = new GameMode(3);
				player1name.setText(user1Name);
				player2name.setText(user2Name);
			} else {
				gameMode = new GameMode(3);
				player1name.setText(user2Name);
				player2name.setText(user1Name);
			}
			cb.setAutoRotate(rotate);
		}
		// Every new setup starts unflipped, whatever the exchange button did before.
		cb.flipped = false;
		setBoardFlip();
	}

	// apply display settings to the move list and board
	private final void readPrefs() {
		// The listener is cleared before ctrl.prefsChanged, so any move text sent next starts from
		// an empty buffer.
		moveList.setTextSize(18);
		updateThinkingInfo();
		cb.setColors();
		gameTextListener.clear();
		ctrl.prefsChanged();
	}

	// apply the board orientation
	private final void setBoardFlip() {
		cb.setFlipped();
	}

	public void setSelection(int sq) {
		cb.setSelection(sq);
	}

	public void setStatusString(String str) {
		status.setText(str);
	}

	public void moveListUpdated() {
		// Scrolls to the bottom only when the current move is near the last one, so browsing
		// earlier moves keeps its place.
		moveList.setText(gameTextListener.getSpannableData());
		if (gameTextListener.atEnd()) {
			moveListScroll.fullScroll(ScrollView.FOCUS_DOWN);
		}
	}

	public boolean whiteBasedScores() {
		return mWhiteBasedScores;
	}

	public void setAnimMove(Position sourcePos, Move move, boolean forward) {
		if (move != null) {
			cb.setAnimMove(sourcePos, move, forward);
		}
	}

	public void setPosition(Position pos, String variantInfo, List<Move> variantMoves) {
		// Stored before updateThinkingInfo so the new variation takes part in choosing the hint
		// arrows.
		this.variantMoves = variantMoves;
		cb.setPosition(pos);
		updateThinkingInfo();
	}

	public void setThinkingInfo(String pvStr, String bookInfo, List<Move> pvMoves, List<Move> bookMoves) {
		this.pvMoves = pvMoves;
		this.bookMoves = bookMoves;
		updateThinkingInfo();
	}

	private final void updateThinkingInfo() {
		// Precedence: a variation with more than one move wins, then the engine line when thinking
		// is shown or the mode is analysis, then book hints when enabled.
		List<Move> pvMoves = mShowThinking || gameMode.analysisMode() ? this.pvMoves : null;
		List<Move> bookMoves = mShowBookHints ? this.bookMoves : null;
		List<Move> moves = pvMoves != null ? pvMoves : bookMoves;
		// Variations have priority...
		if (this.variantMoves != null && this.variantMoves.size() > 1) {
			moves = this.variantMoves;
		}
		if (moves != null) {
			// The list is cut to at most maxNumArrows entries; for example, with a limit of 4, six
			// moves give the first four.
			if (moves.size() > maxNumArrows) {
				moves = moves.subList(0, maxNumArrows);
			}
		}
		cb.setMoveHints(moves);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case PROMOTE_DIALOG:
			final CharSequence[] items = { "Queen", "Rook", "Bishop", "Knight" };
			AlertDialog.Builder promotebuilder = new AlertDialog.Builder(ActivityNewChessGame.this);
			promotebuilder.setTitle("Promote pawn to?");
			promotebuilder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					mysoundpool.playbuttonsound();
					// The item index follows the array order: 0 queen, 1 rook, 2 bishop, 3 knight.
					ctrl.reportPromotePiece(item);
				}
			});
			return promotebuilder.create();

		case RATE_DIALOG:
			return new RateDialog(this, R.style.FullScreenDialog);

		case DIALOG_EXIT_THE_GAME:
			AlertDialog.Builder quitgamedialog = new AlertDialog.Builder(this);
			quitgamedialog.setTitle("").setMessage("Are you sure you want to end your game and return?")
					.setPositiveButton("Yes", postiviteOnClick).setNegativeButton("Cancel", cancelOnClick);
			return quitgamedialog.create();

		case DIALOG_RESTART_THE_GAME:
			AlertDialog.Builder restartgamedialog = new AlertDialog.Builder(this);
			restartgamedialog.setTitle("").setMessage("Are you sure you want to restart?")
					.setPositiveButton("Yes", restartOnClick).setNegativeButton("Cancel", cancelOnClick);
			return restartgamedialog.create();

		}
		return null;
	}

	/**
	 * Keeps per-level counts in an encrypted string "level<n>#a#b#c", where processWin uses index
	 * 1 for player wins, 2 for draws and 3 for computer wins; other indexes are ignored because
	 * index 0 is the label.
	 */
	private void setScore(int level, int where) {
		if (where < 1 || where > 3)
			return;
		SharedPreferences sp = SCsetting.getsetting();
		String record = sp.getString("level" + level, RSA.encrypt("level" + level + "#0#0#0"));
		record = RSA.decrypt(record);
		String[] oldscore = record.split("#");
		// A record that does not split into four fields is reset to zero counts before
		// incrementing.
		if (oldscore.length != 4) {
			oldscore = ("level" + level + "#0#0#0").split("#");
		}
		// Example: the record "level3#2#0#1" with where 1 becomes "level3#3#0#1".
		oldscore[where] = String.valueOf(Integer.parseInt(oldscore[where]) + 1);
		sp.edit().putString("level" + level, RSA.encrypt(oldscore[0] + "#" + oldscore[1] + "#" + oldscore[2] + "#" + oldscore[3])).commit();
	}

	/**
	 * Two-player results only show a toast; only one-player results change the stored counts and
	 * the high score.
	 */
	public void processWin(int who) {
		int addscore = 0;
		switch (who) {
		case PLAYER_WIN_DIALOG:
			playerwin = true;
			// undoforwin lets only the first player win, computer win or draw of a game be scored.
			// Later results show no toast and add nothing until restartGame clears it.
			if (!undoforwin) {
				setScore(level, 1);
				Toast.makeText(lgApp.context, "You Win", Toast.LENGTH_LONG).show();
				// The bonus grows with level: 1, 2, 10, 50, 150 and 500 points for levels 1 to 6,
				// and 0 for any other level.
				switch (level) {
				case 1:
					addscore = 1;
					break;
				case 2:
					addscore = 2;
					break;
				case 3:
					addscore = 10;
					break;
				case 4:
					addscore = 50;
					break;
				case 5:
					addscore = 150;
					break;
				case 6:
					addscore = 500;
					break;
				}

				SCsetting.highscore += addscore;
				String s = RSA.encrypt(String.valueOf(SCsetting.highscore));
				SCsetting.getsetting().edit().putString("HIGHSCORE", s).commit();
				undoforwin = true;
			}
			break;

		case COMPUTER_WIN_DIALOG:
			if (!undoforwin) {
				setScore(level, 3);
				Toast.makeText(lgApp.context, "Computer CheckMate!", Toast.LENGTH_LONG).show();
				undoforwin = true;
			}
			break;

		case WHITE_WIN_DIALOG:
			Toast.makeText(lgApp.context, "White CheckMate!", Toast.LENGTH_LONG).show();
			break;

		case BLACK_WIN_DIALOG:
			Toast.makeText(lgApp.context, "Black CheckMate!", Toast.LENGTH_LONG).show();
			break;

		case DRAW_DIALOG:
			if (!undoforwin) {
				setScore(level, 2);
				Toast.makeText(lgApp.context, "Draw Game!", Toast.LENGTH_LONG).show();
				undoforwin = true;
			}
			break;
		}
	}

	public void requestPromotePiece() {
		// The controller may ask from a worker thread, so the dialog is opened on the UI thread.
		runOnUIThread(new Runnable() {
			public void run() {
				showDialog(PROMOTE_DIALOG);
			}
		});
	}

	public void reportInvalidMove(Move m) {
		String msg = String.format("Invalid move %s-%s", TextIO.squareToString(m.from), TextIO.squareToString(m.to));
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public void computerMoveMade() {
	}

	public void showMateToast(String msg) {
	}

	public void runOnUIThread(Runnable runnable) {
		// Adapts GUIInterface's method name to Activity.runOnUiThread.
		runOnUiThread(runnable);
	}

	private final String timeToString(long time) {
		// Rounds up to whole seconds: 61001 ms gives floor(62000/1000.0) = 62 seconds, shown as
		// "1:02"; 0 gives "0:00" and -1500 ms gives "-0:01".
		int timeSec = (int) (Math.floor((time + 999) / 1000.0));
		boolean negative = false;
		if (timeSec < 0) {
			negative = true;
			timeSec = -timeSec;
		}
		int m = timeSec / 60;
		timeSec -= m * 60;
		int s = timeSec;
		StringBuilder ret = new StringBuilder();
		if (negative)
			ret.append('-');
		ret.append(m).append(':');
		if (s < 10)
			ret.append('0');
		ret.append(s);
		return ret.toString();
	}

	public void setRemainingTime(long wTime, long bTime, long nextUpdate) {
		// Negative times are clamped to zero; if both clocks are at zero, the display is left
		// unchanged and no tick is scheduled.
		if (wTime < 0)
			wTime = 0;
		if (bTime < 0)
			bTime = 0;
		if (wTime == 0 && bTime == 0)
			return;

		// White's flag fell: black is recorded as winner, the board stops taking moves and message
		// 100 runs result handling; the tick is cancelled so the clocks stay at zero.
		if (wTime == 0) {
			whiteClock.setText(timeToString(0));
			this.ctrl.setTimeout(true);
			this.cb.setTimeout(true);
			whitewin = -1;
			mHandler.sendEmptyMessage(100);
			handlerTimer.removeCallbacks(r);
			return;
		}

		if (bTime == 0) {
			blackClock.setText(timeToString(0));
			this.ctrl.setTimeout(false);
			this.cb.setTimeout(true);
			whitewin = 1;
			mHandler.sendEmptyMessage(100);
			handlerTimer.removeCallbacks(r);
			return;
		}

		whiteClock.setText(timeToString(wTime));
		blackClock.setText(timeToString(bTime));
		// Removing first keeps at most one tick pending; a nextUpdate of 0 or less stops ticking.
		handlerTimer.removeCallbacks(r);
		if (nextUpdate > 0)
			handlerTimer.postDelayed(r, nextUpdate);
	}

	/**
	 * Runs on the UI thread; the board was given this handler in initUI, and setRemainingTime and
	 * restartOnClick send it messages.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// After scoring, the first result ever recorded opens the rating dialog instead of
				// an ad; later results show an ad one second after scoring via message 200.
				popWinWindow();
				if (SCsetting.isFirstTimeWin()) {
					SCsetting.setFirstTimeWin();
					showDialog(RATE_DIALOG);
				} else
					mHandler.sendEmptyMessageDelayed(200, 1000);
				break;
			case 200:
				showFullScreenSmall();
				break;
			case 300:
				ActivityNewChessGame.this.restartGame();
				break;
			}
		}
	};

	/**
	 * Scales from a 480 pixel reference width with integer division, for example 73 on a 720 wide
	 * screen gives 109.
	 */
	public int stretchx(int x) {
		return x * screen_width / 480;
	}

	/**
	 * Scales from an 800 pixel reference height, for example 79 on a 1280 high screen gives 126.
	 */
	public int stretchy(int y) {
		return y * screen_height / 800;
	}

	/**
	 * Builds the move list text from parser tokens in one growing buffer, tracking paragraph
	 * indent and bold per nesting level and remembering each move's character range so setCurrent
	 * can highlight it.
	 */
	static class PgnScreenText implements PgnToken.PgnTokenReceiver {
		/** Redirect all text from the PGN parser to here. */
		private SpannableStringBuilder sb = new SpannableStringBuilder();

		PgnScreenText(PGNOptions options) {
			this.options = options;
		}

		/**
		 * Get the generated game score text.
		 * 
		 * @return A spannable that can be displayed in a TextView.
		 */
		public final SpannableStringBuilder getSpannableData() {
			return sb;
		}

		public final boolean atEnd() {
			// True when the current move starts within 10 characters of the last move's start;
			// with endPos 200, currPos 195 is at the end but 150 is not.
			return currPos >= endPos - 10;
		}

		private PGNOptions options;
		private int prevType = PgnToken.EOF; // Type of previous token sent to us
		int nestLevel = 0; // Current nesting level for (...) PGN comments
		boolean col0 = true; // True if current position is at start of line
		GameTree.Node currNode = null; // Node whose game text we are currently building
		final int indentStep = 15; // Number of pixels to indent each nesting level
		int currPos = 0; // Character position of current move
		int endPos = 0; // Used to detect when end of game is reached

		boolean upToDate = false; // GUI is up to date with current game state

		/**
		 * The character range of one move's text in sb, end exclusive.
		 */
		private static class NodeInfo {
			NodeInfo(int start, int end) {
				this.start = start;
				this.end = end;
			}

			int start;
			int end;
		}

		int paraStart = 0; // Start position of current paragraph
		int paraIndent = 0; // Indent level of current paragraph
		boolean paraBold = false; // Bold setting for the current paragraph
		boolean pendingNewLine = false;

		BackgroundColorSpan bgSpan = new BackgroundColorSpan(Color.GRAY);

		HashMap<GameTree.Node, NodeInfo> nodeToCharPos = new HashMap<GameTree.Node, NodeInfo>();

		public boolean isUpToDate() {
			return upToDate;
		}

		/**
		 * Closes the current paragraph by applying its indent and bold spans, appends a line break
		 * and starts the next paragraph at the current nesting level; at the start of a line it
		 * does nothing more, so blank lines never pile up.
		 */
		private final void newLine() {
			if (!col0) {
				if (paraIndent > 0) {
					int len = sb.length();
					// Each level indents by indentStep pixels, so level 2 gives 30.
					sb.setSpan(new LeadingMarginSpan.Standard(paraIndent * indentStep), paraStart, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (paraBold) {
					int len = sb.length();
					sb.setSpan(new StyleSpan(Typeface.BOLD), paraStart, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				sb.append('\n');
				paraStart = sb.length();
				paraIndent = nestLevel;
				paraBold = false;
			}
			col0 = true;
		}

		// token types: 0 string, 1 number, 2 period, 3 asterisk, 4 '[', 5 ']',
		// 6 '(', 7 ')', 8 NAG, 9 move, 10 comment, 11 end of game
		public void processToken(GameTree.Node node, int type, String token) {
			// A token other than '[' after ']' means the tag section has ended: tags are either
			// kept with a line break or the whole buffer is discarded.
			if ((prevType == 5) && (type != 4)) {
				// Tags have not been shown yet. Show tags now if desired.
				if (options.view.headers) {
					col0 = false;
					newLine();
				} else {
					sb.clear();
					paraBold = false;
				}
			}
			// A line break after ')' is deferred so that consecutive closing parentheses stay on
			// the same line.
			if (pendingNewLine && (type != 7)) {
				newLine();
				pendingNewLine = false;
			}
			switch (type) {
			case 0:
				sb.append(" \"").append(token).append('"');
				break;
			case PgnToken.INTEGER:
				// A space separates tokens except after '(' or ']' or at the start of a line.
				if ((prevType != 6) && (prevType != 5) && (!col0))
					sb.append(' ');
				sb.append(token);
				col0 = false;
				break;
			case PgnToken.PERIOD:
				sb.append('.');
				col0 = false;
				break;
			case PgnToken.ASTERISK:
				sb.append(" *");
				col0 = false;
				break;
			case 4:
				sb.append('[');
				col0 = false;
				break;
			case 5:
				sb.append("]\n");
				col0 = false;
				break;
			case 6:
				// Opening a variation raises the nesting level; at the start of a line the current
				// paragraph is indented too, before newLine starts the variation's paragraph.
				nestLevel++;
				if (col0)
					paraIndent++;
				newLine();
				sb.append('(');
				col0 = false;
				break;
			case 7:
				sb.append(')');
				nestLevel--;
				pendingNewLine = true;
				break;
			case 8:
				sb.append(GameTree.Node.nagStr(Integer.parseInt(token)));
				col0 = false;
				break;
			case PgnToken.SYMBOL: {
				if ((prevType != 5) && (prevType != 4) && (!col0)) {
					sb.append(' ');
				}
				int start = sb.length();
				sb.append(token);
				int end = sb.length();
				// The recorded range is what setCurrent highlights; endPos tracks the furthest
				// move start for atEnd.
				nodeToCharPos.put(node, new NodeInfo(start, end));
				if (endPos < start) {
					endPos = start;
				}
				col0 = false;
				// Paragraphs holding mainline moves are drawn bold when newLine closes them.
				if (nestLevel == 0) {
					paraBold = true;
				}
				break;
			}
			case PgnToken.EOF:
				// End of input closes the last paragraph and marks the text as complete.
				newLine();
				upToDate = true;
				break;
			case 10: {
				if ((prevType != 5)) {
					// A mainline comment gets its own paragraph one level deep: raising nestLevel
					// around newLine makes the next paragraph indent 1, and the newLine after the
					// text closes it.
					if (nestLevel == 0) {
						nestLevel += 1;
						newLine();
						nestLevel -= 1;
					} else if ((prevType != 6) && (!col0))
						sb.append(' ');
				}
				// Runs of whitespace collapse to one space, so "good\n  move" is shown as "good
				// move".
				sb.append(token.replaceAll("[ \t\r\n]+", " ").trim());
				col0 = false;
				if (nestLevel == 0) {
					newLine();
				}
				break;
			}
			default:
				break;
			}
			prevType = type;
		}

		public void clear() {
			sb.clear();
			// With prevType at EOF, the next token is handled as the start of a new game.
			prevType = PgnToken.EOF;
			nestLevel = 0;
			col0 = true;
			currNode = null;
			currPos = 0;
			endPos = 0;
			nodeToCharPos.clear();
			paraStart = 0;
			paraIndent = 0;
			paraBold = false;
			pendingNewLine = false;
			upToDate = false;
		}

		public void setCurrent(GameTree.Node node) {
			// Only one highlight exists at a time; the old span is removed before a new one is
			// created with the theme's current-move color.
			sb.removeSpan(bgSpan);
			NodeInfo ni = nodeToCharPos.get(node);
			if (ni != null) {
				int bgColor = ColorTheme.instance().getColor(ColorTheme.CURRENT_MOVE);
				bgSpan = new BackgroundColorSpan(bgColor);
				sb.setSpan(bgSpan, ni.start, ni.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// currPos, which atEnd uses, only moves for nodes whose text has been recorded.
				currPos = ni.start;
			}
			currNode = node;
		}
	}

	private void createAdmob() {
		try {
			// Ads are only set up above API level 8; with sdk_version left at 0, interstitial
			// stays null and showFullScreenSmall never uses it.
			if (sdk_version > Build.VERSION_CODES.FROYO) {
				interstitial = new InterstitialAd(this);
				// A missing ad unit id throws into the catch below, leaving the ad created but not
				// loaded.
				if (Platform.MY_AD_UNIT_ID == null) {
					throw new RuntimeException(
							"Admob ID can't be null, init MY_AD_UNIT_ID first");
				}
				if (interstitial != null) {
					interstitial.setAdUnitId(Platform.MY_AD_UNIT_ID);
					final AdRequest adRequest = new AdRequest.Builder().build();
					interstitial.loadAd(adRequest);
					interstitial.setAdListener(new AdListener() {

						@Override
						public void onAdClosed() {
							super.onAdClosed();
							if (Resources.admobFullCloseListener != null) {
								Resources.admobFullCloseListener
										.onAdmobFullClosed();
							}
							// A closed ad immediately loads the next one, so it is ready for the
							// next result.
							interstitial.loadAd(adRequest);
						}

					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showFullScreenSmall() {
		try {
			mGame = Resources.fullScreenGame;
			if (mFullScreenSmallView == null && mGame != null)
				mFullScreenSmallView = new FullScreenLayoutSmall(this, mGame, 
						Resources.fullScreenImage_small);
			if (sdk_version > Build.VERSION_CODES.FROYO) {
				// The shared counter makes the first two calls, and any call while no interstitial
				// is loaded, show the small full-screen view; later calls show the loaded
				// interstitial.
				if (Platform.ShowFullScreenTimes < 2
						|| !interstitial.isLoaded()) {
					Platform.ShowFullScreenTimes++;
					if (mFullScreenSmallView != null
							&& Resources.fullScreenImage_small != null) {
						if (!mFullScreenSmallView.isShowing())
							mFullScreenSmallView.prepare(82, 85, false).show();
					}
				} else {
					if (interstitial.isLoaded()) {
						interstitial.show();
					}
				}
			} else {
				// On old platforms only the small full-screen view is used.
				if (mFullScreenSmallView != null
						&& Resources.fullScreenImage_small != null) {
					if (!mFullScreenSmallView.isShowing())
						mFullScreenSmallView.prepare(82, 85, false).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// While the small full-screen view is showing, any key release removes it from its parent,
		// tells the close listener and is consumed.
		if (mFullScreenSmallView != null && mFullScreenSmallView.isShowing()) {
			if (mFullScreenSmallView != null
					&& mFullScreenSmallView.getParent() != null) {
				mFullScreenSmallView.setVisibility(View.GONE);
				((ViewManager) mFullScreenSmallView.getParent())
						.removeView(mFullScreenSmallView);
				if (Resources.fullScreenCloseListener != null)
					Resources.fullScreenCloseListener.onFullSCreenClosed();
			}
			return true;
		} else
			return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mFullScreenSmallView != null
					&& mFullScreenSmallView.isShowing())
				return mFullScreenSmallView.onKeyDown(keyCode, event);
			// When the move list is showing, BACK closes it
			// and re-enables the same three views that the pgnquit button restores.
			if (pgn_view.getVisibility() == View.INVISIBLE)
				showDialog(DIALOG_EXIT_THE_GAME);
			else {
				pgn_view.setVisibility(View.INVISIBLE);
				chess_board.setEnabled(true);
				back_button.setEnabled(true);
				restart_button.setEnabled(true);
			}
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Only short screens have the toggle, since buttonlayout and namelayout are only
			// looked up there; the button bar and the name/clock row alternate.
			if ((double) screen_height / screen_width < 1.5)
				if (buttonlayout.getVisibility() == View.GONE) {
					buttonlayout.setVisibility(View.VISIBLE);
					namelayout.setVisibility(View.GONE);
					formenu.setVisibility(View.GONE);
				} else {
					buttonlayout.setVisibility(View.GONE);
					namelayout.setVisibility(View.VISIBLE);
					formenu.setVisibility(View.VISIBLE);
				}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void checkWin(int whitewin) {
		// The result is stored for popWinWindow, and the board is told to finish its move
		// animation before the result is handled.
		this.whitewin = whitewin;
		cb.checkAnimationEnd(true);
	}
	
	public void popWinWindow() {
		// Uses pre_gameMode because gameMode may be the hint mode; with a human only on white, 1
		// is a player win and -1 a computer win, the reverse when the human plays black, and any
		// other value is a draw.
		if (pre_gameMode.playerWhite() && !pre_gameMode.playerBlack() && whitewin == 1 || pre_gameMode.playerBlack() && !pre_gameMode.playerWhite()
				&& whitewin == -1) {
			processWin(PLAYER_WIN_DIALOG);
		}

		else if (pre_gameMode.playerWhite() && !pre_gameMode.playerBlack() && whitewin == -1 || pre_gameMode.playerBlack() && !pre_gameMode.playerWhite()
				&& whitewin == 1) {
			processWin(COMPUTER_WIN_DIALOG);
		} else if (pre_gameMode.playerWhite() && pre_gameMode.playerBlack() && whitewin == 1)
			processWin(WHITE_WIN_DIALOG);
		else if (pre_gameMode.playerWhite() && pre_gameMode.playerBlack() && whitewin == -1)
			processWin(BLACK_WIN_DIALOG);
		else if (pre_gameMode.playerWhite() && !pre_gameMode.playerBlack() || pre_gameMode.playerBlack() && !pre_gameMode.playerWhite())
			processWin(DRAW_DIALOG);
		// Clears the board's pending-result state once the result has been handled.
		cb.checkAnimationEnd(false);
	}
}
