/*
 * Runs a single chess game screen. onCreate sizes the board and buttons from the display, reads
 * players, level, clock and sound settings from the "Chess_settings" preferences, and builds a
 * ChessController that shares a PgnScreenText and PGNOptions. It then starts the game, restoring a
 * saved byte array if there is one. The controller calls back through the GUIInterface methods to
 * redraw the board, move log, clocks and move hints, and handleBoardTouch passes board touches
 * back to it as human moves. checkGameOver turns the human side and the final turn into a result
 * code. showResult shows a toast, counts the outcome per level and, on a win, adds level-based
 * points to the high score kept in the same preferences. The lifecycle methods pause and resume
 * the controller, save its state and close the numbered dialogs.
 */
package com.dalrano.chesslive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrano.chesslive.sound.SoundPlayer;
import com.dalrano.chesslive.gamelogic.ChessController;
import com.dalrano.chesslive.gamelogic.Move;
import com.dalrano.chesslive.gamelogic.Position;
import com.dalrano.chesslive.gamelogic.TextIO;
import com.dalrano.viewelement.SCscreen;
import com.dalrano.viewelement.SCsetting;

import java.util.List;

public class ChessGame
  extends Activity
  implements GUIInterface
{
  private ImageButton undoButton;
  private ImageButton newGameButton;
  private ImageButton hintButton;
  private ImageButton flipButton;
  private ImageButton saveButton;
  LinearLayout menuPanel;
  ChessBoard board;
  ImageButton menuButton;
  ImageButton optionsButton;
  ImageView backgroundImage;
  private int screenWidth;
  private int screenHeight;
  private int imageHeight;
  private int boardHeight;
  private int menuOffset;
  double boardUpEdge;
  private TextView statusText;
  private boolean playerToMove;
  private boolean whiteBasedScores;
  private boolean bookEnabled;
  private int moveListLimit;
  GameMode currentPlayer;
  GameMode activePlayer;
  private boolean rotateBoard;
  private TextView messageText;
  private ScrollView scrollView;
  private TextView moveLog;
  private TextView whiteTimeText;
  private TextView blackTimeText;
  private TextView whitePlayerText;
  private TextView blackPlayerText;
  private long pausedAt;
  private long turnStartTime;
  SharedPreferences prefs;
  private RelativeLayout.LayoutParams layoutParams;
  private Bundle savedState;
  boolean timeEnabled;
  ActivityNewChessGame.PgnScreenText gameStatus;
  ChessController engine = null;
  private PGNOptions pgnOptions = new PGNOptions();
  ImageView boardBackground = null;
  int level = 1;
  private String comment = "";
  private String bookName = "";
  private String variationName = "";
  private List playerMoves = null;
  private List bookMoves = null;
  private List variationMoves = null;
  DialogInterface.OnClickListener negativeListener = new NegativeClickListener(this);
  DialogInterface.OnClickListener positiveListener = new PositiveClickListener(this);
  DialogInterface.OnClickListener newGameListener = new ExitClickListener(this);
  private Handler uiHandler = new Handler();
  private Runnable clockTick = new ClockRunnable(this);
  boolean resultShown = false;
  Context appContext;
  int turn;
  boolean gameWon = false;
  int score = 0;
  int pendingPoints = 0;
    
    
    private RelativeLayout portraitPanel;
    private RelativeLayout landscapePanel;
  
  Handler messageHandler = new MessageHandler(this);
  
  /**
   * Formats a millisecond clock value as minutes and zero-padded seconds, rounding up to whole
   * seconds. For example, 61001 gives (999 + 61001) / 1000 = 62.0, which is 62 seconds and prints
   * as "1:02", and 0 prints as "0:00". A negative value is formatted from its absolute second
   * count with a leading minus: -5000 gives floor(-4.001) = -5, printed as "-0:05".
   */
  private static String formatTime(long clockValue)
  {
    int totalSeconds = (int)Math.floor((999L + clockValue) / 1000.0D);
    int negative = 0;
    if (totalSeconds < 0)
    {
      negative = 1;
      totalSeconds = -totalSeconds;
    }
    int minutes = totalSeconds / 60;
    int seconds = totalSeconds - 60 * minutes;
    StringBuilder output = new StringBuilder();
    if (negative != 0) {
      output.append('-');
    }
    output.append(minutes);
    output.append(':');
    if (seconds < 10) {
      output.append('0');
    }
    output.append(seconds);
    return output.toString();
  }
  
  /**
   * Increments one counter in the record "level<N>#a#b#c" stored under key "level<N>" through
   * RSA. showResult passes 1 for a win, 2 for a draw and 3 for a computer mate. Other values
   * are ignored.
   */
  private void recordResult(int level, int result)
  {
    if ((result <= 0) || (result > 3)) {
      return;
    }
    // When nothing is stored under the key, the encrypted zero record is used as the default, so
    // the first result of a level starts counting from zero.
    String sd = RSA.decrypt(this.prefs.getString("level" + level,
    		RSA.encrypt("level" + level + "#0#0#0")));
    String[] sa = sd.split("#");
    // A decoded record that doesn't split into exactly four fields is replaced by a fresh zero
    // record, so sa[result] with result 1 to 3 always lands on a counter and never on the level
    // name in field 0.
    if (sa.length != 4) {
      sa = ("level" + level + "#0#0#0").split("#");
    }
    int newCount = Integer.parseInt(sa[result]) + 1;

    sa[result] = String.valueOf(newCount);
    // The four fields are joined back with "#" in their original order; commit writes
    // synchronously, so the new count is stored before the method returns.
    this.prefs.edit().putString("level" + level,
    		RSA.encrypt(sa[0] + "#" + sa[1] + "#" + sa[2] + "#" + sa[3]))
      .commit();
  }
  
  /**
   * Walks the view tree depth-first, clearing each background drawable's callback so the drawable
   * no longer refers to its view. Children are visited before removeAllViews empties a ViewGroup,
   * because removing them first would leave the loop nothing to visit. A null view ends that
   * branch.
   */
  private void recycleViews(View layout)
  {
    if (layout == null) {
      return;
    }
    if (layout.getBackground() != null) {
      layout.getBackground().setCallback(null);
    }
    if ((layout instanceof ViewGroup))
    {
      for (int i = 0; i < ((ViewGroup)layout).getChildCount(); i++) {
        recycleViews(((ViewGroup)layout).getChildAt(i));
      }
      ((ViewGroup)layout).removeAllViews();
    }
  }
  
  /**
   * Touches are ignored unless the controller reports the human's turn. The board converts the
   * event to a square, and mousePressed returns a Move only when that square completes one. Only a
   * non-null Move is passed to makeHumanMove.
   */
  static void handleBoardTouch(ChessGame game, MotionEvent event)
  {
    if (game.engine.humansTurn())
    {
      int square = game.board.eventToSquare(event);
      Move move = game.board.mousePressed(square);
      if (move != null) {
        game.engine.makeHumanMove(move);
      }
    }
  }
  
  /**
   * Code 1 is a human win, 2 a computer mate, 3 and 4 white or black mate with both sides human,
   * and 6 a draw; any other code does nothing. For codes 1, 2 and 6, resultShown lets the outcome
   * be recorded only once, so a repeated call adds no second count or points. Codes 3 and 4 only
   * show a toast.
   */
  private void showResult(int result)
  {
    switch (result)
    {
    case 1: 
      gameWon = true;
      // Points grow with the level, from 1 at level 1 to 500 at level 6. A level outside 1 to 6
      // leaves pendingPoints unchanged, which is 0 until a win sets it.
      switch (level)
      {
      case 1: 
        pendingPoints = 1;
        break;
      case 2: 
        pendingPoints = 2;
        break;
      case 3: 
        pendingPoints = 10;
        break;
      case 4: 
        pendingPoints = 50;
        break;
      case 5: 
        pendingPoints = 150;
        break;
      case 6: 
        pendingPoints = 500;
      }
      if (!resultShown)
      {
        recordResult(level, 1);
        

        // For example, a stored score of 40 plus a level 4 win (50 points) saves 90 as HIGHSCORE
        // and copies it into SCsetting.highscore. The toast for a win is shown only along with
        // this first recording.
        score += pendingPoints;
        String score_string = RSA.encrypt(String.valueOf(score));
        prefs.edit().putString("HIGHSCORE", score_string).commit();
        SCsetting.highscore = score;
        String info = "You gain " + pendingPoints + 
        		" points for winning a level " + level + " computer.\nYour total Score is " + score + " points.";
        Toast.makeText(appContext, info, Toast.LENGTH_LONG)
        .show();
        resultShown = true;
      }
      break;
    case 6: 
      Toast.makeText(appContext, "Draw Game!", Toast.LENGTH_LONG).show();
      if (!resultShown)
      {
        recordResult(level, 2);
        resultShown = true;
      }
      break;
    case 2: 
      Toast.makeText(appContext, "Computer CheckMate!", Toast.LENGTH_LONG).show();
      if (!resultShown)
      {
        recordResult(level, 3);
        resultShown = true;
      }
      break;
    case 3: 
      Toast.makeText(appContext, "White CheckMate!", Toast.LENGTH_LONG).show();
      break;
    case 4: 
      Toast.makeText(appContext, "Black CheckMate!", Toast.LENGTH_LONG).show();
    }
  }
  
  /**
   * Dismisses dialogs 16 (exit), 5 (new game) and 0, as built in onCreateDialog. dismissDialog
   * throws for an id that was never shown, so each call has its own try block, and a failure is
   * only logged before the next id is tried.
   */
  private void dismissDialogs()
  {
    try
    {
      dismissDialog(16);
    }
    catch (Exception e)
    {
      Log.v("dalrano dialog", "exit");
    }
    try
    {
      dismissDialog(5);
    }
    catch (Exception e)
    {
      Log.v("dalrano dialog", "restart");
    }
    try
    {
      dismissDialog(0);
    }
    catch (Exception e)
    {
      Log.v("dalrano dialog", "pawn");
    }
  }
  
  static void refreshBoard(ChessGame game)
  {
    game.board.setFlipped();
  }
  
  /**
   * Chooses the moves to highlight on the board. The player's moves are used on the player's turn
   * or in analysis mode; otherwise book moves are used when the book is on. A variation of two or
   * more moves overrides both. The chosen list is cut to its first moveListLimit entries before it
   * reaches the board.
   */
  private final void refreshMoveList()
  {
    // status lines are assembled here but not shown anywhere
    boolean firstLine;
    // firstLine records whether a "<br>" separator is needed before the next line; a non-empty
    // comment counts as an earlier line.
    if ((((this.playerToMove) || (this.currentPlayer.analysisMode())) ? this.comment : "").length() > 0) {
      firstLine = false;
    } else {
      firstLine = true;
    }
    if ((this.bookEnabled) && (this.bookName.length() > 0)) {
      String bookLine = (firstLine ? "" : "<br>") + "<b>Book:</b>" + this.bookName;
      firstLine = false;
    }
    if (this.variationName.indexOf(' ') >= 0) {
      String variationLine = (firstLine ? "" : "<br>") + "<b>Var:</b> " + this.variationName;
    }
    List movesToShow = (this.playerToMove) || (this.currentPlayer.analysisMode()) ? playerMoves : null;
    if ((movesToShow == null) && (this.bookEnabled)) {
      movesToShow = this.bookMoves;
    }
    if ((this.variationMoves != null) && (this.variationMoves.size() > 1)) {
      movesToShow = this.variationMoves;
    }
    
    if ((movesToShow != null) && (movesToShow.size() > moveListLimit)) {
      movesToShow = movesToShow.subList(0, moveListLimit);
    }
    this.board.setMoveHints(movesToShow);
  }
  
  @Override
  public final void moveListUpdated()
  {
    // The whole log is replaced each time with the spannable PGN text built by gameStatus.
    this.moveLog.setText(this.gameStatus.getSpannableData());
    // Auto-scrolls only when the view is within 10 lines of the end, so a reader scrolled further
    // back isn't pulled down.
    if (this.gameStatus.currPos >= this.gameStatus.endPos - 10) {
      this.scrollView.fullScroll(View.FOCUS_DOWN);
    }
  }
  
  @Override
  public final void setSelection(int moveNum)
  {
    this.board.setSelection(moveNum);
  }
  
  /**
   * Negative times are clamped to zero first. If both clocks are then zero, nothing changes. If
   * exactly one clock is zero, the game ends on time. Otherwise both clocks are redrawn and the
   * tick is rescheduled.
   */
  @Override
  public final void setRemainingTime(long whiteTime, long blackTime, long delay)
  {
    if (whiteTime < 0L) {
      whiteTime = 0L;
    }
    if (blackTime < 0L) {
      blackTime = 0L;
    }
    if ((whiteTime == 0L) && (blackTime == 0L)) {
      return;
    }
    // White has run out. The controller gets true, and turn becomes -1, which checkGameOver reads
    // as a black win. Message 100 goes to messageHandler and the pending tick is removed, so the
    // clocks stop. For example, a whiteTime of -20 is clamped to 0 and takes this path.
    if (whiteTime == 0L)
    {
      this.whiteTimeText.setText(formatTime(0L));
      this.engine.setTimeout(true);
      this.board.setTimeout(true);
      this.turn = -1;
      this.messageHandler.sendEmptyMessage(100);
      this.uiHandler.removeCallbacks(this.clockTick);
      return;
    }
    // Black has run out. This works like the white case, but passes false and sets turn to 1,
    // which checkGameOver reads as a white win.
    if (blackTime == 0L)
    {
      this.blackTimeText.setText(formatTime(0L));
      this.engine.setTimeout(false);
      this.board.setTimeout(true);
      this.turn = 1;
      this.messageHandler.sendEmptyMessage(100);
      this.uiHandler.removeCallbacks(this.clockTick);
      return;
    }
    this.whiteTimeText.setText(formatTime(whiteTime));
    this.blackTimeText.setText(formatTime(blackTime));
    // Removing the callback before posting keeps at most one tick pending. A delay of zero or less
    // leaves the clock stopped until the next call.
    this.uiHandler.removeCallbacks(this.clockTick);
    if (delay > 0L) {
      this.uiHandler.postDelayed(this.clockTick, delay);
    }
  }
  
  @Override
  public final void reportInvalidMove(Move move)
  {
    // Both squares are printed in TextIO's square notation, and the toast is short.
    String text = String.format("Invalid move %s-%s", TextIO
      .squareToString(move.from), TextIO.squareToString(move.to));
    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
  }
  
  @Override
  public final void setAnimMove(Position movingPiece, Move move, boolean isComputerMove)
  {
    // A null move means nothing to animate, so the board is left as it is.
    if (move != null) {
      this.board.setAnimMove(movingPiece, move, isComputerMove);
    }
  }
  
  @Override
  public final void setPosition(Position newPiece, String name, List moves)
  {
    // The variation is stored before the refresh, because refreshMoveList prefers a variation of
    // two or more moves over player and book moves.
    this.variationName = name;
    this.variationMoves = moves;
    this.board.setPosition(newPiece);
    refreshMoveList();
  }
  
  @Override
  public final void runOnUIThread(Runnable r)
  {
    runOnUiThread(r);
  }
  
  @Override
  public final void setStatusString(String str)
  {
    this.messageText.setText(str);
  }
  
  /**
   * Stores the comment, book name and move lists that refreshMoveList reads, then redraws the
   * hints. turnStartTime is set to the current time when the human is to move, and to 0 when the
   * controller is moving.
   */
  @Override
  public final void setThinkingInfo(String bookComment, String newBookName, List playerMoves, List bookMoves)
  {
    this.comment = bookComment;
    this.bookName = newBookName;
    this.playerMoves = playerMoves;
    this.bookMoves = bookMoves;
    refreshMoveList();
    if (this.engine.humansTurn()) {
      this.turnStartTime = System.currentTimeMillis();
    } else {
      this.turnStartTime = 0L;
    }
  }
  
  /**
   * Stores the final turn that checkGameOver reads, where 1 means white won and -1 means black
   * won. Any other value reaches its draw branch. It then calls board.checkAnimationEnd with true.
   */
  @Override
  public final void checkWin(int turn)
  {
    this.turn = turn;
    this.board.checkAnimationEnd(true);
  }
  
  @Override
  public final boolean whiteBasedScores()
  {
    return this.whiteBasedScores;
  }
  
  /**
   * runOnUiThread runs ResultRunnable at once when already on the UI thread, and otherwise queues
   * it there.
   */
  @Override
  public final void requestPromotePiece()
  {
    runOnUiThread(new ResultRunnable(this));
  }
  
  @Override
  public final void showMateToast(String msg)
  {
  }
  
  @Override
  public final void computerMoveMade()
  {
  }
  
  /**
   * With one human side, a turn that matches that side (1 for white, -1 for black) is a win (1)
   * and the opposite turn is a computer mate (2). With both sides human, 1 and -1 give a white or
   * black mate (3 or 4). Every other case, including neither side human, is a draw (6). For
   * example, a human playing black with turn -1 gives showResult(1). The board's
   * checkAnimationEnd(false) follows whatever the result.
   */
  public final void checkGameOver()
  {
    if (((activePlayer.playerWhite() == true) && (activePlayer.playerBlack() == false) && (turn == 1)) || (activePlayer.playerBlack() == true && (activePlayer.playerWhite() == false) && (turn == -1))) {
      showResult(1);
    } else if (((activePlayer.playerWhite() == true) && (activePlayer.playerBlack() == false) && (turn == -1)) || (activePlayer.playerBlack() == true && (activePlayer.playerWhite() == false) && (turn == 1))) {
      showResult(2);
    } else if ((activePlayer.playerWhite() == true) && (activePlayer.playerBlack() == true) && (turn == 1)) {
      showResult(3);
    } else if ((activePlayer.playerWhite() == true) && (activePlayer.playerBlack() == true) && (turn == -1)) {
      showResult(4);
    } else {
      showResult(6);
    }
    this.board.checkAnimationEnd(false);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The volume keys control game sounds.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    this.appContext = getApplicationContext();
    this.prefs = getSharedPreferences("Chess_settings", Context.MODE_PRIVATE);
    // A missing HIGHSCORE means no score yet. A stored value is decoded and parsed, and a decoded
    // value that isn't an int makes parseInt throw here.
    String highscore_String = this.prefs.getString("HIGHSCORE", null);
    if (highscore_String == null) {
      this.score = 0;
    } else {
      this.score = Integer.parseInt(RSA.decrypt(highscore_String));
    }
    DisplayMetrics displaymetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    this.screenWidth = displaymetrics.widthPixels;
    this.screenHeight = displaymetrics.heightPixels;
    // Without ComputerAI.computer the activity closes before any view is inflated or the engine is
    // created.
    if (ComputerAI.computer == null) {
      dismissDialogs();
      finish();
      return;
    }
    setContentView(R.layout.chess_game);
    
    // All sizes derive from the screen width. On a 480-pixel-wide screen, boardUpEdge is 4
    // (integer division), imageHeight is 514 and boardHeight is 519. With a height of 800,
    // menuOffset is (800 - 519) * 0.285 = 80.
    boardUpEdge = (this.screenWidth / 100);
    this.imageHeight = ((int)(this.screenWidth * 1.071D));
    this.boardHeight = ((int)(this.screenWidth * 1.083D));
    this.menuOffset = ((int)((this.screenHeight - this.boardHeight) * 0.285D));
    
    // Publishes the sizes in BoardInfo's static fields. At 480 pixels wide, SCALE is 1.0 and
    // SQR_WIDTH, one eighth of the width, is 60.
    BoardInfo.BOARD_WIDTH = this.screenWidth;
    BoardInfo.BOARD_HEIGHT = this.boardHeight;
    BoardInfo.SQR_WIDTH = (this.screenWidth / 8.0D);
    BoardInfo.SCALE = (this.screenWidth / 480.0D);
    // the board's piece scale and square rows, set by the current launcher, which this path skips
    SCscreen.init(this);
    SCsetting.chessboard = false;
    
    this.menuButton = ((ImageButton)findViewById(R.id.menu_button));
    this.optionsButton = ((ImageButton)findViewById(R.id.options_button));
    this.undoButton = ((ImageButton)findViewById(R.id.undo_button));
    this.newGameButton = ((ImageButton)findViewById(R.id.quick_new_game));
    this.hintButton = ((ImageButton)findViewById(R.id.hint_button));
    this.flipButton = ((ImageButton)findViewById(R.id.flip_button));
    this.saveButton = ((ImageButton)findViewById(R.id.save_button));
    this.statusText = ((TextView)findViewById(R.id.status_text));
    
    this.backgroundImage = ((ImageView)findViewById(R.id.board_background));
    
    this.menuPanel = ((LinearLayout)findViewById(R.id.menu_panel));
    this.scrollView = ((ScrollView)findViewById(R.id.log_view_scroll));
    this.moveLog = ((TextView)findViewById(R.id.log_view_text));
    this.scrollView.setFocusable(false);
    this.moveLog.setFocusable(false);
    // The menu panel starts hidden; onKeyDown treats INVISIBLE as closed.
    this.menuPanel.setVisibility(View.INVISIBLE);
    // Piece images are loaded only when Textures reports they aren't loaded yet, so they are
    // reused when the activity is created again.
    if (!Textures.isInitialed()) {
      Textures.loadPieces(this.appContext);
    }
    this.board = ((ChessBoard)findViewById(R.id.embedded_board_view));
    this.board.setHandler(this.messageHandler);
    this.board.setFocusable(false);
    this.board.requestFocus();
    this.board.setClickable(false);
    this.board.initPieces();
    // Screens at least 1.5 times taller than wide get the tall layout. For 480x800, the background
    // top margin is 80 + 519 - 514 = 85 and the board top margin is 80 - 24 = 56. Each of the five
    // buttons is 88 by 79 (88 / 1.11 truncated).
    if ((double) this.screenHeight / this.screenWidth >= 1.5D)
    {
      this.layoutParams = new RelativeLayout.LayoutParams(this.screenWidth, 
        this.imageHeight);
      this.layoutParams.setMargins(0, this.menuOffset + this.boardHeight - this.imageHeight, 0, 0);
      this.backgroundImage.setLayoutParams(this.layoutParams);
      this.layoutParams = new RelativeLayout.LayoutParams(this.screenWidth, 
        this.boardHeight);
      this.layoutParams.setMargins(0, (int)(this.menuOffset - 24.0D * BoardInfo.SCALE), 0, 0);
      this.board.setLayoutParams(this.layoutParams);
      int iconWidth = 88 * this.screenWidth / 480;
      int iconHeight = (int)(iconWidth / 1.11D);
      this.layoutParams = ((RelativeLayout.LayoutParams)this.undoButton.getLayoutParams());
      this.layoutParams.width = iconWidth;
      this.layoutParams.height = iconHeight;
      this.undoButton.setLayoutParams(this.layoutParams);
      this.layoutParams = ((RelativeLayout.LayoutParams)this.newGameButton.getLayoutParams());
      this.layoutParams.width = iconWidth;
      this.layoutParams.height = iconHeight;
      this.newGameButton.setLayoutParams(this.layoutParams);
      this.layoutParams = ((RelativeLayout.LayoutParams)this.hintButton.getLayoutParams());
      this.layoutParams.width = iconWidth;
      this.layoutParams.height = iconHeight;
      this.hintButton.setLayoutParams(this.layoutParams);
      this.layoutParams = ((RelativeLayout.LayoutParams)this.flipButton.getLayoutParams());
      this.layoutParams.width = iconWidth;
      this.layoutParams.height = iconHeight;
      this.flipButton.setLayoutParams(this.layoutParams);
      this.layoutParams = ((RelativeLayout.LayoutParams)this.saveButton.getLayoutParams());
      this.layoutParams.width = iconWidth;
      this.layoutParams.height = iconHeight;
      this.saveButton.setLayoutParams(this.layoutParams);
    }
    else 
    {
        // Wider screens use fixed margins and show the landscape panel with the status text.
        // portraitPanel and landscapePanel are looked up only here, so on tall screens they stay
        // null.
        this.layoutParams = new RelativeLayout.LayoutParams(this.screenWidth, 
          this.imageHeight);
        this.layoutParams.setMargins(0, 30, 0, 0);
        this.backgroundImage.setLayoutParams(this.layoutParams);
        this.layoutParams = new RelativeLayout.LayoutParams(this.screenWidth, 
          this.boardHeight);
        this.layoutParams.setMargins(0, 15, 0, 0);
        this.board.setLayoutParams(this.layoutParams);
        
        this.portraitPanel = (RelativeLayout)findViewById(R.id.portrait_panel);
        this.landscapePanel = (RelativeLayout)findViewById(R.id.landscape_panel);
        this.portraitPanel.setVisibility(View.GONE);
        this.statusText.setVisibility(View.VISIBLE);
    }
    this.whiteTimeText = ((TextView)findViewById(R.id.white_time));
    this.blackTimeText = ((TextView)findViewById(R.id.black_time));
    this.messageText = ((TextView)findViewById(R.id.message_text));
    this.whitePlayerText = ((TextView)findViewById(R.id.white_player));
    this.blackPlayerText = ((TextView)findViewById(R.id.black_player));
    this.messageText.setFocusable(false);
    this.backgroundImage.setOnTouchListener(new BoardTouchListener(this));
    this.menuButton.setOnClickListener(new MenuClickListener(this));
    this.optionsButton.setOnClickListener(new OptionsClickListener(this));
    this.newGameButton.setOnClickListener(new NewGameClickListener(this));
    this.hintButton.setOnClickListener(new HintClickListener(this));
    this.saveButton.setOnClickListener(new SaveClickListener(this));
    this.undoButton.setOnClickListener(new UndoClickListener(this));
    this.flipButton.setOnClickListener(new FlipClickListener(this));
    
    findViewById(R.id.back_button).setOnClickListener(
      new BackClickListener(this));
    
    // gameStatus and the controller share pgnOptions. The first newGame, with GameMode(3), runs
    // before the preferences are read, and a second newGame below uses the mode chosen from them.
    this.gameStatus = new ActivityNewChessGame.PgnScreenText(this.pgnOptions);
    this.engine = new ChessController(this, this.gameStatus, this.pgnOptions);
    this.savedState = savedInstanceState;
    this.engine.newGame(new GameMode(3));
    // A PLAYERNUM of 1 takes the single-player branch with a level and a computer opponent name.
    // Any other value takes the two-player branch, where both start sides use GameMode(3) and only
    // the name labels swap.
    int playerCount = this.prefs.getInt("PLAYERNUM", 1);
    this.rotateBoard = this.prefs.getBoolean("ROTATE", false);
    
    this.timeEnabled = this.prefs.getBoolean("TIME", false);
    if (!this.timeEnabled) {
      this.whiteTimeText.setVisibility(View.GONE);
      this.blackTimeText.setVisibility(View.GONE);
    }
    if (playerCount == 1)
    {
      int my_side = this.prefs.getInt("PIECES", 1);
      String str_player1_name = this.prefs.getString("NAME", "Player");
      
      String str_player2_name = this.prefs.getString("OPPONENT", "Android");
      
      this.level = this.prefs.getInt("LEVEL", 1);
      // INITTIME is in minutes, so the default of 5 gives 300000 ms. With the clock off, the limit
      // passed to setTimeLimit is 0.
      int start_time_ms = 1000 * this.prefs.getInt("INITTIME", 5) * 60;
      if (!this.timeEnabled) {
        start_time_ms = 0;
      }
      // Each level sets its own per-move value on the controller, from -3 at level 1 to 5000 at
      // level 6. A level outside 1 to 6 leaves the controller's setting unchanged, and showResult
      // then awards no new points.
      switch (level)
      {
      case 1: 
        this.engine.setTimePerMove(-3);
        break;
      case 2: 
        this.engine.setTimePerMove(-1);
        break;
      case 3: 
        this.engine.setTimePerMove(-2);
        break;
      case 4: 
        this.engine.setTimePerMove(0);
        break;
      case 5: 
        this.engine.setTimePerMove(1000);
        break;
      case 6: 
        this.engine.setTimePerMove(5000);
      }
      this.engine.setTimeLimit(start_time_ms, 2, 0);
      // A PIECES value of 1 uses GameMode(1) with the player's name on white. Any other value uses
      // GameMode(2) and swaps the labels.
      if (my_side == 1)
      {
        this.currentPlayer = new GameMode(1);
        this.whitePlayerText.setText(str_player1_name);
        this.blackPlayerText.setText(str_player2_name);
      }
      else
      {
        this.currentPlayer = new GameMode(2);
        this.whitePlayerText.setText(str_player2_name);
        this.blackPlayerText.setText(str_player1_name);
      }
      this.board.setAutoRotate(false);
    }
    else
    {
      int startSide = this.prefs.getInt("PLAYER1_PIECE", 1);
      String str_player1_name = this.prefs.getString("PLAYER1", "Player1");
      
      String str_player2_name = this.prefs.getString("PLAYER2", "Player2");
      
      int start_time_ms = 1000 * this.prefs.getInt("INITTIME", 5) * 60;
      if (!this.timeEnabled) {
        start_time_ms = 0;
      }
      this.engine.setTimePerMove(0);
      this.engine.setTimeLimit(start_time_ms, 2, 0);
      if (startSide == 1)
      {
        this.currentPlayer = new GameMode(3);
        this.whitePlayerText.setText(str_player1_name);
        this.blackPlayerText.setText(str_player2_name);
      }
      else
      {
        this.currentPlayer = new GameMode(3);
        this.whitePlayerText.setText(str_player2_name);
        this.blackPlayerText.setText(str_player1_name);
      }
      this.board.setAutoRotate(this.rotateBoard);
    }
    this.board.flipped = false;
    this.board.setFlipped();
    this.moveLog.setTextSize(18.0F);
    mysoundpool.is(this.prefs.getBoolean("SOUND", true));
    refreshMoveList();
    this.board.setColors();
    this.gameStatus.clear();
    this.engine.prefsChanged();
    this.engine.newGame(this.currentPlayer);
    // activePlayer keeps the mode in use, and checkGameOver reads it to tell which side is human.
    this.activePlayer = this.currentPlayer;
    this.engine.setPreMode(this.activePlayer);
    // State saved under "gameState" by onSaveInstanceState is applied after newGame, so the
    // restored game replaces the fresh one.
    byte[] resumeState = null;
    if (this.savedState != null) {
      resumeState = this.savedState.getByteArray("gameState");
    }
    if (resumeState != null) {
      this.engine.fromByteArray(resumeState);
    }
    this.engine.setGuiPaused(true);
    this.engine.setGuiPaused(false);
    this.engine.startGame();
  }
  
  @Override
  protected Dialog onCreateDialog(int id)
  {
    // Id 0 lists four level choices handled by PromotionListener, 5 asks whether to start a new
    // game and 16 asks whether to exit. Any other id returns null.
    Dialog dialog = null;
    switch (id)
    {
    case 0: 
      CharSequence[] pieces = { getString(R.string.fast_levels), 
        getString(R.string.random_move), getString(R.string.safe_levels), 
        getString(R.string.challenge_levels) };
      
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.title_ui_choose_level);
      builder.setItems(pieces, new PromotionListener(this));
      dialog = builder.create();
      break;
    case 5: 
      dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.title_question_new_game)
        .setMessage(R.string.title_question_want_to_new_game)
        .setPositiveButton(R.string.btn_text_new_game, 
        newGameListener)
        .setNegativeButton(R.string.btn_text_back_to_game, 
        this.negativeListener).create();
      break;
    case 16: 
      dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.title_question_exit)
        .setMessage(R.string.title_question_want_to_exit)
        .setPositiveButton(R.string.btn_text_exit, 
        this.positiveListener)
        .setNegativeButton(R.string.btn_text_cancel, 
        this.negativeListener).create();
    }
    return dialog;
  }
  
  @Override
  protected void onDestroy()
  {
    // Dialogs are closed before the view tree under container_view is torn down by recycleViews.
    dismissDialogs();
    recycleViews(findViewById(R.id.container_view));
    super.onDestroy();
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean retValue = true;
    // Back is always consumed: it opens the exit dialog, or closes the menu panel and re-enables
    // the controls it blocked.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      if (this.menuPanel.getVisibility() == View.INVISIBLE) {
        showDialog(16);
      } else {
        this.menuPanel.setVisibility(View.INVISIBLE);
        this.backgroundImage.setEnabled(true);
        this.menuButton.setEnabled(true);
        this.optionsButton.setEnabled(true);
      }
    }
    else 
    {
      // The Menu key. The ratio check matches onCreate, so the panels are touched only when they
      // were found.
      if ((keyCode == KeyEvent.KEYCODE_MENU) && ((double) this.screenHeight / this.screenWidth < 1.5D))
        if (this.portraitPanel.getVisibility() == View.GONE)
        {
          this.portraitPanel.setVisibility(View.VISIBLE);
          this.landscapePanel.setVisibility(View.GONE);
          this.statusText.setVisibility(View.GONE);
        }
        else
        {
          this.portraitPanel.setVisibility(View.GONE);
          this.landscapePanel.setVisibility(View.VISIBLE);
          this.statusText.setVisibility(View.VISIBLE);
        }
      // Back returns true without reaching super, so the default Back handling never runs. Every
      // other key, including Menu, still goes to the default handler.
      retValue = super.onKeyDown(keyCode, event);
    }
    return retValue;
  }
  
  @Override
  protected void onPause()
  {
    // The null check covers onCreate having finished early without creating the controller.
    // pausedAt records when the screen was left.
    dismissDialogs();
    if (this.engine != null) {
      this.engine.setGuiPaused(true);
    }
    this.pausedAt = System.currentTimeMillis();
    super.onPause();
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    // Creates a SoundPlayer, resets it and loads the five ogg effects under ids 1 to 5 before the
    // framework restores view state.
    new SoundPlayer(this);
    SoundPlayer.reset();
    SoundPlayer.loadSounds(new int[] { 1, 2, 3, 4, 5 }, new String[] { 
      "button.ogg", "move.ogg", "capture.ogg", "check.ogg", 
      "checkmate.ogg" });
    super.onRestoreInstanceState(savedInstanceState);
  }
  
  @Override
  protected void onResume()
  {
    this.pausedAt = 0L;
    if (this.engine != null) {
      this.engine.setGuiPaused(false);
    }
    super.onResume();
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    if (this.engine != null) {
      // The controller's byte array is stored under the key that onCreate reads back into
      // fromByteArray.
      outState.putByteArray("gameState", this.engine.toByteArray());
    }
  }
  
  @Override
  protected void onStart()
  {
    // The activity finishes when ComputerAI.computer is null or Textures.des reports blocked.
    if (ComputerAI.computer == null) {
      dismissDialogs();
      finish();
    } else if (Textures.des()) {
      dismissDialogs();
      finish();
    } else {
      super.onStart();
    }
  }
  
  @Override
  protected void onStop()
  {
    super.onStop();
  }
}
