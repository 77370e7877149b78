/*
 * Runs the real-time networked chess screen, from waiting for an opponent through play, chat,
 * draw, resign and leaving to the lobby. Server messages reach handleDataMain, which is registered
 * with Connect, and are routed by their "request" value to handlers that start a game, apply the
 * opponent's moves, add chat or open dialogs. Everything outgoing goes through writeInActivity,
 * which writes directly while connected and otherwise keeps one pending message in tempmsg and
 * asks for a new socket. The rtChessController built in loadChessGame calls back through the
 * GUIInterface methods to move pieces and update the banner and buttons. It is given
 * CP.mhandcallback, whose message 100 sends a Move to the opponent and whose message 200 is the
 * once-a-second clock tick. Game data is kept in static CP fields, so onCreate uses CP.isHomeQuit
 * to choose between starting fresh and rebuilding the running game.
 */
package com.dalrano.chesslive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.fullscreen.FullScreenGame;
import com.doodlemobile.gamecenter.fullscreen.FullScreenLayoutSmall;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalrano.Connect.Connect;
import com.dalrano.Connect.ConnectCallback;
import com.dalrano.Connect.MsgCmdKeyValue;
import com.dalrano.chesslive.gamelogic.Move;
import com.dalrano.chesslive.gamelogic.Position;
import com.dalrano.chesslive.gamelogic.TextIO;
import com.dalrano.chesslive.gamelogic.rtChessController;
import com.dalrano.viewelement.EditTextElement;
import com.dalrano.viewelement.ImageViewElement;
import com.dalrano.viewelement.ListViewElement;
import com.dalrano.viewelement.SCscreen;
import com.dalrano.viewelement.SCsetting;
import com.dalrano.viewelement.ShowView;
import com.dalrano.viewelement.TextViewElement;
import com.dalrano.viewelement.ViewElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The GUIInterface methods below are the ones the controller drives. The setX view methods all
 * look up views in clicklist, so loadAllLayout must run before any of them.
 */
public class ActivityRealTimeGame extends Activity implements GUIInterface {
	/**
	 * The board view. Touches reach it through the "chessboardgame" image listener, not through
	 * the board itself.
	 */
	private ChessBoard cb;
	/**
	 * Stays null until loadChessGame creates a new controller for each game. Callers that can run
	 * before a game starts check it for null.
	 */
	private rtChessController ctrl;
	/**
	 * Set to true only by the CONNSUCCESSED event and back to false on CONNFAILED, CONNDOWN or
	 * SHUTDOWN. writeInActivity writes directly only while it is true.
	 */
	private boolean enableWriteToNet=false;
	/**
	 * Holds at most one pending outgoing message. It is sent and cleared on CONNSUCCESSED and
	 * dropped on failure. A newer queued message replaces an older one.
	 */
	private static String tempmsg;
	/**
	 * While true, a write without a connection may ask the reconn handler for a new socket. The
	 * handler sets it to false, and each connection event sets it back to true.
	 */
	private static boolean isReconn=true;

	/**
	 * Dialog ids passed to showDialog. Each id must be unique because onCreateDialog and
	 * onPrepareDialog switch on it.
	 */
	private static final int DG_PROMOTE=800;
	private static final int DG_NO_NET=830;
	private static final int DG_DOWN_NET=831;
	private static final int DG_DOWN_NET2=832;

	private static final int DG_RESIGN_SEND=810;
	private static final int DG_RESIGN_RECIEVE=811;
	private static final int DG_RESIGN_RUN_RECIEVE=8110;
	private static final int DG_DRAW_SEND=812;
	private static final int DG_DRAW_ISAGREE=813;
	private static final int DG_DRAW_AGREE=814;
	private static final int DG_DRAW_DISAGREE=815;
	

	private static final int DG_KEY_BACK=820;
	private static final int DG_ACCEPT_CHANGE=841;
	private static final int DG_REJECT=842;
	private static final int DG_INVITE_CHANGE=840;  //取消邀请对话框

	private static final int DG_OPPNENT_INFO=852;
	/**
	 * Shared by the "NO" and "OK" buttons that only need to play the click sound. The AlertDialog
	 * closes itself after the click.
	 */
	DialogInterface.OnClickListener cancelOnClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			mysoundpool.playbuttonsound();
		}
	};
	//////////////////////////////////////////////
	public  static FullScreenLayoutSmall mFullScreenSmallView;
	public static FullScreenGame mGame;
	private RelativeLayout mainlayout,layoutChess,layoutChat,layoutResign;
	/**
	 * Filled by ShowView.showView with the views from all four element lists, keyed by the name
	 * given in each element. All four lists share this map, so the names must be unique across
	 * them.
	 */
	private HashMap<String,View> clicklist;
	/**
	 * The chat list, as returned by showView for the chat layout's element list.
	 */
	private ListView mListView;

	//////////////////////////////////////////////////////
	@Override
	protected void onStart() {
		super.onStart();
		// Starts the analytics session. onStop ends it.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//判断SDK版本
		get_sdk();
		
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// handleread is registered before the socket is opened. Its CONNSUCCESSED branch enables
		// writing and flushes tempmsg, for example the acceptance queued below.
		Connect.add(handleread);
		Connect.createSocket();
		// isHomeQuit is false after manualBack has left a game, so this branch is a fresh entry
		// from the lobby. If it is true, the static game data from an earlier instance of this
		// screen is still there.
		if(!CP.isHomeQuit){
			//loading data
			Bundle bundle=this.getIntent().getExtras();
			// The extras give the opponent's id, name and scores, plus "slag", which picks the
			// starting state.
			if(bundle !=null){
				CP.opid=bundle.getString("oppid");
				CP.setopName(bundle.getString("opusername"));
				CP.setopScore(bundle.getString("opwinscore"), bundle.getString("opdrawscore"), bundle.getString("oplostscore"));
				// "invite" and "accept" both wait for the other side. "accept" also sends the
				// acceptance to the opponent, once the socket opened above reports CONNSUCCESSED.
				// Any other value waits for a hand-up.
				if(bundle.getString("slag").equals("invite")){
					CP.state="waitaccept";
				}else{
					if(bundle.getString("slag").equals("accept")){
						CP.state="waitaccept";
						tempmsg=CP.accept(CP.opid);
					}else{
						if(bundle.getString("slag").equals("random")){
							CP.state="waithand";
						}else{
							CP.state="waithand";
						}
					}				
				}
			}
			
			//loading data end
			CP.istimeloop=false;
			loadAllLayout();		
			setInitData();
		}else{
			loadAllLayout();
			// A game is rebuilt only if it is still "chessing" and both clocks have more than 5
			// seconds left. For example, with mytime 3 the screen is reset and the disconnect
			// dialog is offered.
			if(CP.mytime>5&&CP.yourtime>5&&CP.state.equals("chessing")){
				setHistoryData();
			}else{				
				setInitData();
				showDialog(DG_DOWN_NET);
			}
			// After a rebuild, a game where it is not this player's turn is dropped.
			// clearScreenChess puts the screen back to "waithand" and the disconnect dialog
			// appears.
			if(ctrl!=null){
				if(!ctrl.humansTurn()){
					clearScreenChess();
					showDialog(DG_DOWN_NET);
				}
			}		
		}
		//ADMOB
		if(sdk_version>8){
			interstitial = new InterstitialAd(this);
			try{
				if (Platform.MY_AD_UNIT_ID  == null) {
					Log.e("Main", "Admob is null");
				}
				interstitial.setAdUnitId(Platform.MY_AD_UNIT_ID);
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitial.loadAd(adRequest);
				interstitial.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						super.onAdClosed();
						interstitial.loadAd(adRequest);
					}
				});
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		//ADMOB END
	}

	private InterstitialAd interstitial;
	/**
	 * Stays 3 if the reflection read in get_sdk fails, which turns off the interstitial path.
	 */
	private int sdk_version=3;
	/**
	 * Volatile so that each clock thread sees when it has been replaced and leaves its loop.
	 */
	private static volatile Thread clock;

	/**
	 * Background ticker that posts message 200 to CP.mhandcallback once a second for as long as
	 * CP.istimeloop stays true. Clearing the flag ends the thread within a second.
	 * CP.mhandcallback must already exist (initClockHandler). A second running thread would make
	 * both clocks drop twice as fast, so callers check CP.istimeloop first, and a thread that is
	 * no longer the latest one started ends at its next check.
	 */
	private void startClock(){
		CP.istimeloop=true;
		clock=new Thread(new Runnable() {
			public void run() {
				while(CP.istimeloop&&clock==Thread.currentThread()){
					try {
						Thread.sleep(1000);
						CP.mhandcallback.sendEmptyMessage(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
						CP.istimeloop=false;
					}
				}
			}
		});
		clock.start();
	}
	/**
	 * A new handler is made for each game. loadChessGame hands CP.mhandcallback to the new
	 * controller, so this must run before loadChessGame, as it does in handleNetIdleResponse and
	 * setHistoryData.
	 */
	private void initClockHandler(){
		CP.mhandcallback= new Handler(){
			public void handleMessage(android.os.Message msg) {				
				switch(msg.what){
				case 100:
					Move m=(Move)msg.obj;
					// The move goes out as a UCI string and is also added to CP.moves, the history
					// that setAllMove replays when the screen is rebuilt.
					writeInActivity(CP.move(TextIO.moveToUCIString(m)));//network		
					CP.moves.add(TextIO.moveToUCIString(m));
					break;	
				case 200:					
					// The clock only counts per move. Each tick takes a second from the side on
					// move (CP.turn, set by setChessState YOURMOVE/THEIRMOVE) and refills the other side to
					// CP.TIME, so a player gets CP.TIME seconds for every move.
					if(CP.state.equals("chessing")){
						if(CP.turn==1){
							CP.mytime--;
							CP.yourtime=CP.TIME;
						}else if(CP.turn==-1){
							CP.mytime=CP.TIME;
							CP.yourtime--;								
						}
						try {
							// A clock below zero means a timeout for that side's colour. This
							// player's clock maps to their own colour and the opponent's clock to
							// the other colour. For example, if this player is white and yourtime
							// reaches -1, setBlackTimeout is called. The clock is then set to 0
							// and the ticker stops.
							if(CP.mytime<0){
								if(CP.ispiecewhite){
									ctrl.setWhiteTimeout();
								}else{
									ctrl.setBlackTimeout();
								}
								CP.mytime=0;
								CP.istimeloop=false;
							}
							if(CP.yourtime<0){
								if(CP.ispiecewhite){
									ctrl.setBlackTimeout();
								}else{
									ctrl.setWhiteTimeout();
								}
								CP.yourtime=0;
								CP.istimeloop=false;
							}
							// setChessTime hides both clocks if either one is outside 0..CP.TIME.
							setChessTime();
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
			}
		};
	}
	/**
	 * Full reset for a new round. isHomeQuit is set to true so a recreated activity takes the
	 * rebuild path. "waitaccept" is kept so a pending invitation survives, and any other state
	 * becomes "waithand".
	 */
	private void setInitData(){
		CP.isHomeQuit=true;
		CP.ispiecewhite=true;
		CP.ischessboardclick=true;
		CP.moves.clear();
		CP.listviewList.clear();
		CP.istLayout=CP.S_LAYOUT_CHESS;
		CP.countChat=0;
		if(!CP.state.equals("waitaccept")){
			CP.state="waithand";
		}
		CP.yourtime = CP.TIME;
		CP.mytime = CP.TIME;
		
		setLayout(CP.istLayout);//设置layout布局
		setChatIcon(CP.S_CHATICON_CHAT);//1设置顶头的图标
		setChessState(CP.S_CHESSSTATE_NOTHING);//2设置棋盘开始标志
		setHandsupChess(CP.S_HANDSUPCHESS_WAITHAND);//3设置按钮
		setOpState(CP.S_OPSTATE_WHITE);//4设置对方状态
		setChessTime();//5设置时钟
	}
	/**
	 * Rebuilds a running game from the static data. initClockHandler comes before loadChessGame,
	 * which needs the handler. setAllMove then replays CP.moves with the same false flag that is
	 * used for the opponent's moves.
	 */
	private void setHistoryData(){
		setLayout(CP.istLayout);//设置layout布局
		setChatIcon(CP.S_CHATICON_CHAT);//1设置顶头的图标
		setOpState(CP.S_OPSTATE_GREEN);//4设置对方状态
		setChessTime();//5设置时钟
		showListView();//chat
		initClockHandler();
		loadChessGame(CP.ispiecewhite);
		setAllMove();
	}
	private void finishManual(){
		manualBack();
	}
	/**
	 * Clears isHomeQuit so the next onCreate starts fresh. The ticker is stopped and "returnfree"
	 * is sent before the activity finishes.
	 */
	private void manualBack(){
		CP.isHomeQuit=false;
		CP.istimeloop=false;
		CP.state="freedom";
		CP.moves.clear();
		writeInActivity(CP.returnfree());//network
		finish();
	}

	@Override
	protected void onDestroy() {	
		// Unregisters the callback so later network events no longer reach this finished activity.
		Connect.remove(handleread);
		super.onDestroy();
		mFullScreenSmallView=null;
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(mFullScreenSmallView != null && mFullScreenSmallView.isShowing()) { //是否在显示全屏界面
				return mFullScreenSmallView.onKeyDown(keyCode, event);
			}
			if(CP.istLayout==CP.S_LAYOUT_CHAT){
				CP.countChat=0;
				setLayout(CP.S_LAYOUT_CHESS);
				return false;
			}else if(CP.istLayout==CP.S_LAYOUT_RESIGN){
				setLayout(CP.S_LAYOUT_CHESS);
				return false;
			}
			if(!CP.state.equals("chessing")){
				manualBack();
				return super.onKeyDown(keyCode, event);
			}else{
				showDialog(DG_KEY_BACK);
			}
		}	
		return false;
	}

	void chessboardDisableClick(){
		CP.ischessboardclick=false;
	}
	void chessboardEnableClick(){
		CP.ischessboardclick=true;
	}
	/**
	 * Works only on this player's turn. The touched square goes to cb.mousePressed, and a null
	 * result means no move is made. A move is passed to the controller with the true flag.
	 */
	private void handleClick(MotionEvent event) {
		if ((ctrl != null) && ctrl.humansTurn()) {
			int sq = cb.eventToSquare(event);
			Move m = cb.mousePressed(sq);
			if (m != null) {
				ctrl.makeMove(m, true);
			}
		}
	}
	/**
	 * i is seen from this player's side: 1 is a win, 0 a draw and -1 a loss. The clock stops, the
	 * board locks, the start buttons come back, the score is updated and the result is sent. One
	 * second later mHandler shows the full-screen promo.
	 */
	void doWin(int i){
		CP.istimeloop=false;
		chessboardDisableClick();
		setHandsupChess(CP.S_HANDSUPCHESS_WAITHAND);
		CP.addscore(i);
		writeInActivity(CP.dowin(i));//network
		CP.state="waithand";		
		if(i==1){
			setChessState(CP.S_CHESSSTATE_YOUWIN);
		}else if(i==0){
			setChessState(CP.S_CHESSSTATE_YOUDRAW);
		}else if(i==-1){
			setChessState(CP.S_CHESSSTATE_YOULOSS);
		}
		mHandler.sendEmptyMessageDelayed(0, 1000);
	}
	@SuppressLint("HandlerLeak")
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			showFullScreenSmall();
		}
	};
	/**
	 * Resets the data like setInitData, but always to "waithand". It also empties the board with a
	 * new Position. The button set and layout are left as they are.
	 */
	private void clearScreenChess(){
		CP.isHomeQuit=true;
		CP.ispiecewhite=true;
		CP.ischessboardclick=true;
		CP.moves.clear();
		CP.listviewList.clear();
		CP.istLayout=CP.S_LAYOUT_CHESS;
		CP.countChat=0;
		CP.state="waithand";
		CP.yourtime = CP.TIME;
		CP.mytime = CP.TIME;
		if(cb!=null){
			cb.selectedSquare = -1;
			cb.resetHints();
			cb.setPosition(new Position());
		}
		setChessState(CP.S_CHESSSTATE_NOTHING);
	}
	/**
	 * The board is flipped when playing black, so this player's pieces are drawn at the bottom.
	 * The game starts from the standard opening position. The ticker starts only when both clocks
	 * are full and none is running. handleNetIdleResponse has already started one, so in that path
	 * no second ticker begins.
	 */
	private void loadChessGame(boolean iswhite){
		setHandsupChess(CP.S_HANDSUPCHESS_END);
		CP.ispiecewhite=iswhite;
		CP.state="chessing";
		chessboardEnableClick();
		cb.flipped=!iswhite;
		cb.resetHints();
		cb.setSelection(-1);
		ctrl=new rtChessController(this,CP.mhandcallback);
		ctrl.setTimeLimit(0, 2, 0);
		String fen="rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
		ctrl.continueGame(fen,iswhite);
		ctrl.prefsChanged();
		ctrl.startGame();
		if(CP.mytime==CP.TIME&&CP.yourtime==CP.TIME&&!CP.istimeloop){
			startClock();
		}
	}
	/**
	 * Replays the moves in recorded order, since each move applies to the position left by the one
	 * before.
	 */
	private void setAllMove(){
		for(int i=0;i<CP.moves.size();i++){
			ctrl.makeMove(TextIO.UCIstringToMove(CP.moves.get(i)),false);
		}
	}

	//Start of GUI interface functions（以下是对抽象接口的实现）
	/** Display a board position. */
	@Override
	public void setPosition(Position pos, String variantInfo, List<Move> variationMoves) {
		cb.setPosition(pos);
	}
	/** Set the current selected square, or -1 to disable selection. */
	@Override
	public void setSelection(int sq) {
		cb.setSelection(sq);
	}
	/** Request which piece to promote a pawn to. Only called for user moves. */
	@Override
	public void requestPromotePiece() {
		runOnUiThread(new Runnable() { public void run() {
			showDialog(DG_PROMOTE);
		}
		});
	}
	@Override
	public void runOnUIThread(Runnable runnable) {
	}

	/** Runs the move from pos making move m  */
	@Override
	public void setAnimMove(Position pos, Move m, boolean forward) {
		if (m != null) {
			cb.setAnimMove(pos, m, forward);
		}
	}
	/** Return true if the GUI wants white player centric scores, false if side-to-move centric. */
	@Override
	public boolean whiteBasedScores() {
		return false;
	}
	@Override
	public void setRemainingTime(long wTime, long bTime, long nextUpdate) {
	}
	@Override
	public void setThinkingInfo(String pvStr, String bookInfo, List<Move> pvMoves, List<Move> bookMoves) {
	}
	@Override
	public void showMateToast(String message) {

	}
	/**
	 * Shows back and/or forward buttons depending on whether undo and redo are available. If
	 * neither is available, the buttons stay as they are.
	 */
	@Override
	public void moveListUpdated() {
		// Called when a move is made, retracted, or the game is restarted.
		if(ctrl==null){
			return;
		}
		if(ctrl.isredoMove()&&ctrl.isundoMove()){
			setHandsupChess(CP.S_HANDSUPCHESS_BANDF);
		}else if(ctrl.isredoMove()){
			setHandsupChess(CP.S_HANDSUPCHESS_FOREHEAD);
		}else if(ctrl.isundoMove()){
			setHandsupChess(CP.S_HANDSUPCHESS_BACK);
		}
	}
	@Override
	public void computerMoveMade() {
		// Called when the computer made a move (not called if computer move retracted).
	}
	@Override
	public void reportInvalidMove(Move m) {
		// Called when move "m" can not be performed.
	}
	@Override
	public void checkWin(int result) {
		boolean ispiecewhite=CP.ispiecewhite;
		if(result==1){
			if(ispiecewhite){
				doWin(1);//my win
			}else{
				doWin(-1);//my lost
			}
		}else if(result==-1){
			if(ispiecewhite){
				doWin(-1);//my lost
			}else{
				doWin(1);//my win
			}
		}else if(result==0){
			doWin(0);
		}			
	}
	@Override
	public void setStatusString(String str) {
		if(ctrl.isredoMove()){
			return;
		}
		if(!CP.ischessboardclick){
			return;
		}
		boolean ispiecewhite=CP.ispiecewhite;
		if(str.equals("whitemove")){
			if(ispiecewhite){
				setChessState(CP.S_CHESSSTATE_YOURMOVE);
			}else{
				setChessState(CP.S_CHESSSTATE_THEIRMOVE);
			}
		}else if(str.equals("blackmove")){
			if(ispiecewhite){
				setChessState(CP.S_CHESSSTATE_THEIRMOVE);
			}else{
				setChessState(CP.S_CHESSSTATE_YOURMOVE);
			}
		}else if(str.equals("whitemate")){
			if(ispiecewhite){
				setChessState(CP.S_CHESSSTATE_YOUWIN);
			}else{
				setChessState(CP.S_CHESSSTATE_YOULOSS);
			}
		}else if(str.equals("blackmate")){
			if(ispiecewhite){
				setChessState(CP.S_CHESSSTATE_YOULOSS);
			}else{
				setChessState(CP.S_CHESSSTATE_YOUWIN);
			}
		}else if(str.equals("draw")){
			setChessState(CP.S_CHESSSTATE_YOUDRAW);
		}else{//start
			setChessState(CP.S_CHESSSTATE_NOTHING);
		}
	}

	//dialog 需要更新的内容
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		String opname=CP.getopName();
		switch(id){
		case DG_INVITE_CHANGE:
			((AlertDialog)dialog).setMessage("\u6ca1\u6709\u6536\u5230" + opname + "\u56de\u590d. Would you like to accept random oppenent?");
			break;
		case DG_DRAW_ISAGREE:
			((AlertDialog)dialog).setMessage(opname + " has offered a draw. Would you like to accept?");	
			break;
		case DG_DRAW_AGREE:
			((AlertDialog)dialog).setMessage(opname +  " agree draw.");
			break;
		case DG_DRAW_DISAGREE:
			((AlertDialog)dialog).setMessage(opname +  " disagree draw.");
			break;
		case DG_RESIGN_RECIEVE:
			((AlertDialog)dialog).setMessage(opname +  " resigned.");
			break;
		case DG_RESIGN_RUN_RECIEVE:
			((AlertDialog)dialog).setMessage(opname + " left and you won the game.");
			break;
		case DG_OPPNENT_INFO:
			String str="username: "+opname+"\n";
			str+="winscore: "+CP.getopwscore()+"\n";
			str+="drawscore: "+CP.getopdscore()+"\n";
			str+="lostscore: "+CP.getoplscore();
			((AlertDialog)dialog).setMessage(str);
			break;
		case DG_ACCEPT_CHANGE:
			((AlertDialog)dialog).setMessage(opname + " has left. Would you like to accept random oppenent?");
			break;
		// rejectName holds the name taken from the last reject message.
		case DG_REJECT:
			((AlertDialog)dialog).setMessage(rejectName + "  refused your invitation.");
			break;
		}
		super.onPrepareDialog(id, dialog);
	}
	@Override
	protected Dialog onCreateDialog(int id) {	
		switch (id) {	
		case DG_PROMOTE:	
			// The index of the tapped item (0 for Queen up to 3 for Knight) is passed to
			// reportPromotePiece.
			final CharSequence[] items = new CharSequence[]{"Queen", "Rook", "Bishop", "Knight"};
			return	new AlertDialog.Builder(this)
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {	
							mysoundpool.playbuttonsound();
							ctrl.reportPromotePiece(which);
						}}).create();
		// Leaving during a game forfeits it. This player's own colour is marked as timed out,
		// gameResign(true) is sent, and the screen is left. The resign dialog below sends
		// gameResign(false).
		case DG_KEY_BACK://网络对战
			return new AlertDialog.Builder(this)
					.setMessage("Do you want to quit to the lobby?\nYou will lose the game.")
					.setPositiveButton("YES",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {	
							mysoundpool.playbuttonsound();
							if(CP.ispiecewhite){
								ctrl.setWhiteTimeout();
							}else{
								ctrl.setBlackTimeout();
							}
							writeInActivity(CP.gameResign(true));
							finishManual();
						}}).setNegativeButton("NO",cancelOnClick)
						.create();

		// YES opens a new socket, and its result comes back to handleread. NO leaves the screen.
		case DG_NO_NET:
			return new AlertDialog.Builder(this)
					.setMessage("Failed to connect to the network.\nDo you need to reconnect?")
					.setPositiveButton("YES",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {	
							mysoundpool.playbuttonsound();
							Connect.createSocket();
						}}).setNegativeButton("NO",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {	
								mysoundpool.playbuttonsound();
								finishManual();
							}})
							.create();
		// Every button path of these two dialogs ends in finishManual.
		case DG_DOWN_NET:
			return new AlertDialog.Builder(this)
					.setMessage("You have been disconnected to the server. \nDo you need to reconnect?")
					.setPositiveButton("YES",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {	
							mysoundpool.playbuttonsound();
							showDialog(DG_DOWN_NET2);
						}}).setNegativeButton("NO",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {	
								mysoundpool.playbuttonsound();
								finishManual();
							}})
							.create();
		case DG_DOWN_NET2:
			return new AlertDialog.Builder(this)
					.setMessage("You have been disconnected to the server.")
					.setNegativeButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {	
							mysoundpool.playbuttonsound();
							finishManual();
						}})
						.create();
		// Agree ends the game as a draw on the controller and sends the acceptance. Disagree only
		// sends the refusal.
		case DG_DRAW_ISAGREE:
			return new AlertDialog.Builder(this)
					.setMessage("")
					.setPositiveButton("Agree",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {	
							mysoundpool.playbuttonsound();
							ctrl.setdraw();
							writeInActivity(CP.gameDrawResponse(true));
						}}).setNegativeButton("Disagree",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {	
								mysoundpool.playbuttonsound();
								writeInActivity(CP.gameDrawResponse(false));
							}})
							.create();
						case DG_DRAW_SEND://选择求和
							return new AlertDialog.Builder(this)
									.setMessage("Are you sure you want to offer a draw?")
									.setPositiveButton("YES",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {	
											mysoundpool.playbuttonsound();
											writeInActivity(CP.gameDrawRequest());
										}}).setNegativeButton("NO",cancelOnClick)
										.create();
						case DG_RESIGN_SEND://网络投降
							return new AlertDialog.Builder(this)
									.setMessage("Are you sure you want to resign?" )
									.setPositiveButton("YES",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {	
											mysoundpool.playbuttonsound();
											if(CP.ispiecewhite){
												ctrl.setWhiteTimeout();
											}else{
												ctrl.setBlackTimeout();
											}
											writeInActivity(CP.gameResign(false));
										}}).setNegativeButton("NO",cancelOnClick)
										.create();
						case DG_RESIGN_RECIEVE:
						case DG_RESIGN_RUN_RECIEVE:
						case DG_DRAW_AGREE:
						case DG_DRAW_DISAGREE:
						case DG_OPPNENT_INFO:
							// the message text is filled in by onPrepareDialog
							return new AlertDialog.Builder(this)
									.setMessage("").setNegativeButton("OK",cancelOnClick)
									.create();
						// Disagree leaves the game screen. Agree only closes the dialog.
						case DG_INVITE_CHANGE://邀请改变
						case DG_ACCEPT_CHANGE:
							return new AlertDialog.Builder(this)
									.setMessage("")
									.setPositiveButton("Agree",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {	
											mysoundpool.playbuttonsound();
										}}).setNegativeButton("Disagree",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {	
												mysoundpool.playbuttonsound();
												finishManual();
											}})
											.create();
						case DG_REJECT:
							return new AlertDialog.Builder(this)
									.setMessage("")
									.setNegativeButton("OK",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {	
											mysoundpool.playbuttonsound();
											finishManual();
										}})
										.create();
						default:
							return null;
		}
	}
	//listview adpter
	class listviewAdapter extends ArrayAdapter<CP.ListElementData>{	
		private Context context; 
		public listviewAdapter(Context context,int resource, List<CP.ListElementData> items){  
			super(context, resource, items);
			this.context = context;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			CP.ListElementData item = CP.listviewList.get(position);
			View rowView = null;		
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(item.who){
				rowView = inflater.inflate(R.layout.lg_left_talk, null);
				((TextView)rowView.findViewById(R.id.lg_left_talk_text)).setText(item.text);
				((TextView)rowView.findViewById(R.id.lg_left_talk_text)).setTextSize(SCscreen.size2);
				((TextView)rowView.findViewById(R.id.lg_left_talk_time)).setText(item.time);
				((TextView)rowView.findViewById(R.id.lg_left_talk_time)).setTextSize(SCscreen.size4);
				((TextView)rowView.findViewById(R.id.lg_left_talk_name)).setText(item.name);
				((TextView)rowView.findViewById(R.id.lg_left_talk_name)).setTextSize(SCscreen.size4);				
			}else{
				rowView = inflater.inflate(R.layout.lg_right_talk, null);
				((TextView)rowView.findViewById(R.id.lg_right_talk_text)).setText(item.text);
				((TextView)rowView.findViewById(R.id.lg_right_talk_text)).setTextSize(SCscreen.size2);
				((TextView)rowView.findViewById(R.id.lg_right_talk_time)).setText(item.time);
				((TextView)rowView.findViewById(R.id.lg_right_talk_time)).setTextSize(SCscreen.size4);
				((TextView)rowView.findViewById(R.id.lg_right_talk_name)).setText(item.name);
				((TextView)rowView.findViewById(R.id.lg_right_talk_name)).setTextSize(SCscreen.size4);							
			}
			return rowView;		
		}
	};

	//////////////////////////////////////////////////////////////////////
	////////////网络
	private static final int RECONN=111;
	/**
	 * Connection events are matched on cmd first. Everything else is routed by the exact "request"
	 * string, and unknown requests are ignored.
	 */
	class handleDataMain implements ConnectCallback{
		@Override
		public void handleread(MsgCmdKeyValue m) {
			String cmd=m.getcmd();
			if(cmd.endsWith("CONNSUCCESSED")){
				enableWriteToNet=true;
				isReconn=true;
				if(tempmsg!=null&&tempmsg.length()>0){
					writeInActivity(tempmsg);
					tempmsg=null;
				}
			}else if(cmd.equals("CONNFAILED")){
				enableWriteToNet=false;
				isReconn=true;
				tempmsg=null;
				if(!isFinishing())
					showDialog(DG_NO_NET);
			}else if(cmd.equals("CONNDOWN")){
				enableWriteToNet=false;
				isReconn=true;
				tempmsg=null;
			}else if(cmd.equals("SHUTDOWN")){
				enableWriteToNet=false;
				isReconn=true;
				tempmsg=null;
			}else if(m.getStrValue("request").startsWith("idle")){
				handleNetIdleResponse(m);
			}else if(m.getStrValue("request").equals("gennewgame")){
				handleNewGameResponse(m);
			}else if(m.getStrValue("request").equals("move")){
				handleNetMoveResponse(m);
			}else if(m.getStrValue("request").equals("chat")){
				handleNetChatResponse(m);
			}else if(m.getStrValue("request").equals("drawrequset")){
				handleNetDrawResponse(m);
			}else if(m.getStrValue("request").equals("resign")){
				handleNetResignResponse(m);
			}else if(m.getStrValue("request").equals("drawresponse")){
				handleNetDrawAgreeResponse(m);
			}else if(m.getStrValue("request").equals("returnfree")){
				handleNetReturnFreeResponse(m);
			}else if(m.getStrValue("request").equals("invite")){
				handleNetInvite(m);
			}else if(m.getStrValue("request").equals("reject")){
				handleNetReject(m);
			}
		}
	}
	/**
	 * Static, so it is not tied to one instance of the activity. On RECONN it blocks further
	 * reconnect requests, opens a new socket and stores the message to send once CONNSUCCESSED
	 * arrives.
	 */
	private static Handler reconn=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case RECONN:
				isReconn=false;
				Connect.createSocket();
				tempmsg=(String)msg.obj;
				break;
			}
		}
	};
	handleDataMain handleread=new handleDataMain();
	/**
	 * Example while disconnected: the first write queues its text and starts a reconnect. A second
	 * write before the connection is up finds isReconn false and is not queued. An empty string is
	 * never written, and on connect a queued empty string is not sent either.
	 */
	private void writeInActivity(String string){
		if(enableWriteToNet){
			if(string.length()>0){
				Connect.writeToNetwork(string);
			}
		}else{
			Message msg = new Message();
			msg.what=RECONN;
			msg.obj=string;
			if(isReconn){
				reconn.sendMessage(msg);
			}			
		}
	}
//////////////////////////////////////////////////////////////////////////////////////
	private void handleNetIdleResponse(MsgCmdKeyValue m){
		if(!m.getStrValue("state").equals("chessing")){
			boolean is_white=true;
			if(m.getStrValue("chess").equals("white")){
				is_white=true;
				CP.ischessboardclick=true;
				initClockHandler();
				if(!CP.istimeloop){
					startClock();
				}
				loadChessGame(is_white);
			}else if(m.getStrValue("chess").equals("black")){
				is_white=false;
				CP.ischessboardclick=false;
				initClockHandler();
				if(!CP.istimeloop){
					startClock();
				}
				loadChessGame(is_white);
			}
			if(m.getStrValue("ophands").equals("up")){
				setOpState(CP.S_OPSTATE_GREENHAND);
			}else if(m.getStrValue("ophands").equals("down")){
				setOpState(CP.S_OPSTATE_GREEN);
			}else if(m.getStrValue("ophands").equals("leave")){
				setOpState(CP.S_OPSTATE_WHITE);
			}else if(m.getStrValue("ophands").equals("nothing")){
			}
		}else{
			// A reported "chessing" state only turns the opponent indicator green.
			setOpState(CP.S_OPSTATE_GREEN);//reconn
		}
	}
	/**
	 * Saves the new opponent's id, name and scores. A player who was waiting on an invitation now
	 * waits to raise a hand.
	 */
	private void handleNewGameResponse(MsgCmdKeyValue m){
		if(CP.state.equals("waitaccept")){
			CP.state="waithand";
		}		
		CP.opid=m.getStrValue("opid");
		CP.setopName(m.getStrValue("opusername"));
		CP.setopScore(m.getStrValue("opwinscore"), m.getStrValue("opdrawscore"),  m.getStrValue("oplostscore"));
		setOpState(CP.S_OPSTATE_GREEN);
	}
	/**
	 * Applies the opponent's UCI move and then unlocks the board for this player's reply.
	 */
	private void handleNetMoveResponse(MsgCmdKeyValue m){	
		ctrl.makeMove(TextIO.UCIstringToMove(m.getStrValue("move")), false);
		chessboardEnableClick();
	}
	private void handleNetChatResponse(MsgCmdKeyValue m){
		String str=new String(m.getStrValue("textt"));
		// The two markers are turned back into ';' and '=', so "a]]]G[[[b>>>L<<<c" becomes
		// "a;b=c". The unread count goes up, and setLayout refreshes the badge.
		str=str.replaceAll("\\]\\]\\]G\\[\\[\\[",";");
		str=str.replaceAll(">>>L<<<", "=");
		CP.listviewList.add(new CP.ListElementData(true, str));
		CP.countChat++;
		setLayout(CP.istLayout);
		showListView();
	}
	private void handleNetDrawResponse(MsgCmdKeyValue m){
		showDialog(DG_DRAW_ISAGREE);
	}
	/**
	 * Only "YES" and "NO" are acted on. Any other value does nothing.
	 */
	private void handleNetDrawAgreeResponse(MsgCmdKeyValue m){
		if(m.getStrValue("agree").equals("YES")){
			ctrl.setdraw();
			showDialog(DG_DRAW_AGREE);
		}else if(m.getStrValue("agree").equals("NO")){
			showDialog(DG_DRAW_DISAGREE);
		}		
	}
	/**
	 * The opponent's colour is marked as timed out. isrun="yes" chooses the "left the game"
	 * message over the plain resignation.
	 */
	private void handleNetResignResponse(MsgCmdKeyValue m){
		if(ctrl!=null){
			if(CP.ispiecewhite){
				ctrl.setBlackTimeout();
			}else{
				ctrl.setWhiteTimeout();
			}
		}
		if(m.getStrValue("isrun").equals("yes")){
			showDialog(DG_RESIGN_RUN_RECIEVE);
		}else{
			showDialog(DG_RESIGN_RECIEVE);
		}	
	}
	private void handleNetReturnFreeResponse(MsgCmdKeyValue m){
		String oppid=m.getcmd();
		if(oppid.equals(CP.opid)){
		}	
	}
	/**
	 * Every invitation that arrives on this screen is rejected, replying with the cmd value.
	 */
	private void handleNetInvite(MsgCmdKeyValue m){//拒绝接受此人邀请
		writeInActivity(CP.reject(m.getcmd()));
	}
	private String rejectName="Opponent";
	/**
	 * Only handled outside a game, and only if the name matches the current opponent or no
	 * opponent name is known.
	 */
	private void handleNetReject(MsgCmdKeyValue m){//拒绝信息
		if(!CP.state.equals("chessing")){
			if(m.getStrValue("username").contains(CP.getopName())||CP.getopName().equals("KEYNOVALUE")||CP.getopName().length()==0){
				rejectName=m.getStrValue("username");
				showDialog(DG_REJECT);
			}
		}
	}
	///////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if(mFullScreenSmallView != null && mFullScreenSmallView.isShowing()){	
			if(mFullScreenSmallView != null && mFullScreenSmallView.getParent() != null) {
				mFullScreenSmallView.setVisibility(View.GONE); 
				((ViewManager)mFullScreenSmallView.getParent()).removeView(mFullScreenSmallView);	

				if(Resources.fullScreenCloseListener != null)
					Resources.fullScreenCloseListener.onFullSCreenClosed();		
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	/////////////////////////////////////////////////////////////////////////////////	
	//loading layout
	private String getclock(int n){
		String str="0"+n/60+":";
		int t=n%60;
		if(t<10){
			str+="0";
		}
		str+=t;
		return str;
	}
	/**
	 * All banners are hidden first so that only one shows. 110 is start, 111 my turn, 112
	 * opponent's turn, 113 won, 114 draw, 115 lost and 116 waiting for the opponent.
	 */
	private void setChessState(int n){
		clicklist.get("syourmove").setVisibility(View.GONE);
		clicklist.get("stheirmove").setVisibility(View.GONE);
		clicklist.get("syouwin").setVisibility(View.GONE);
		clicklist.get("syoulost").setVisibility(View.GONE);
		clicklist.get("sdraw").setVisibility(View.GONE);
		clicklist.get("myhand").setVisibility(View.GONE);
		switch (n) {
		case CP.S_CHESSSTATE_YOURMOVE://me
			CP.turn=1;
			clicklist.get("syourmove").setVisibility(View.VISIBLE);
			((TextView) clicklist.get("mytext")).setText("Your Turn");
			break;
		case CP.S_CHESSSTATE_THEIRMOVE://other
			CP.turn=-1;
			clicklist.get("stheirmove").setVisibility(View.VISIBLE);
			((TextView) clicklist.get("mytext")).setText("Opponent's Turn");
			break;
		case CP.S_CHESSSTATE_YOUWIN://我赢
			clicklist.get("syouwin").setVisibility(View.VISIBLE);
			((TextView) clicklist.get("mytext")).setText("Tap start to get ready");
			break;
		case CP.S_CHESSSTATE_YOUDRAW://求和 
			clicklist.get("sdraw").setVisibility(View.VISIBLE);
			((TextView) clicklist.get("mytext")).setText("Tap start to get ready");
			break;
		case CP.S_CHESSSTATE_YOULOSS://对方赢
			clicklist.get("syoulost").setVisibility(View.VISIBLE);
			((TextView) clicklist.get("mytext")).setText("Tap start to get ready");
			break;
		case CP.S_CHESSSTATE_WAITING:
			((TextView) clicklist.get("mytext")).setText("Wait for opponent");
			clicklist.get("myhand").setVisibility(View.VISIBLE);	
			break;
		default:
			((TextView) clicklist.get("mytext")).setText("Tap start to get ready");
			break;
		}

	}
	/**
	 * The default case shows the start and change buttons and re-arms handsupbug so the next
	 * handsup tap is accepted. The other cases show the in-game buttons, with back and forward
	 * shown to match undo and redo.
	 */
	private void setHandsupChess(int n){
		switch (n) {
		case CP.S_HANDSUPCHESS_BACK:
			clicklist.get("handsup").setVisibility(View.GONE);
			clicklist.get("change").setVisibility(View.GONE);
			clicklist.get("style").setVisibility(View.VISIBLE);
			clicklist.get("end").setVisibility(View.VISIBLE);
			clicklist.get("back").setVisibility(View.VISIBLE);
			clicklist.get("forehead").setVisibility(View.GONE);
			break;
		case CP.S_HANDSUPCHESS_FOREHEAD:
			clicklist.get("handsup").setVisibility(View.GONE);
			clicklist.get("change").setVisibility(View.GONE);
			clicklist.get("style").setVisibility(View.VISIBLE);
			clicklist.get("end").setVisibility(View.VISIBLE);
			clicklist.get("back").setVisibility(View.GONE);
			clicklist.get("forehead").setVisibility(View.VISIBLE);
			break;
		case CP.S_HANDSUPCHESS_BANDF:
			clicklist.get("handsup").setVisibility(View.GONE);
			clicklist.get("change").setVisibility(View.GONE);
			clicklist.get("style").setVisibility(View.VISIBLE);
			clicklist.get("end").setVisibility(View.VISIBLE);
			clicklist.get("back").setVisibility(View.VISIBLE);
			clicklist.get("forehead").setVisibility(View.VISIBLE);
			break;
		case CP.S_HANDSUPCHESS_END:
			clicklist.get("handsup").setVisibility(View.GONE);
			clicklist.get("change").setVisibility(View.GONE);
			clicklist.get("style").setVisibility(View.VISIBLE);
			clicklist.get("end").setVisibility(View.VISIBLE);
			clicklist.get("back").setVisibility(View.GONE);
			clicklist.get("forehead").setVisibility(View.GONE);
			break;
		default://开始
			CP.handsupbug=true;
			clicklist.get("handsup").setVisibility(View.VISIBLE);
			clicklist.get("change").setVisibility(View.VISIBLE);
			clicklist.get("style").setVisibility(View.GONE);
			clicklist.get("end").setVisibility(View.GONE);
			clicklist.get("back").setVisibility(View.GONE);
			clicklist.get("forehead").setVisibility(View.GONE);
			break;
		}
	}
	/**
	 * WHITE and any unknown value clear the name and show the empty-seat background. GREEN shows
	 * the opponent's name, and GREENHAND also shows the raised hand.
	 */
	private void setOpState(int n){
		switch (n) {
		case CP.S_OPSTATE_WHITE://对手离开了
		default:
			((TextView) clicklist.get("yourname")).setText("");
			clicklist.get("yourhand").setVisibility(View.GONE);
			clicklist.get("yourhandbggreen").setVisibility(View.GONE);
			clicklist.get("yourhandbgwhite").setVisibility(View.VISIBLE);
			break;
		case CP.S_OPSTATE_GREEN:
			((TextView) clicklist.get("yourname")).setText(CP.getopName());
			clicklist.get("yourhand").setVisibility(View.GONE);
			clicklist.get("yourhandbggreen").setVisibility(View.VISIBLE);
			clicklist.get("yourhandbgwhite").setVisibility(View.GONE);
			break;
		case CP.S_OPSTATE_GREENHAND:
			((TextView) clicklist.get("yourname")).setText(CP.getopName());
			clicklist.get("yourhand").setVisibility(View.VISIBLE);
			clicklist.get("yourhandbggreen").setVisibility(View.VISIBLE);
			clicklist.get("yourhandbgwhite").setVisibility(View.GONE);
			break;
		}
	}
	/**
	 * The chessboard icon appears only in the chat layout. Elsewhere the chat icon appears, with
	 * the unread badge only when countChat is above zero.
	 */
	private void setChatIcon(int n){

		if(n==CP.S_CHATICON_CHESSBOARD){//聊天编辑页面
			clicklist.get("chat").setVisibility(View.GONE);
			clicklist.get("talknum").setVisibility(View.GONE);
			clicklist.get("talknumbg").setVisibility(View.GONE);
			clicklist.get("chessboard").setVisibility(View.VISIBLE);
		}else{
			clicklist.get("chat").setVisibility(View.VISIBLE);
			clicklist.get("chessboard").setVisibility(View.GONE);
			if(CP.countChat>0){
				clicklist.get("talknum").setVisibility(View.VISIBLE);
				clicklist.get("talknumbg").setVisibility(View.VISIBLE);
				((TextView)clicklist.get("talknum")).setText(""+CP.countChat);
			}else{
				clicklist.get("talknum").setVisibility(View.GONE);
				clicklist.get("talknumbg").setVisibility(View.GONE);
			}
		}		
	}
	private void setChessTime() {
		if(CP.mytime<0||CP.yourtime<0||CP.mytime>CP.TIME||CP.yourtime>CP.TIME){
			clicklist.get("yourclock").setVisibility(View.GONE);
			clicklist.get("myclock").setVisibility(View.GONE);
			((TextView) clicklist.get("yourtime")).setText("");
			((TextView) clicklist.get("mytime")).setText("");
		}else{
			clicklist.get("yourclock").setVisibility(View.VISIBLE);
			clicklist.get("myclock").setVisibility(View.VISIBLE);
			((TextView) clicklist.get("yourtime")).setText(getclock(CP.yourtime));
			((TextView) clicklist.get("mytime")).setText(getclock(CP.mytime));
		}
	}
	/**
	 * Saves the layout in CP.istLayout, which the back key and a rebuild read. RESIGN keeps the
	 * board visible under the resign overlay.
	 */
	private void setLayout(int n){
		CP.istLayout=n;
		switch (n) {
		case CP.S_LAYOUT_CHESS:
			layoutChess.setVisibility(View.VISIBLE);
			layoutChat.setVisibility(View.GONE);
			layoutResign.setVisibility(View.GONE);
			setChatIcon(CP.S_CHATICON_CHAT);
			break;
		case CP.S_LAYOUT_CHAT:
			layoutChess.setVisibility(View.GONE);
			layoutChat.setVisibility(View.VISIBLE);
			layoutResign.setVisibility(View.GONE);
			setChatIcon(CP.S_CHATICON_CHESSBOARD);
			break;
		case CP.S_LAYOUT_RESIGN:
			layoutChess.setVisibility(View.VISIBLE);
			layoutChat.setVisibility(View.GONE);
			layoutResign.setVisibility(View.VISIBLE);
			setChatIcon(CP.S_CHATICON_CHAT);
			break;
		default:
			layoutChess.setVisibility(View.VISIBLE);
			layoutChat.setVisibility(View.GONE);
			layoutResign.setVisibility(View.GONE);
			setChatIcon(CP.S_CHATICON_CHAT);
			break;
		}
	}
	/**
	 * Builds the whole view tree and fills clicklist. The board and the click handlers are added
	 * last because they need layoutChess and the keyed views.
	 */
	private void loadAllLayout(){
		setContentView(R.layout.activity_chessgamerealtime); 
		mainlayout=(RelativeLayout)findViewById(R.id.mainlayout);
		layoutChess=(RelativeLayout)findViewById(R.id.layout1);
		layoutChat=(RelativeLayout)findViewById(R.id.layout2);
		layoutResign=(RelativeLayout)findViewById(R.id.layout3);
		ArrayList<ViewElement> list0=loadviewrelativemain();
		ArrayList<ViewElement> list1=loadviewrelative1();
		ArrayList<ViewElement> list2=loadviewrelative2();
		ArrayList<ViewElement> list3=loadviewrelative3();
		clicklist=new HashMap<String,View>();
		ShowView.showView(lgApp.context, mainlayout, list0, clicklist);
		ShowView.showView(lgApp.context, layoutChess, list1, clicklist);
		mListView=ShowView.showView(lgApp.context, layoutChat, list2, clicklist);
		ShowView.showView(lgApp.context, layoutResign, list3, clicklist);
		loadChessBoard();
		setclick();
	}
	///////////////////////////////////////
	private ArrayList<ViewElement> loadviewrelativemain(){
		ArrayList<ViewElement> list=new ArrayList<ViewElement>();		
		list.add(new ImageViewElement(1, R.drawable.s5_ttl_bg, 0, 0, 480, 78));//背景		
		list.add(new ImageViewElement(1, R.drawable.s6_home_xml, 10, 18, 55, 42,true,"home"));
		list.add(new ImageViewElement(1, R.drawable.s6_chat_xml, 415, 18, 55, 42,true,"chat"));	
		list.add(new ImageViewElement(1, R.drawable.s6_chessboard_xml, 415, 18, 55, 42,true,"chessboard"));	
		list.add(new ImageViewElement(1, R.drawable.s6_talk, 440,10, 36, 35,false,"talknumbg"));//聊天提示数量
		list.add(new TextViewElement(20, "", Color.RED, SCscreen.size4, 440, 10, 36, 28,false,"talknum"));//聊天数量	
		list.add(new ImageViewElement(1, R.drawable.s6_syourmove, 63, 12, 354, 42,true,"syourmove"));//你的回合	
		list.add(new ImageViewElement(1, R.drawable.s6_stheirmove, 63, 12, 354, 42,true,"stheirmove"));//对方的回合	
		list.add(new ImageViewElement(1, R.drawable.s6_syouwin, 63, 12, 354, 42,true,"syouwin"));//你赢了
		list.add(new ImageViewElement(1, R.drawable.s6_syoulost, 63, 12, 354, 42,true,"syoulost"));//你输了
		list.add(new ImageViewElement(1, R.drawable.s6_sdraw, 63, 12, 354, 42,true,"sdraw"));//你和对方求和了
		return list;
	}
	private ArrayList<ViewElement> loadviewrelative1(){
		ArrayList<ViewElement> list=new ArrayList<ViewElement>();	
		list.add(new ImageViewElement(1, R.drawable.s6_handbgme, 10, 83, 50, 50,false,"yourhandbgwhite"));
		list.add(new ImageViewElement(1, R.drawable.s6_handbgyou, 10, 83, 50, 50,false,"yourhandbggreen"));
		list.add(new ImageViewElement(1, R.drawable.s6_hand, 38, 102, 22, 32,false,"yourhand"));
		list.add(new TextViewElement(2, "", Color.rgb(65, 18, 3), SCscreen.size2, 70, 83, 270, 50,true,"yourname"));
		list.add(new ImageViewElement(1, R.drawable.s6_clock, 340, 83, 50, 50,false,"yourclock"));
		list.add(new TextViewElement(20, "", Color.WHITE, SCscreen.size3, 390, 83, 80, 50,false,"yourtime"));
		list.add(new ImageViewElement(1, R.drawable.s3_chessboard, 0, 138, 480, 514,true,"chessboardgame"));
		list.add(new ImageViewElement(1, R.drawable.s6_clock, 10, 652, 50, 50,false,"myclock"));
		list.add(new TextViewElement(20, "", Color.WHITE, SCscreen.size2, 60, 652, 80, 50,false,"mytime"));	
		list.add(new TextViewElement(20, "", Color.WHITE, SCscreen.size4, 140, 652, 200, 50,false,"mytext"));	
		list.add(new TextViewElement(2, "me", Color.rgb(65, 18, 3), SCscreen.size2, 370, 652, 50, 50,true,"myname"));
		list.add(new ImageViewElement(1, R.drawable.s6_handbgyou, 420, 652, 50, 50));
		list.add(new ImageViewElement(1, R.drawable.s6_hand, 448, 671, 22, 32,false,"myhand"));
		list.add(new ImageViewElement(1, R.drawable.s6_back, 30, 720, 92, 63,true,"back"));	
		list.add(new ImageViewElement(1, R.drawable.s6_end, 149, 720, 87, 63,true,"end"));	
		list.add(new ImageViewElement(1, R.drawable.s3_btstyle_xml, 263, 720, 70, 63,true,"style"));	
		list.add(new ImageViewElement(1, R.drawable.s6_forehead, 360, 720, 92, 63,true,"forehead"));	
		list.add(new ImageViewElement(1, R.drawable.s6_change_xml, 50, 710, 182, 75,true,"change"));	
		list.add(new ImageViewElement(1, R.drawable.s6_handsup_xml, 248, 710, 182, 75,true,"handsup"));	
		return list;
	}
	private ArrayList<ViewElement> loadviewrelative2(){
		ArrayList<ViewElement> list=new ArrayList<ViewElement>();	
		list.add(new ListViewElement(4, R.drawable.s5_list, 13, 90, 454, 620));
		list.add(new EditTextElement(3, R.drawable.s5_input, "", Color.WHITE, SCscreen.size2, 13, 720, 
				340, 61,true,"sendtext"));
		list.add(new ImageViewElement(1, R.drawable.s6_send_xml, 360, 720, 110, 61,true,"send"));	
		return list;
	}
	private ArrayList<ViewElement> loadviewrelative3(){
		ArrayList<ViewElement> list=new ArrayList<ViewElement>();	
		list.add(new ImageViewElement(1, R.drawable.s5_shader, 0, 0, 480, 800,true,"shader"));//背景	
		list.add(new ImageViewElement(1, R.drawable.s5_shader, 0, 500, 480, 300));//背景	
		list.add(new ImageViewElement(1, R.drawable.s6_endhide_xml, 104, 530, 272, 66,true,"resign"));
		list.add(new ImageViewElement(1, R.drawable.s6_ehresign, 182, 552, 116, 22));
		list.add(new ImageViewElement(1, R.drawable.s6_endhide_xml, 104, 620, 272, 66,true,"offerdraw"));
		list.add(new ImageViewElement(1, R.drawable.s6_ehofferdraw, 140, 642, 201, 22));
		list.add(new ImageViewElement(1, R.drawable.s6_endhide_xml, 104, 710, 272, 66,true,"cancel"));
		list.add(new ImageViewElement(1, R.drawable.s6_ehcancel, 180, 732, 122, 22));
		return list;
	}
	/**
	 * Piece textures are loaded only once. The board is sized and placed with SCscreen's scale
	 * factors and is not clickable.
	 */
	private void loadChessBoard(){
		if(!Textures.isInitialed())
			Textures.loadPieces(lgApp.context);
		cb = new ChessBoard(lgApp.context);
		RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams((int)(480*SCscreen.scaleX),
				(int)(528*SCscreen.scaleY));
		param.setMargins(0, (int)(100*SCscreen.scaleY), 0, 0);
		cb.setLayoutParams(param);
		layoutChess.addView(cb);
		cb.setFocusable(false);
		cb.requestFocus();
		cb.setClickable(false);
		cb.initPieces();	
	}
	void listviewClear(){
		CP.listviewList.clear();
	}
	/**
	 * Puts a new adapter on CP.listviewList each time. Stacking from the bottom keeps the newest
	 * messages in view.
	 */
	void showListView(){		
		mListView.setAdapter(new listviewAdapter(this, R.layout.activity_chessgamerealtime, CP.listviewList));
		mListView.setStackFromBottom(true);
	}
	//////////////////////////////////////////////////////
	private void setclick(){
		clicklist.get("home").setOnClickListener(new OnClickListener(){public void onClick(View v) {	
			mysoundpool.playbuttonsound();
			if(CP.state.equals("chessing")){
				showDialog(DG_KEY_BACK);
			}else{
				finishManual();
			}
		}});
		clicklist.get("chat").setOnClickListener(new OnClickListener(){public void onClick(View v) {	
			mysoundpool.playbuttonsound();
			CP.countChat=0;
			setLayout(CP.S_LAYOUT_CHAT);
		}});
		clicklist.get("chessboard").setOnClickListener(new OnClickListener(){public void onClick(View v) {	
			mysoundpool.playbuttonsound();
			CP.countChat=0;
			setLayout(CP.S_LAYOUT_CHESS);
		}});
		// Board input is turned off while stepping back through history. The forehead handler
		// turns it back on once no redo is left.
		clicklist.get("back").setOnClickListener(new OnClickListener(){public void onClick(View v) {	
			mysoundpool.playbuttonsound();
			cb.resetHints();
			if(ctrl.isredoMove()||ctrl.isundoMove()){
				chessboardDisableClick();
			}
			ctrl.undoMove();
		}});	
		clicklist.get("forehead").setOnClickListener(new OnClickListener(){public void onClick(View v) {	
			mysoundpool.playbuttonsound();
			cb.resetHints();
			ctrl.redoMove();//redo
			if(!ctrl.isredoMove()){
				chessboardEnableClick();
			}
		}});	
		clicklist.get("style").setOnClickListener(new OnClickListener(){public void onClick(View v) {	
			mysoundpool.playbuttonsound();
			SCsetting.changeOptionisoldpiece();	
			cb.setFlipped();
		}});	
		clicklist.get("handsup").setOnClickListener(new OnClickListener(){public void onClick(View v) {	
			// handsupbug makes this a single tap: it is cleared here and only re-armed when
			// setHandsupChess shows the start buttons again.
			if(CP.handsupbug){
				CP.handsupbug=false;
				mysoundpool.playbuttonsound();
				clearScreenChess();
				setChessState(CP.S_CHESSSTATE_WAITING);
				CP.state="handsup";
				writeInActivity(CP.handsup());
			}		
		}});	
		clicklist.get("change").setOnClickListener(new OnClickListener(){public void onClick(View v) {	
			mysoundpool.playbuttonsound();
			finishManual();
		}});	
		clicklist.get("end").setOnClickListener(new OnClickListener(){public void onClick(View v) {	
			mysoundpool.playbuttonsound();
			setLayout(CP.S_LAYOUT_RESIGN);
		}});	
		clicklist.get("resign").setOnClickListener(new OnClickListener(){public void onClick(View v) {	
			mysoundpool.playbuttonsound();
			setLayout(CP.S_LAYOUT_CHESS);
			showDialog(DG_RESIGN_SEND);
		}});	
		clicklist.get("offerdraw").setOnClickListener(new OnClickListener(){public void onClick(View v) {	
			mysoundpool.playbuttonsound();
			setLayout(CP.S_LAYOUT_CHESS);
			showDialog(DG_DRAW_SEND);
		}});	
		clicklist.get("cancel").setOnClickListener(new OnClickListener(){public void onClick(View v) {	
			mysoundpool.playbuttonsound();
			setLayout(CP.S_LAYOUT_CHESS);
		}});
		clicklist.get("send").setOnClickListener(new OnClickListener(){public void onClick(View v) {	
			mysoundpool.playbuttonsound();
			// A non-empty message is sent and added as a sent row (who=false), and the input box
			// is cleared. The keyboard is hidden in either case.
			String str=((EditText)clicklist.get("sendtext")).getText().toString();
			if(str.length()>0){
				writeInActivity(CP.chat(str));
				CP.listviewList.add(new CP.ListElementData(false, str));
				((EditText)clicklist.get("sendtext")).setText("");
				showListView();
			}
			InputMethodManager imm= (InputMethodManager)getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}});	
		clicklist.get("yourhandbggreen").setOnClickListener(new OnClickListener(){public void onClick(View v) {	
			mysoundpool.playbuttonsound();
			showDialog(DG_OPPNENT_INFO);
		}});	

		// Only ACTION_DOWN triggers a move. Returning false leaves the event to the view's other
		// handlers.
		clicklist.get("chessboardgame").setOnTouchListener(new OnTouchListener(){ 			
			public boolean onTouch(View v, MotionEvent event) {
				if(!CP.ischessboardclick ){
					return false;
				}	
				if (event.getAction() == MotionEvent.ACTION_DOWN) { // 按下
					event.offsetLocation(0, 0);
					handleClick(event);
				}
				return false;
			}});
	}
	/**
	 * 显示FullScreen的部分
	 */
	public void showFullScreenSmall() {
		try{
			mGame = Resources.fullScreenGame;
			if(mFullScreenSmallView == null && mGame != null) {
				mFullScreenSmallView = new FullScreenLayoutSmall(this, mGame, Resources.fullScreenImage_small);
			}
			if(sdk_version>8){
				if(Platform.ShowFullScreenTimes>=2&&interstitial.isLoaded()){
					if(interstitial.isLoaded()) {
						interstitial.show();
					}
				}else{
					Platform.ShowFullScreenTimes++;
					if(mFullScreenSmallView != null && Resources.fullScreenImage_small != null && !mFullScreenSmallView.isShowing()) {
						mFullScreenSmallView.prepare(82,85,false).show();      	
					}
				}	
			}else{
				if(mFullScreenSmallView != null && Resources.fullScreenImage_small != null && !mFullScreenSmallView.isShowing()) {
					mFullScreenSmallView.prepare(82,85,false).show();      	
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}		
	}
	//获得SDK版本
	private void get_sdk(){
		// Reads Build.VERSION.SDK_INT by reflection. If that fails, sdk_version keeps its default
		// of 3.
		try{     
			sdk_version =  (Integer) Build.VERSION.class.getField("SDK_INT").get(null);
		}catch (Exception e) {
		}	
	}
}
