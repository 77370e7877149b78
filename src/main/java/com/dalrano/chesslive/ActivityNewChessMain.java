/*
 * Runs the chess main menu as one activity. It shows a loading image, then builds the main,
 * one-player, two-player, options and statistics screens as stacked RelativeLayouts and switches
 * between them by visibility. Each screen is declared as a list of ViewElement descriptions that
 * ShowView turns into views, and the shared clicklist map is where every setter and click handler
 * later finds a view by name. A Handler orders startup: it builds the screens and applies stored
 * settings first, then reveals the menu. Choices made on screen are written to SCsetting, and a
 * leaderboard button submits SCsetting.highscore on a background AsyncTask.
 */
package com.dalrano.chesslive;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.doodlemobile.gamecenter.GameCenterActivity;
import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.api.APICode;
import com.doodlemobile.gamecenter.api.SubmitScore;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.doodlemobile.gamecenter.model.GameCenterPrefences;
import com.doodlemobile.gamecenter.net.Client;
import com.dalrano.Connect.Connect;
import com.dalrano.viewelement.EditTextElement;
import com.dalrano.viewelement.ImageViewElement;
import com.dalrano.viewelement.SCscreen;
import com.dalrano.viewelement.SCsetting;
import com.dalrano.viewelement.ShowView;
import com.dalrano.viewelement.TextViewElement;
import com.dalrano.viewelement.ViewElement;

import java.util.ArrayList;
import java.util.HashMap;

//主界面
public class ActivityNewChessMain  extends DoodleGame {
	/**
	 * One layout per screen, all children of the activity layout; layoutSetVisibility keeps
	 * exactly one of them visible at a time.
	 */
	private RelativeLayout layoutLoading,layoutMain,layoutOnePlayer,layoutTwoPlayer,layoutOptions,layoutStatistics;
	/**
	 * Shared by all six screens, so every element name must be unique across them, which is why
	 * the one-player and two-player piece keys differ (onepw against twopw1). Setters and
	 * listeners fetch views here by string keys, some built at run time.
	 */
	private HashMap<String, View> clicklist;
	/**
	 * The element lists each screen was built from, filled by the matching loadView method just
	 * before ShowView renders it.
	 */
	private ArrayList<ViewElement> viewlistLoading,viewlistMain,viewlistOnePlayer,viewlistTwoPlayer,viewlistOptions,viewlistStatistics;
	
	/**
	 * Sequences startup on the main thread. Message 333 builds every screen and then applies
	 * stored settings, and it must come first because readsetting and setclick look up views that
	 * only exist after the screens are built. Message 222 (first launch) or 223 then reveals the
	 * main menu.
	 */
	private Handler mhandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 222 also tells Platform this is a first start; 223 only switches the screen.
			if(msg.what==222){showMain(true);}
			if(msg.what==223){showMain(false);}
			if(msg.what==333){
				loadMainResource();
				readsetting();
			}
		}
	};
	
	/**
	 * Switches to the main menu; any value outside 0 to 4, here 10, selects it in
	 * layoutSetVisibility.
	 */
	private void showMain(boolean isfirst){
		layoutSetVisibility(10);
		if (isfirst) {
			Platform.getHandler(this).sendEmptyMessage(Platform.MSG_FIRST_START);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before any element is built, since the element constructors read SCscreen sizes
		// such as size1 to size3.
		SCscreen.init(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC); //设置按键控制
		// Applies the saved sound option to the sound pool before any button sound can play.
		mysoundpool.is(SCsetting.isOptionissound());
		setContentView(R.layout.activity_newchessmain);
		
		layoutLoading=(RelativeLayout) findViewById(R.id.layoutloading);
		layoutMain=(RelativeLayout) findViewById(R.id.layoutmain);
		layoutOnePlayer=(RelativeLayout) findViewById(R.id.layoutoneplayer);
		layoutTwoPlayer=(RelativeLayout) findViewById(R.id.layouttwoplayer);
		layoutOptions=(RelativeLayout) findViewById(R.id.layoutoptions);
		layoutStatistics=(RelativeLayout) findViewById(R.id.layoutstatistics);
		
		// Only the loading screen is built here, so it can appear at once; the other screens are
		// built by message 333.
		clicklist=new HashMap<String, View>();
		viewlistLoading=new ArrayList<ViewElement>();
		loadViewLoading(viewlistLoading);
		ShowView.showView(getBaseContext(), layoutLoading, viewlistLoading, clicklist);
		
		// Sets the loading screen as the only visible one and records it as the current screen for
		// the back key.
		layoutSetVisibility(0);
		// The 100 ms delay lets the loading screen be drawn before the slower build of the
		// remaining screens runs.
		mhandler.sendEmptyMessageDelayed(333,100);
		// On the first creation the loading image stays for 5 s and the flag is cleared, so later
		// creations wait only 200 ms. Leaving the menu with back sets the flag again.
		if (lgApp.isfirst) {
			mhandler.sendEmptyMessageDelayed(222,5000);
			lgApp.isfirst=false;
		} else {
			mhandler.sendEmptyMessageDelayed(223,200);
		}
	}
	
	/**
	 * Builds the five remaining screens into their layouts and then attaches all listeners.
	 * setclick must run last, because it fetches keys from every screen and would find none for a
	 * screen not yet built.
	 */
	void loadMainResource(){
		viewlistMain=new ArrayList<ViewElement>();
		loadViewMain(viewlistMain);
		ShowView.showView(getBaseContext(), layoutMain, viewlistMain, clicklist);
		
		viewlistOnePlayer=new ArrayList<ViewElement>();
		loadViewOnePlayer(viewlistOnePlayer);
		ShowView.showView(getBaseContext(), layoutOnePlayer, viewlistOnePlayer, clicklist);
		
		viewlistTwoPlayer=new ArrayList<ViewElement>();
		loadViewTwoPlayer(viewlistTwoPlayer);
		ShowView.showView(getBaseContext(), layoutTwoPlayer, viewlistTwoPlayer, clicklist);
		
		viewlistOptions=new ArrayList<ViewElement>();
		loadViewOptions(viewlistOptions);
		// Passes the activity rather than the base context for the options screen only; that
		// screen is the one holding the Privacy Policy link text.
		ShowView.showView(this, layoutOptions, viewlistOptions, clicklist);
		
		viewlistStatistics=new ArrayList<ViewElement>();
		loadViewStatistics(viewlistStatistics);
		ShowView.showView(getBaseContext(), layoutStatistics, viewlistStatistics, clicklist);
		
		setclick();
	}
	
	/**
	 * Restores every stored choice through the same setters the buttons use. As a result the
	 * overlay images match SCsetting, and each value is written back unchanged.
	 */
	void readsetting(){
		setonelevel(SCsetting.getOnelevel());
		setonepiece(SCsetting.isOnepieces());
		settwopiece(SCsetting.isTwoplayer1iswhite());
		setoptionsound(SCsetting.isOptionissound());
		setoptionrotate(SCsetting.isOptionisrotato());
		// A disabled initial time is applied as 0, which setoptioninittime treats as off, while
		// the stored minutes are left for the on button to restore.
		if(SCsetting.isOptionisinittime()){setoptioninittime(SCsetting.getOptioninittime());}
		else {setoptioninittime(0);}
	}
	
	private void loadViewLoading(ArrayList<ViewElement> list){
		list.add(new ImageViewElement(1,R.drawable.s1_loading, 136,280,208, 241));   //loading矩形
	}
	
	/**
	 * Main menu: a title image, a background panel and five keyed buttons stacked about 92 px
	 * apart; setclick attaches their listeners by these keys.
	 */
	private void loadViewMain(ArrayList<ViewElement> list){
		list.add(new ImageViewElement(1,R.drawable.s1_word, 8,0, 464,188));    //单词
		list.add(new ImageViewElement(1,R.drawable.s1_bg1,28,190, 423,486));   //主背景大矩形
	    list.add(new ImageViewElement(1,R.drawable.s1_oneplayer_xml,133,230, 289,66,true,"mainoneplayer"));
	    list.add(new ImageViewElement(1,R.drawable.s1_twoplayer_xml,133,322, 289,66,true,"maintwoplayer"));
	    list.add(new ImageViewElement(1,R.drawable.s1_playonline_xml,133,415, 289,66,true,"mainplayonline"));
	    list.add(new ImageViewElement(1,R.drawable.s1_options_xml,133,507, 289,66,true,"mainoptions"));
	    list.add(new ImageViewElement(1,R.drawable.s1_statistics_xml,133,600, 289,66,true,"mainstatistics"));
	}
	
	/**
	 * One-player setup. Each level button "oneN" has an overlay "oneNx" at the same position, and
	 * setonelevel builds those keys from the level number, so levels are limited to 1 to 6. The
	 * piece choice uses the same button and overlay scheme. The name fields are prefilled from
	 * SCsetting.
	 */
	private void loadViewOnePlayer(ArrayList<ViewElement> list){
		list.add(new ImageViewElement(1,R.drawable.s2_title,39,100, 402,77));     //标题text
		list.add(new ImageViewElement(1,R.drawable.s2_optionstitle,0,180, 480,53));   //Options橙色框
		list.add(new ImageViewElement(1,R.drawable.s2_name,20,280, 109,25));             //Name  text
		list.add(new EditTextElement(3,R.drawable.s2_frame_xml,SCsetting.getOnename(),0xff411203,SCscreen.size3,230,260,230,65,true,"onename"));     //edittext 1
		list.add(new ImageViewElement(1,R.drawable.s2_opponent,20,360, 188,25));        //Opponent  text
		list.add(new EditTextElement(3,R.drawable.s2_frame_xml,SCsetting.getOneopponent(),0xff411203,SCscreen.size3,230,340,230,65,true,"oneopponent"));     //edittext 2
		list.add(new ImageViewElement(1,R.drawable.s2_level,20,460, 119,25));            //Level ：text
		list.add(new ImageViewElement(1,R.drawable.s2_n1,230,425, 59,55,true,"one1"));     //n1（按钮）
		list.add(new ImageViewElement(1,R.drawable.s2_n1x,230,425, 59,55,false,"one1x"));     //n1x
		list.add(new ImageViewElement(1,R.drawable.s2_n2,315,425, 59,55,true,"one2"));     //n2（按钮）
		list.add(new ImageViewElement(1,R.drawable.s2_n2x,315,425, 59,55,false,"one2x"));     //n2x
		list.add(new ImageViewElement(1,R.drawable.s2_n3,400,425, 59,55,true,"one3"));     //n3（按钮）
        list.add(new ImageViewElement(1,R.drawable.s2_n3x,400,425, 59,55,false,"one3x"));     //n3x
		list.add(new ImageViewElement(1,R.drawable.s2_n4,230,490, 59,55,true,"one4"));     //n4（按钮）
		list.add(new ImageViewElement(1,R.drawable.s2_n4x,230,490, 59,55,false,"one4x"));     //n4x
		list.add(new ImageViewElement(1,R.drawable.s2_n5,315,490, 59,55,true,"one5"));     //n5（按钮）
        list.add(new ImageViewElement(1,R.drawable.s2_n5x,315,490, 59,55,false,"one5x"));     //n5x
        list.add(new ImageViewElement(1,R.drawable.s2_n6,400,490, 59,55,true,"one6"));     //n6（按钮）
        list.add(new ImageViewElement(1,R.drawable.s2_n6x,400,490, 59,55,false,"one6x"));     //n6x
		list.add(new ImageViewElement(1,R.drawable.s2_pieces,20,590, 126,25));           //Pieces：text
		list.add(new ImageViewElement(1,R.drawable.s2_choose1,230,560, 97,86,true,"onepw"));     //棋子（按钮）
		list.add(new ImageViewElement(1,R.drawable.s2_choose1x,230,560, 97,86,false,"onepwx"));     //棋子（按钮）
		list.add(new ImageViewElement(1,R.drawable.s2_choose2,363,560, 97,86,true,"onepb"));     //棋子（按钮）
		list.add(new ImageViewElement(1,R.drawable.s2_choose2x,363,560, 97,86,false,"onepbx"));     //棋子（按钮）
		list.add(new ImageViewElement(1,R.drawable.s2_backbutton_xml,10,720, 179,59,true,"oneback"));     //返回 按钮
		list.add(new ImageViewElement(1,R.drawable.s2_startbutton_xml,290,720, 179,59,true,"onestart"));   //开始 按钮
	}
	
	/**
	 * Two-player setup: a name field and a white/black pair of piece buttons for each player, with
	 * overlays suffixed x that settwopiece shows to mark who plays which colour.
	 */
	private void loadViewTwoPlayer(ArrayList<ViewElement> list){
		list.add(new ImageViewElement(1,R.drawable.s2_title,39,100, 402,77));       //标题text
		list.add(new ImageViewElement(1,R.drawable.s2_optionstitle,0,180, 480,53));   //Options橙色框
		list.add(new ImageViewElement(1,R.drawable.s2_player1,20,280, 159,25));           //Player 1text
		list.add(new EditTextElement(3,R.drawable.s2_frame_xml,SCsetting.getTwoplayer1(),0xff411203,SCscreen.size3,230,260,230,65,true,"twoplay1"));     //edittext 1
		list.add(new ImageViewElement(1,R.drawable.s2_pieces,20,370, 126,25));              //Pieces：text
		list.add(new ImageViewElement(1,R.drawable.s2_choose1,230,340, 97,86,true,"twopw1"));     //棋子（按钮）
		list.add(new ImageViewElement(1,R.drawable.s2_choose1x,230,340, 97,86,false,"twopw1x"));     //棋子（按钮）
		list.add(new ImageViewElement(1,R.drawable.s2_choose2,363,340, 97,86,true,"twopb1"));     //棋子（按钮）
		list.add(new ImageViewElement(1,R.drawable.s2_choose2x,363,340, 97,86,false,"twopb1x"));     //棋子（按钮）
		list.add(new ImageViewElement(1,R.drawable.s2_player2,20,460, 159,25));           //Player 2：text
		list.add(new EditTextElement(3,R.drawable.s2_frame_xml,SCsetting.getTwoplayer2(),0xff411203,SCscreen.size3,230,440,230,65,true,"twoplay2"));     //edittext 2
		list.add(new ImageViewElement(1,R.drawable.s2_pieces,20,550, 126,25));              //Pieces：text
		list.add(new ImageViewElement(1,R.drawable.s2_choose1,230,520, 97,86,true,"twopw2"));     //棋子（按钮）
		list.add(new ImageViewElement(1,R.drawable.s2_choose1x,230,520, 97,86,false,"twopw2x"));     //棋子（按钮）
		list.add(new ImageViewElement(1,R.drawable.s2_choose2,363,520, 97,86,true,"twopb2"));     //棋子（按钮）
		list.add(new ImageViewElement(1,R.drawable.s2_choose2x,363,520, 97,86,false,"twopb2x"));     //棋子（按钮）
		list.add(new ImageViewElement(1,R.drawable.s2_backbutton_xml,10,720, 179,59,true,"twoback"));           //返回 按钮
		list.add(new ImageViewElement(1,R.drawable.s2_startbutton_xml,290,720, 179,59,true,"twostart"));         //开始 按钮
	}
	
	/**
	 * Options screen. Sound, rotate and initial time each have on and off buttons with x overlays,
	 * and the four time buttons are keyed "optiontime" plus minutes so setoptioninittime can build
	 * the key from a minute value.
	 */
	private void loadViewOptions(ArrayList<ViewElement> list){
		list.add(new ImageViewElement(1,R.drawable.s2_title,39,100, 402,77));     //标题 text
		list.add(new ImageViewElement(1,R.drawable.s2_optionstitle,0,180, 480,53));   //Options 橙色框
		list.add(new ImageViewElement(1,R.drawable.s2_sound,20,280, 249,23));           //Sound Effects text
		list.add(new ImageViewElement(1,R.drawable.s2_on,280,264, 59,55,true,"optionsoundon"));      //on（按钮）
		list.add(new ImageViewElement(1,R.drawable.s2_onx,280,264, 59,55,false,"optionsoundonx"));      //onx
		list.add(new ImageViewElement(1,R.drawable.s2_off,360,264, 59,55,true,"optionsoundoff"));      //off（按钮）
		list.add(new ImageViewElement(1,R.drawable.s2_offx,360,264, 59,55,false,"optionsoundoffx"));      //offx
		list.add(new ImageViewElement(1,R.drawable.s2_rotate,20,360, 245,23));               //Rotate Board text
		list.add(new ImageViewElement(1,R.drawable.s2_on,280,344, 59,55,true,"optionrotateon"));      //on（按钮）
		list.add(new ImageViewElement(1,R.drawable.s2_onx,280,344, 59,55,false,"optionrotateonx"));      //onx
		list.add(new ImageViewElement(1,R.drawable.s2_off,360,344, 59,55,true,"optionrotateoff"));      //off（按钮）
		list.add(new ImageViewElement(1,R.drawable.s2_offx,360,344, 59,55,false,"optionrotateoffx"));      //offx
		list.add(new ImageViewElement(1,R.drawable.s2_initialtime,20,440, 209,23));    //Initial Time text
		list.add(new ImageViewElement(1,R.drawable.s2_on,280,424, 59,55,true,"optioninittimeon"));      //on（按钮）
		list.add(new ImageViewElement(1,R.drawable.s2_onx,280,424, 59,55,false,"optioninittimeonx"));      //onx
		list.add(new ImageViewElement(1,R.drawable.s2_off,360,424, 59,55,true,"optioninittimeoff"));      //off（按钮）
		list.add(new ImageViewElement(1,R.drawable.s2_offx,360,424, 59,55,false,"optioninittimeoffx"));      //offx
		list.add(new ImageViewElement(1,R.drawable.s2_p5,180,504, 59,55,true,"optiontime5"));      //time（按钮）
		list.add(new ImageViewElement(1,R.drawable.s2_p5x,180,504, 59,55,false,"optiontime5x"));      //timex
		list.add(new ImageViewElement(1,R.drawable.s2_p10,250,504, 59,55,true,"optiontime10"));      //time（按钮）
		list.add(new ImageViewElement(1,R.drawable.s2_p10x,250,504, 59,55,false,"optiontime10x"));      //timex
		list.add(new ImageViewElement(1,R.drawable.s2_p15,320,504, 59,55,true,"optiontime15"));      //time（按钮）
		list.add(new ImageViewElement(1,R.drawable.s2_p15x,320,504, 59,55,false,"optiontime15x"));      //timex
		list.add(new ImageViewElement(1,R.drawable.s2_p30,390,504, 59,55,true,"optiontime30"));      //time（按钮）
		list.add(new ImageViewElement(1,R.drawable.s2_p30x,390,504, 59,55,false,"optiontime30x"));      //timex
		list.add(new TextViewElement(21, "<a href='http://www.studio.example/policy.htm'>Privacy Policy</a>", Color.GREEN,SCscreen.size1, 115, 575, 250, 50));
		list.add(new ImageViewElement(1,R.drawable.s2_backbutton_xml,10,720, 179,59,true,"optionback"));       //返回 按钮
	}

	/**
	 * Statistics table: a header row of five 96 px columns (5 × 96 = 480), six level rows 50 px
	 * apart starting at y 230, and four data cells per row.
	 */
	private void loadViewStatistics(ArrayList<ViewElement> list){
		list.add(new TextViewElement(20, "Chess Against Android", 0xff411203,SCscreen.size1, 0, 100, 480, 50));      //Chess Against Android  text
		String[] levelText = {"Level", "Wins", "Draws", "Losses", "Win%" };
		for (int i = 0; i < 5; i++) {
			list.add(new TextViewElement(20, levelText[i], 0xff411203,SCscreen.size2, i * 96, 180, 96, 50));
		}

		for (int i = 0; i < 6; i++) {
			list.add(new TextViewElement(20, i + 1 + "",0xff411203,SCscreen.size2, 0, i * 50 + 230, 96, 50));
		}

		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 4; j++) {
				// Each cell is keyed "st" + row + column, for example row 2, column 3 is "st23" at
				// x 384, y 330. Its placeholder text is always overwritten by getScore before the
				// screen is shown.
				list.add(new TextViewElement(20, i + "" + j ,0xff411203,SCscreen.size2, 96+j * 96, i * 50 + 230, 96, 50,false ,"st"+i+j));
			}
		}
		list.add(new ImageViewElement(1,R.drawable.s1_leaderboard,105,580, 271,65,true,"leaderboard"));   //leaderboard （框）
		list.add(new ImageViewElement(1,R.drawable.s2_backbutton_xml,10,720, 179,59,true,"statisticsback"));      //返回 按钮
		list.add(new ImageViewElement(1,R.drawable.s2_reset_xml,290,720, 179,59,true,"statisticsreset"));      //reset按钮
	}
	
	/**
	 * Fills the statistics cells from six stored records, keys level1 to level6. Each record is a
	 * string of four '#'-separated fields, the level name then three counts, passed through
	 * RSA.decrypt. Column 0 appears under Wins, 1 under Draws and 2 under Losses, and column 3
	 * gets the win percentage.
	 */
	private void getScore(){
		int[][] score = new int[6][3];
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 3; j++) {
				score[i][j] = 0;
			}
		}
		String str;
		String[] fields;
		for (int i = 1; i < 7; i++) {
			// A missing key yields the encrypted all-zero record as the default, so it decodes to
			// zero counts like a fresh level.
			str=RSA.decrypt(SCsetting.getsetting().getString("level" + i, RSA.encrypt("level" + i +"#0#0#0")));
			fields=str.split("#");
			// A record that does not split into exactly four fields is replaced by zeros instead
			// of being read.
			if(fields.length!=4){fields=("level" + i +"#0#0#0").split("#");}
			score[i-1][0]=Integer.parseInt(fields[1]);
			score[i-1][1]=Integer.parseInt(fields[2]);
			score[i-1][2]=Integer.parseInt(fields[3]);
		}
		for (int i = 0; i < 6; i++) {
			float per;
			// A level with no games shows "-" in all four cells instead of a percentage, which
			// also avoids dividing by zero.
			if (score[i][0] + score[i][1] + score[i][2] == 0) {
				for (int j = 0; j < 4; j++) {                 
					((TextView)clicklist.get("st"+i+j)).setText("-");
				}
			} else {
				for (int j = 0; j < 3; j++) {
					((TextView)clicklist.get("st"+i+j)).setText(""+score[i][j]);
				}
				// Win share as a float, for example 2 wins, 1 draw and 0 losses give 200 / 3 =
				// 66.666664.
				per = (score[i][0] * 100.0F)/ (score[i][0] + score[i][1] + score[i][2]);
				// Text longer than five characters is cut to five, so 66.666664 shows as "66.66",
				// while 100.0 and 0.0 fit and show in full.
				if (String.valueOf(per).length() > 5) {
					((TextView)clicklist.get("st"+i+3)).setText(String.valueOf(per).subSequence(0, 5));
				}else{
					((TextView)clicklist.get("st"+i+3)).setText(String.valueOf(per));
				}
			}
		}
	}
	
	/**
	 * Overwrites all six records with encrypted zero counts, commits each write before returning,
	 * and then redraws the table so the cells show "-".
	 */
	private void resetScore(){
		for(int i=1;i<7;i++){
			SCsetting.getsetting().edit().putString("level"+i,RSA.encrypt("level"+i+"#0#0#0"))
			.commit();
		}
		getScore();
	}
		
	/**
	 * Index of the visible screen as last passed to layoutSetVisibility; onKeyDown reads it to
	 * decide what back does.
	 */
	private int keybacklayout=0;
	/**
	 * 0 loading, 1 one-player, 2 two-player, 3 options, 4 statistics, any other value the main
	 * menu. Platform is told whether a sub screen or the main menu is now showing.
	 */
	void layoutSetVisibility(int view)
	{
	    keybacklayout=view;
	    layoutLoading.setVisibility(View.GONE);
	    layoutMain.setVisibility(View.GONE);
	    layoutOnePlayer.setVisibility(View.GONE);
	    layoutTwoPlayer.setVisibility(View.GONE);
	    layoutOptions.setVisibility(View.GONE);
	    layoutStatistics.setVisibility(View.GONE);
	    switch(view)
	    {
	        case 0: layoutLoading.setVisibility(View.VISIBLE); Platform.getHandler(this).sendEmptyMessage(Platform.MSG_SUB_SCREEN);break;
	    	case 1: layoutOnePlayer.setVisibility(View.VISIBLE);Platform.getHandler(this).sendEmptyMessage(Platform.MSG_SUB_SCREEN);break;
	    	case 2: layoutTwoPlayer.setVisibility(View.VISIBLE);Platform.getHandler(this).sendEmptyMessage(Platform.MSG_SUB_SCREEN);break;
	    	case 3: layoutOptions.setVisibility(View.VISIBLE);	Platform.getHandler(this).sendEmptyMessage(Platform.MSG_SUB_SCREEN);break;
	    	case 4: layoutStatistics.setVisibility(View.VISIBLE); Platform.getHandler(this).sendEmptyMessage(Platform.MSG_SUB_SCREEN);break;
	    	default: layoutMain.setVisibility(View.VISIBLE);Platform.getHandler(this).sendEmptyMessage(Platform.MSG_MAIN_MENU);break;
	    }
	}
	
	/**
	 * Shows only the overlay of the chosen level and stores the level. The key is built from the
	 * number, so the level must be 1 to 6.
	 */
	void setonelevel(int level){
		for (int i = 1; i < 7; i++) {
			clicklist.get("one"+i+"x").setVisibility(View.GONE);
		}
		clicklist.get("one"+level+"x").setVisibility(View.VISIBLE);
		SCsetting.setOnelevel(level);
	}

	/**
	 * Resets both piece buttons and hides both overlays, then shows the overlay for the chosen
	 * colour and stores it.
	 */
	void setonepiece(boolean iswhite){
		clicklist.get("onepw").setVisibility(View.VISIBLE);
		clicklist.get("onepb").setVisibility(View.VISIBLE);
		clicklist.get("onepwx").setVisibility(View.GONE);
		clicklist.get("onepbx").setVisibility(View.GONE);
		if (iswhite) {
			clicklist.get("onepwx").setVisibility(View.VISIBLE);
		} else {
			clicklist.get("onepbx").setVisibility(View.VISIBLE);
		}
		SCsetting.setOnepieces(iswhite);
	}
	
	/**
	 * One flag sets both players, always with opposite colours: true shows player 1 white
	 * (twopw1x) and player 2 black (twopb2x), false the reverse.
	 */
	void settwopiece(boolean iswhite){
		clicklist.get("twopw1").setVisibility(View.VISIBLE);
		clicklist.get("twopb1").setVisibility(View.VISIBLE);
		clicklist.get("twopw2").setVisibility(View.VISIBLE);
		clicklist.get("twopb2").setVisibility(View.VISIBLE);
		clicklist.get("twopw1x").setVisibility(View.GONE);
		clicklist.get("twopb1x").setVisibility(View.GONE);
		clicklist.get("twopw2x").setVisibility(View.GONE);
		clicklist.get("twopb2x").setVisibility(View.GONE);
		if (iswhite) {
			clicklist.get("twopw1x").setVisibility(View.VISIBLE);
			clicklist.get("twopb2x").setVisibility(View.VISIBLE);
		} else {
			clicklist.get("twopb1x").setVisibility(View.VISIBLE);
			clicklist.get("twopw2x").setVisibility(View.VISIBLE);
		}
		SCsetting.setTwoplayer1iswhite(iswhite);
	}

	/**
	 * Only updates the overlays and the stored option; the sound pool itself is switched by the
	 * click handlers before this is called.
	 */
	void setoptionsound(boolean onoff){
		clicklist.get("optionsoundon").setVisibility(View.VISIBLE);
		clicklist.get("optionsoundoff").setVisibility(View.VISIBLE);
		clicklist.get("optionsoundonx").setVisibility(View.GONE);
		clicklist.get("optionsoundoffx").setVisibility(View.GONE);
		if (onoff) {
			clicklist.get("optionsoundonx").setVisibility(View.VISIBLE);
		} else {
			clicklist.get("optionsoundoffx").setVisibility(View.VISIBLE);
		}
		SCsetting.setOptionissound(onoff);
	}
	
	void setoptionrotate(boolean onoff){
		clicklist.get("optionrotateon").setVisibility(View.VISIBLE);
		clicklist.get("optionrotateoff").setVisibility(View.VISIBLE);
		clicklist.get("optionrotateonx").setVisibility(View.GONE);
		clicklist.get("optionrotateoffx").setVisibility(View.GONE);
		if (onoff) {
			clicklist.get("optionrotateonx").setVisibility(View.VISIBLE);
		} else {
			clicklist.get("optionrotateoffx").setVisibility(View.VISIBLE);
		}
		SCsetting.setOptionisrotato(onoff);
	}

	/**
	 * Accepts only 5, 10, 15 or 30 minutes. Those values turn the option on, show the four time
	 * buttons and mark the chosen one. Any other value, such as 0, turns it off and hides the time
	 * buttons, while the stored minutes are left untouched so on can bring them back.
	 */
	void setoptioninittime(int mins){
		clicklist.get("optioninittimeon").setVisibility(View.VISIBLE);
		clicklist.get("optioninittimeoff").setVisibility(View.VISIBLE);
		clicklist.get("optioninittimeonx").setVisibility(View.GONE);
		clicklist.get("optioninittimeoffx").setVisibility(View.GONE);
		clicklist.get("optiontime5").setVisibility(View.GONE);
		clicklist.get("optiontime10").setVisibility(View.GONE);
		clicklist.get("optiontime15").setVisibility(View.GONE);
		clicklist.get("optiontime30").setVisibility(View.GONE);
		clicklist.get("optiontime5x").setVisibility(View.GONE);
		clicklist.get("optiontime10x").setVisibility(View.GONE);
		clicklist.get("optiontime15x").setVisibility(View.GONE);
		clicklist.get("optiontime30x").setVisibility(View.GONE);
		if (mins == 5||mins == 10||mins == 15||mins == 30) {
			clicklist.get("optioninittimeonx").setVisibility(View.VISIBLE);
			clicklist.get("optiontime5").setVisibility(View.VISIBLE);
			clicklist.get("optiontime10").setVisibility(View.VISIBLE);
			clicklist.get("optiontime15").setVisibility(View.VISIBLE);
			clicklist.get("optiontime30").setVisibility(View.VISIBLE);
			clicklist.get("optiontime"+mins+"x").setVisibility(View.VISIBLE);
			SCsetting.setOptionisinittime(true);
			SCsetting.setOptioninittime(mins);
		} else {
			clicklist.get("optioninittimeoffx").setVisibility(View.VISIBLE);
			SCsetting.setOptionisinittime(false);
		}
	}
	
	/**
	 * Attaches a listener to every keyed button. Most listeners play the button sound first and
	 * then change a setting or a screen.
	 */
	private void setclick(){
		clicklist.get("mainplayonline").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						// Flag read by other screens; the online entry sets it true and both local
						// starts set it false.
						SCsetting.chessboard=true;
						Intent intent = new Intent();
						// Targets the activity by package and class name rather than by class
						// reference.
						intent.setClassName("com.dalrano.chesslive", "com.dalrano.chesslive.ActivityRealTimeMain");
		    			startActivity(intent);
					}
				});
		clicklist.get("mainoneplayer").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						layoutSetVisibility(1);
					}
				});
		clicklist.get("maintwoplayer").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						layoutSetVisibility(2);
					}
				});
		clicklist.get("mainoptions").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						layoutSetVisibility(3);
					}
				});
		clicklist.get("mainstatistics").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						// Table cells are filled before the screen is shown, so it never appears
						// with placeholder text.
						getScore();
						layoutSetVisibility(4);
					}
				});
		clicklist.get("one1").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						setonelevel(1);
					}
				});
		clicklist.get("one2").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						setonelevel(2);
					}
				});
		clicklist.get("one3").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						setonelevel(3);
					}
				});
		clicklist.get("one4").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						setonelevel(4);
					}
				});
		clicklist.get("one5").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						setonelevel(5);
					}
				});
		clicklist.get("one6").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						setonelevel(6);
					}
				});
		clicklist.get("onepw").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						setonepiece(true);
					}
				});
		clicklist.get("onepb").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						setonepiece(false);
					}
				});
		clicklist.get("oneback").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						// Touch focus is removed from the name fields before leaving the setup
						// screen.
						diskb();
						layoutSetVisibility(10);
					}
				});
		clicklist.get("onestart").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						diskb();
						// true marks the one-player start; the two-player start sets it false
						// before launching the same game activity.
						SCsetting.playernum=true;
						SCsetting.chessboard=false;
						Intent intent = new Intent();
						intent.setClassName("com.dalrano.chesslive", "com.dalrano.chesslive.ActivityNewChessGame");
		    			startActivity(intent);
					}
				});
		clicklist.get("twopw1").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						settwopiece(true);
					}
				});
		clicklist.get("twopb1").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						settwopiece(false);
					}
				});
		clicklist.get("twopw2").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						// Choosing white for player 2 means player 1 is black, hence false; the
						// black button for player 2 passes true for the same reason.
						settwopiece(false);
					}
				});
		clicklist.get("twopb2").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						settwopiece(true);
					}
				});
		clicklist.get("twoback").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						diskb();
						layoutSetVisibility(10);
					}
				});
		clicklist.get("twostart").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						diskb();
						SCsetting.playernum=false;
						SCsetting.chessboard=false;
						Intent intent = new Intent();
						intent.setClassName("com.dalrano.chesslive", "com.dalrano.chesslive.ActivityNewChessGame");
		    			startActivity(intent);
					}
				});
		clicklist.get("optionsoundon").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The pool is switched before the click sound, so turning sound on plays
						// it and turning it off stays silent.
						mysoundpool.is(true);//打开音乐设置
						mysoundpool.playbuttonsound();
						setoptionsound(true);
					}
				});
		clicklist.get("optionsoundoff").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.is(false);//关闭音乐设置
						mysoundpool.playbuttonsound();
						setoptionsound(false);
					}
				});
		clicklist.get("optionrotateon").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						setoptionrotate(true);
					}
				});
		clicklist.get("optionrotateoff").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						setoptionrotate(false);
					}
				});
		clicklist.get("optioninittimeon").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						// Reapplies the stored minutes. If that value is not one of the four
						// allowed, the option stays off.
						setoptioninittime(SCsetting.getOptioninittime());
					}
				});
		clicklist.get("optioninittimeoff").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						setoptioninittime(0);
					}
				});
		clicklist.get("optiontime5").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						setoptioninittime(5);
					}
				});
		clicklist.get("optiontime10").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						setoptioninittime(10);
					}
				});
		clicklist.get("optiontime15").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						setoptioninittime(15);
					}
				});
		clicklist.get("optiontime30").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						setoptioninittime(30);
					}
				});
		clicklist.get("optionback").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						layoutSetVisibility(10);
					}
				});
		clicklist.get("leaderboard").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						submitScore();
					}
				});
		clicklist.get("statisticsback").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						layoutSetVisibility(10);
					}
				});
		clicklist.get("statisticsreset").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						// Asks for confirmation first; id 0 is not the rating dialog id, so
						// onCreateDialog returns the reset prompt.
						showDialog(0);
					}
				});
		
		// Each field is bound with the same key it has in clicklist; afterTextChanged uses that
		// key to pick the SCsetting value it writes.
		setEditTextName((EditText)clicklist.get("onename"),"onename");
		setEditTextName((EditText)clicklist.get("oneopponent"),"oneopponent");
		setEditTextName((EditText)clicklist.get("twoplay1"),"twoplay1");
		setEditTextName((EditText)clicklist.get("twoplay2"),"twoplay2");
	}
	
	/**
	 * Makes the four name fields unable to take focus by touch. It is called whenever a setup
	 * screen is left or a game is started.
	 */
	void diskb(){
		((EditText)clicklist.get("onename")).setFocusableInTouchMode(false);
		((EditText)clicklist.get("oneopponent")).setFocusableInTouchMode(false);
		((EditText)clicklist.get("twoplay1")).setFocusableInTouchMode(false);
		((EditText)clicklist.get("twoplay2")).setFocusableInTouchMode(false);
	}
	
	/**
	 * Keeps a name field centred, plays a sound on one-character edits, limits it to LEN
	 * characters and saves every change to SCsetting under the key given.
	 */
	void setEditTextName(final EditText etName,final String name){
		etName.setGravity(Gravity.CENTER);
		etName.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private final int LEN=9;
			private int selectionStart;
			private int selectionEnd;
			// Edit state: -1 below the limit, 0 when the last change left exactly LEN characters,
			// 1 after a one-character add at that point, which suppresses the sound until a
			// one-shorter change resets it to 0.
			private int full=-1;
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
		    }
		    @Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	if(full==1){//full==true
		    		if(before==count+1){full=0;}
		    		return;
		    	}else if(full==0){//full==false
					if(before==count+1){mysoundpool.playbuttonsound();//删除
					}else if(before+1==count){full=1;return;}//添加
				}else if(full==-1){//full==null
					if(before+1==count||before==count+1){mysoundpool.playbuttonsound();}
				}
				// Only reached after a one-character change or while below the limit; the new run
				// length decides whether the limit state is entered.
				if(count==LEN){full=0;}else{full=-1;}
		    }
		    
		    @Override
			public void afterTextChanged(Editable s) {
		    	selectionStart = etName.getSelectionStart();
		        selectionEnd = etName.getSelectionEnd();
		        // Over the limit, the character just before the cursor is removed and the cursor
		        // is put back where it was. For example, a 10th character typed at the end is
		        // deleted again.
		        if (temp.length() > LEN) {
		            s.delete(selectionStart - 1, selectionEnd);
		            int tempSelection = selectionStart;
		            etName.setText(s);
		            etName.setSelection(tempSelection);
		        }
		        // Runs on every change, including the trim above, so SCsetting always holds the
		        // field's current text.
		        if (name.equals("onename")) {
					SCsetting.setOnename(s.toString());
				} else if (name.equals("oneopponent")) {
					SCsetting.setOneopponent(s.toString());
				} else if (name.equals("twoplay1")) {
					SCsetting.setTwoplayer1(s.toString());
				} else if (name.equals("twoplay2")) {
					SCsetting.setTwoplayer2(s.toString());
				}
		    }
		});
	}

	/**
	 * Activity-managed dialogs: 10000 gives the rating dialog and any other id the score-reset
	 * confirmation, whose OK button clears the records and redraws the table.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 10000) {
			return new RateDialog(this, R.style.FullScreenDialog);
		}
		
        return new AlertDialog.Builder(ActivityNewChessMain.this)
                .setMessage("Are you sure you wish to reset your score?")
                .setPositiveButton("OK", 
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	mysoundpool.playbuttonsound();
                            resetScore();
                        }
                    })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	mysoundpool.playbuttonsound();
                    }
                }).create();                       
	}
	
	/**
	 * Runs each time the menu becomes visible again, including returns from the online and game
	 * screens, and calls Connect.clear then closesocket each time.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Connect.clear();Connect.closesocket();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * While one of the full-screen overlays from Resources is showing, key-up events go to it
	 * instead of the activity.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (Resources.fullScreen != null && Resources.fullScreen.isShowing()) {
			return Resources.fullScreen.onKeyUp(keyCode, event);
		}
		if (Resources.fullScreen_small != null && Resources.fullScreen_small.isShowing()) {
			return Resources.fullScreen_small.onKeyUp(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Back on a setup, options or statistics screen returns to the main menu and consumes the key.
	 * On the main or loading screen it sets the first-launch flag again and lets the activity
	 * handle back as usual. Other keys are not consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(Platform.isFullScreenSmallShowing()){
			return Resources.fullScreen_small.onKeyDown(keyCode, event);
		}else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(keybacklayout<5&&keybacklayout>0){
				layoutSetVisibility(5);diskb();return false;
			}else {lgApp.isfirst=true;return super.onKeyDown(keyCode, event);}
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// Drops the pending startup messages so a delayed 222, 223 or 333 cannot touch views of a
		// destroyed activity.
		mhandler.removeCallbacksAndMessages(null);
		unbindDrawables(findViewById(R.id.mainlayout));
		super.onDestroy();
	}
	
	/**
	 * Walks the view tree depth first, detaches each background drawable's callback and empties
	 * each group. AdapterView is skipped because it does not support removeAllViews and throws if
	 * asked.
	 */
	private void unbindDrawables(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                
                if (!(view instanceof AdapterView)) {
                   ((ViewGroup) view).removeAllViews();
                }
            }
        }
    }
	
	
	/**
	 * Submits the score off the main thread and reports the result on it; the work runs in
	 * submitScoreIntenal.
	 */
	private class SubmitScoreTask extends AsyncTask<Integer, String, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			return submitScoreIntenal();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		public void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Integer result) {
			// The progress dialog opened by submitScore is closed whatever the result.
			if(mInitDialog != null && mInitDialog.isShowing()){
				mInitDialog.dismiss();
			}
			// On success GameCenterActivity opens the leaderboard when the preferences say it is
			// not the first open, and the profile page otherwise, each with its own request code.
			if(result == APICode.SUCCESS){
				Toast.makeText(getBaseContext(), "Submit Score Success.",
						Toast.LENGTH_SHORT).show();
				isSubmitScore = false;
				if(!GameCenterPrefences.getIsFirstOpen()){
					Intent i = new Intent(ActivityNewChessMain.this, GameCenterActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("classname", "com.doodlemobile.gamecenter.LeaderBoardActivity");
					i.putExtras(mBundle);
					startActivityForResult(i, 100000);
				}else{
					Intent i = new Intent(ActivityNewChessMain.this, GameCenterActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("classname", "com.doodlemobile.gamecenter.ProfileActivity");
					i.putExtras(mBundle);
					startActivityForResult(i, 100002);
				}
			}else if(result == APICode.NETWORK_UNREACHABLE){
				Toast.makeText(getBaseContext(), "Submit Score Failed(Not Available Network)",
						Toast.LENGTH_SHORT).show();
			} else {
				System.out.println("result = " + result);
				Toast.makeText(getBaseContext(), "Submit Score Failed.",
						Toast.LENGTH_SHORT).show();
			}
			isSubmitScore = false;
		}

	}
	
	/**
	 * Same value as the request code used to open the leaderboard after a successful submit.
	 */
	public static final int HANDLER_SUBMIT_SCORE = 100000;
	boolean isSubmitScore = false;
	ProgressDialog mInitDialog = null;
	SubmitScoreTask mSubmitScoreTask = null;
	boolean beforeSubmitFirst = true;
	/**
	 * Shows a progress dialog and starts a new SubmitScoreTask; the task dismisses the dialog when
	 * it finishes.
	 */
	public void submitScore(){
		beforeSubmitFirst = GameCenterPrefences.getIsFirstOpen();
		isSubmitScore = true;
		mInitDialog = ProgressDialog.show(this,
				getResources().getString(R.string.dm_submit_score_title),
				getResources().getString(R.string.dm_submit_score_text));
		mSubmitScoreTask = new SubmitScoreTask();
		mSubmitScoreTask.execute();
	}
	
	/**
	 * Runs on the task's background thread. It sends SCsetting.highscore through Client.connect
	 * and returns the APICode result that onPostExecute branches on.
	 */
	public int submitScoreIntenal(){
		SubmitScore s = new SubmitScore(getBaseContext(), SCsetting.highscore);
		int code = Client.connect(getApplicationContext(), s);
		// A failure keeps its code, so a missing network is told apart from other errors.
		if (APICode.SUCCESS == code) {
			return APICode.SUCCESS;
		} else {
			return code;
		}
	}
}
