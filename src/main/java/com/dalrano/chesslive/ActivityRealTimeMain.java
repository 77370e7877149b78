/*
 * Runs the real-time chess lobby: once onStart settles the phone-state permission, it builds the
 * screen from fixed element lists, opens the network connection and keeps sending a register
 * request until the server answers. Server messages arrive through handleDataMain, which tracks
 * connection state in enableWriteToNet, isReconn and tempmsg and passes register, search and
 * invite replies to handlers that fill the player list or raise numbered dialogs. Outgoing
 * requests all pass through writeInActivity, which writes to the network when connected and
 * otherwise asks the reconn handler to open a new socket and keep the message until a success
 * command arrives. The dialog ids in onCreateDialog drive invitations, random matches, renaming
 * and icon changes, and every path into a match calls leaveLobby before starting the game
 * activity. Changing the icon picks from the gallery or the camera, crops the image into a file on
 * external storage and loads it back into CP.myicon.
 */
package com.dalrano.chesslive;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.doodlemobile.gamecenter.api.APICode;
import com.doodlemobile.gamecenter.api.QueryDoodleID;
import com.doodlemobile.gamecenter.model.GameCenterPrefences;
import com.doodlemobile.gamecenter.net.FetchManager;
import com.doodlemobile.gamecenter.net.Client;
import com.doodlemobile.gamecenter.utils.DMUtils;
import com.dalrano.Connect.Connect;
import com.dalrano.Connect.ConnectCallback;
import com.dalrano.Connect.MsgCmdKeyValue;
import com.dalrano.Connect.UUID;
import com.dalrano.chesslive.nammu.Nammu;
import com.dalrano.chesslive.nammu.PermissionCallback;
import com.dalrano.viewelement.EditTextElement;
import com.dalrano.viewelement.ImageViewElement;
import com.dalrano.viewelement.ListViewElement;
import com.dalrano.viewelement.SCscreen;
import com.dalrano.viewelement.ShowView;
import com.dalrano.viewelement.TextViewElement;
import com.dalrano.viewelement.ViewElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityRealTimeMain extends Activity{
	/**
	 * Message codes for handlerLoadNameIconFromPlatform; they share values with RECONN and NONET,
	 * but those go to a different Handler, so the codes never meet in one switch.
	 */
	private static final int loadUseridNicknameSuccssful = 111;
	private static final int loadIconSuccessful = 222;
	private static final int NONET = 222;
	private static final int RECONN = 111;
	private static final int SEARCH = 333;
	/**
	 * Dialog id shown by handleNetSearch when no row survives filtering; onPrepareDialog puts
	 * searchname into its message.
	 */
	private static final int SEARCHFailed = 444;
	/**
	 * Message waiting for the next connection success command: stored by reconn, then sent and
	 * cleared by handleDataMain. Being static, it belongs to the class rather than to one activity
	 * instance.
	 */
	private static String tempmsg=null;
	/**
	 * Gate for reconnecting: writeInActivity posts to reconn only while this is true, and reconn
	 * clears it, so repeated writes during one attempt open only one socket. It starts false, so a
	 * write made before any connection command arrives is neither sent nor kept.
	 */
	private static boolean isReconn;
	
	/**
	 * Loading dialog from loadCP; cancelling it finishes the activity, and LoadingCP dismisses it
	 * when polling ends.
	 */
	private ProgressDialog mInitDialog = null;
	private RelativeLayout mainlayout;
	private ListView mListView;
	/**
	 * Views keyed by the tags given in loadMainViewShow (such as "search" or "myname"); the map is
	 * passed to ShowView.showView in create and later read by the click and reply handlers.
	 */
	private HashMap<String, View> clicklist;
	private ArrayList<ViewElement> viewlist;
	/**
	 * Rows for the player list; listviewShow hands this same list to the adapter, and getView also
	 * reads it directly by position.
	 */
	private ArrayList<ListElementData> listviewList;
	private LoadingCP load= null;
	/**
	 * True from loadCP until handleNetRegister or the platform nickname calls loadingSucceed;
	 * LoadingCP reads it from its worker thread to decide whether to keep polling.
	 */
	private boolean isloadingShow = false;
	/**
	 * Set only in handleDataMain: true after a connection success command, false after failure,
	 * drop or shutdown.
	 */
	private boolean enableWriteToNet = false;
	/**
	 * Row the user tapped last; both buttons of dialog 631 read it, so it must be set before that
	 * dialog opens.
	 */
	private ListElementData itemdatatemp;
	private static final String AUTHORY = "com.dalrano.chesslive.provider";
	/**
	 * One instance is kept so exactly the object added to Connect can be removed again in
	 * leaveLobby and onDestroy.
	 */
	handleDataMain handleread = new handleDataMain();
	private PermissionCallback readPhoneStateCallback = new PermissionCallback() {
	    @Override
	    public void permissionGranted() {
	    	// Runs on every onStart that finds the permission granted, so returning from the game
	    	// screen runs create() again, opening a socket and starting a fresh loading poll.
	    	UUID.setContext();
	    	create();
	    	Connect.clear();
	        // Attaching the callback here, after create() has called Connect.createSocket(), is
	        // what routes connection commands and replies to handleDataMain.
	        Connect.add(handleread);
	        CP.state = "freedom";
	        // Empties the rows and attaches a new adapter so players from an earlier search are
	        // not shown again.
	        listviewClear();
	    	listviewShow(mListView);
	    	((TextView)clicklist.get("myscore")).setText(CP.getscore());
	    }

	    @Override
	    public void permissionRefused() {
	        // Without the permission the lobby closes and none of the setup in create() runs.
	        finish();
	    }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chessmainrealtime);
	}

	/**
	 * Order matters: viewlist must be filled before ShowView.showView builds the views and fills
	 * clicklist, setclick needs clicklist, and listviewList must exist before permissionGranted
	 * calls listviewClear right after this returns.
	 */
	private void create(){
		// Makes the hardware volume keys change the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Connect.createSocket();
		mainlayout=(RelativeLayout)this.findViewById(R.id.mainlayout);
		viewlist=new ArrayList<ViewElement>();
		clicklist=new HashMap<String, View>();
		loadMainViewShow(viewlist);
		// The returned ListView is kept in mListView; listviewShow attaches the row adapter to it.
		mListView=ShowView.showView(lgApp.context, mainlayout, viewlist, clicklist);
		setclick();
		
		listviewList=new ArrayList<ListElementData>();
		loadCP();
	}
	
	/**
	 * Called before starting the game screen: removing the callback stops lobby replies from
	 * reaching this activity, and the player list is emptied.
	 */
	void leaveLobby(){
		Connect.remove(handleread);
		CP.isHomeQuit=false;
		listviewClear();
	}

	@Override
	protected void onStart() {
		// An invitation dialog still open when the game screen was launched is closed on return;
		// an exception from that dialog is ignored.
		try{
			if(gdialog!=null&&gdialog.isShowing())
				gdialog.dismiss();
		}catch(Exception e){}
		// From API 23 this permission is granted at runtime; on older versions it is granted at
		// install, so setup runs at once.
		if(Build.VERSION.SDK_INT>=23){
			if (Nammu.checkPermission(Manifest.permission.READ_PHONE_STATE)){
				readPhoneStateCallback.permissionGranted();
			}else{
				// If the user refused before, the reason is shown first; the dialog can't be
				// cancelled, so OK, which makes the request, is its only exit.
				if (Nammu.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
					AlertDialog.Builder ad=new AlertDialog.Builder(this);
					ad.setMessage("In order to get your profile, we need the authority to read your device's state.")
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Nammu.askForPermission(ActivityRealTimeMain.this,new String[]{Manifest.permission.READ_PHONE_STATE},readPhoneStateCallback);
						}
					});
					ad.create().show();
				}else{
		            Nammu.askForPermission(ActivityRealTimeMain.this,new String[]{Manifest.permission.READ_PHONE_STATE},readPhoneStateCallback);
				}
			}
		}else{
			readPhoneStateCallback.permissionGranted();
		}
		super.onStart();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, 
			String[] permissions, int[] grantResults) {
		Log.e("chesslive", "onRequestPermissionsResult " +requestCode);
		// Hands the result to Nammu so that the PermissionCallback passed to askForPermission can
		// be run.
		Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * Lays out the lobby in drawing order; the type code leads each element (1 image, 2 text, 3
	 * edit text, 4 list), and the trailing string on some elements is the key later used to fetch
	 * that view from clicklist.
	 */
	private void loadMainViewShow(ArrayList<ViewElement> file){
		file.add(new ImageViewElement(1,R.drawable.s5_ttl_bg, 0, 0, 480, 78));
		file.add(new ImageViewElement(1,R.drawable.s5_ttl_title, 113, 7, 254, 64));
		file.add(new ImageViewElement(1,R.drawable.s5_name_bg, 13, 83, 454, 85,true,"username"));
		file.add(new ImageViewElement(1,R.drawable.s5_name_icon, 18, 88, 77, 75,false,"myicon"));
		file.add(new TextViewElement(2,"Loading ...",0xffffffff,SCscreen.size2,118, 88, 330, 50,false,"myname"));
		file.add(new TextViewElement(2,"Win:- Draw:- Loss:- loading...",0xff093e24,SCscreen.size4,118, 130, 330, 30,false,"myscore"));
		file.add(new EditTextElement(3,R.drawable.s5_input, "",0xffffffff,SCscreen.size2, 13, 180, 213, 61,true,"searchtext"));
		file.add(new ImageViewElement(1,R.drawable.s5_search_xml, 231, 180, 110, 61,true,"search"));
		file.add(new ImageViewElement(1,R.drawable.s5_random_xml, 346, 180, 121, 61,true,"random"));
		file.add(new ListViewElement(4,R.drawable.s5_list, 13, 250, 454, 540));
	}
	
	/**
	 * Describes one player row for getView: button background and icon, then the player's name and
	 * the "Win:x Draw:y Loss:z" line from toScoreString.
	 */
	private void listviewElementShow(ArrayList<ViewElement> file,ListElementData data){
		file.add(new ImageViewElement(1,R.drawable.s5_listbutton, 10, 5, 417, 61));
		file.add(new ImageViewElement(1,R.drawable.s5_icon01, 340, 0, 77, 67));
		file.add(new TextViewElement(2,""+data.username,0xffffffff,SCscreen.size3,15, 5, 300, 40));
		file.add(new TextViewElement(2,data.toScoreString(),0xff093e24,SCscreen.size4,15, 35, 300, 25));
	}
	
    void listviewClear() {
    	listviewList.clear();
	}
    
    /**
     * Setting a new adapter over listviewList is how the list is redrawn after each change;
     * getView inflates its own row template instead of the layout id given here.
     */
    void listviewShow(ListView lv) {
		lv.setAdapter(new listviewAdapter(this,
				R.layout.activity_chessmainrealtime, listviewList));
	}
	
	/**
	 * Starts LoadingCP, which sends register requests until handleNetRegister clears
	 * isloadingShow; cancelling the dialog calls loadingFailed and closes the lobby.
	 */
	public void loadCP() {
			isloadingShow=true;
			mInitDialog = new ProgressDialog(this);
			mInitDialog.setMessage("Loading...");
			mInitDialog.setCancelable(true);
			mInitDialog.setIndeterminate(true);
			mInitDialog.setCanceledOnTouchOutside(false);
			mInitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					loadingFailed();
				}
			});
			mInitDialog.show();
			load=new LoadingCP();
			load.execute();
	}
	
	private void loadingFailed(){
		finish();
	}
	
	private void loadingSucceed(){
		isloadingShow=false;
	}
	private void setclick(){
		// Runs first so the "username" and "myicon" clicks are wired together with the two buttons
		// below.
		takephoto();
		clicklist.get("search").setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mysoundpool.playbuttonsound();
				// searchname is kept so that dialog SEARCHFailed can name it when the reply lists
				// nobody.
				ActivityRealTimeMain.this.searchname=((EditText)clicklist.get("searchtext")).getText().toString();
				// The reply returns later through handleDataMain to handleNetSearch, which refills
				// the rows; the listviewShow call below only redraws the current contents.
				ActivityRealTimeMain.this.writeInActivity(CP.search(searchname));
				((EditText)clicklist.get("searchtext")).setText("");
				ActivityRealTimeMain.this.listviewShow(mListView);
				// Hides the soft keyboard opened by the search field.
				InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		
		clicklist.get("random").setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mysoundpool.playbuttonsound();
				// Dialog 630 asks for the time limit before a random match starts.
				try{showDialog(630);}catch(Exception e){}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Unbinds drawables and empties view groups so the views of this activity are not held
		// through drawable callbacks, and removes the network callback so Connect stops calling
		// this instance.
		unbindDrawables(this.findViewById(R.id.mainlayout));
		Connect.remove(handleread);
		super.onDestroy();
	}

	/**
	 * Walks the view tree depth-first, clearing each background callback; children are handled
	 * before their parent is emptied. AdapterView is not emptied because its removeAllViews throws
	 * UnsupportedOperationException.
	 */
	private void unbindDrawables(View view) {
		if(view==null)
			return;
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			if(view instanceof AdapterView)
				return;
			((ViewGroup) view).removeAllViews();
		}
	}
	
	/**
	 * Connected: a non-empty message is written at once. Not connected: while isReconn is true the
	 * message goes to reconn, which opens a socket and keeps it in tempmsg; otherwise it is
	 * neither sent nor kept. Example: after CONNDOWN a search posts RECONN, and the next
	 * CONNSUCCESSED sends that search.
	 */
	private void writeInActivity(String msg){
		Log.e("chesslive", "writeInActivity  "+msg);
		if(enableWriteToNet){
			if(msg.length()>0)
				Connect.writeToNetwork(msg);
		}else{
			Message message=new Message();
			message.what=RECONN;
			message.obj=msg;
			if(isReconn)
				reconn.sendMessage(message);
		}
	}
	
	// Reconnects and keeps the message to send once the connection is up
	private Handler reconn=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==RECONN){
				// Cleared before connecting, so any further write during this attempt is neither
				// sent nor kept and only this message waits in tempmsg.
				isReconn=false;
				Connect.createSocket();
				tempmsg=(String) msg.obj;
			}
		}
	};
	
	/**
	 * Receives every message from Connect: connection commands are matched on cmd first, and any
	 * other message is dispatched on its "request" value; requests not listed are ignored.
	 */
	class handleDataMain implements ConnectCallback{
		@Override
		public void handleread(MsgCmdKeyValue msgCmd) {
			String cmd=msgCmd.getcmd();
			
			// Matched with endsWith, so any command ending in CONNSUCCESSED counts.
			// enableWriteToNet is set before the kept message is passed to writeInActivity, so it
			// is written straight to the network.
			if(cmd.endsWith("CONNSUCCESSED")){
				enableWriteToNet=true;
				isReconn=true;
				if(tempmsg!=null&&tempmsg.length()>0){
					writeInActivity(tempmsg);
					tempmsg=null;
				}
			}
			else if(cmd.equals("CONNFAILED")){
				// Failure drops any kept message and offers reconnect or exit through dialog 300;
				// an exception from showDialog is ignored.
				enableWriteToNet=false;
				isReconn=true;
				tempmsg=null;
				try{showDialog(300);}catch(Exception e){}
			}
			else if(cmd.equals("CONNDOWN")){
				// Down and shutdown reset the state like a failure but show no dialog; the next
				// write starts a reconnect through reconn.
				enableWriteToNet=false;
				isReconn=true;
				tempmsg=null;
			}
			else if(cmd.equals("SHUTDOWN")){
				enableWriteToNet=false;
				isReconn=true;
				tempmsg=null;
			}
			else if(msgCmd.getStrValue("request").equals("idle"))
			{}
			else if(msgCmd.getStrValue("request").equals("register"))
			{handleNetRegister(msgCmd);}
			else if(msgCmd.getStrValue("request").equals("search"))
			{handleNetSearch(msgCmd);}
			
			else if(msgCmd.getStrValue("request").equals("invite"))
			{handleNetInvite(msgCmd);}
			else if(msgCmd.getStrValue("request").equals("reject"))
			{handleNetReject(msgCmd);}
		}
	}

	/**
	 * Fallback identity: the device UUID as id and "Chess_" plus its first six characters as name,
	 * sent to the server at once; the UUID must be at least six characters long.
	 */
	private void setDefaultNameIcon(){
		CP.setUserInfo(UUID.getUUID(), "Chess_"+UUID.getUUID().substring(0, 6));
		writeInActivity(CP.changUserInfo());
	}
	
	/**
	 * Adopts the server's id and name, or falls back to setDefaultNameIcon when
	 * CP.setUserInfoDalraNo returns false, then shows name and score and ends the loading poll. A
	 * missing, empty or "KEYNOVALUE" name starts loadNameIconFromPlatform; otherwise only a
	 * missing icon is fetched.
	 */
	private void handleNetRegister(MsgCmdKeyValue msgCmd){
		Log.e("chesslive", "handleNetRegister   "+msgCmd.getStrValue("userid")+"  "+msgCmd.getStrValue("username"));
		
		if(!CP.setUserInfoDalraNo(msgCmd.getStrValue("userid"), msgCmd.getStrValue("username"))){
			setDefaultNameIcon();
		}
		((TextView)clicklist.get("myname")).setText(CP.getusername());
		// The three score fields must be integers; parseInt throws otherwise before loadingSucceed
		// runs, so the poll keeps going.
		CP.setscore(Integer.parseInt(msgCmd.getStrValue("winscore")), Integer.parseInt(msgCmd.getStrValue("drawscore")),
				Integer.parseInt(msgCmd.getStrValue("losescore")));
		((TextView)clicklist.get("myscore")).setText(CP.getscore());
		loadingSucceed();
		if(CP.getusername()==null||CP.getusername().equals("KEYNOVALUE")||CP.getusername().length()==0)
			loadNameIconFromPlatform();
		else if(CP.myicon==null)
			loadIconFromPlatform();
	}

	/**
	 * Created on the main thread, so the worker threads below can update views by posting to it.
	 * On loadIconSuccessful the icon is saved to myiconpath and shown.
	 */
	Handler handlerLoadNameIconFromPlatform=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case loadIconSuccessful:
				if(CP.myicon!=null){
					saveBitMap();
					((ImageView)clicklist.get("myicon")).setImageBitmap(CP.myicon);
				}
				break;
			case loadUseridNicknameSuccssful:
				((TextView)clicklist.get("myname")).setText(CP.getusername());
				// A platform nickname also ends the loading poll, as a register reply does.
				loadingSucceed();
				break;
			}
		}
	};
	
	/**
	 * Worker thread: connects to the platform client and, on success, downloads the image for the
	 * platform user id, decodes it into CP.myicon and posts loadIconSuccessful. A failed connect
	 * returns and other errors are swallowed, so the default icon stays.
	 */
	private void loadIconFromPlatform(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				QueryDoodleID query = new QueryDoodleID(lgApp.context);
				int ret = Client.connect(lgApp.context, query);
				if (ret != APICode.SUCCESS){
					Log.v("Platform","Connect Platform Failed.");
					return;
				}
				
				try {
					byte[] imgbyte=FetchManager.getImageFromNet(DMUtils
									.getLeaderBoardUri(GameCenterPrefences.getUserID()));
					if (imgbyte != null) {
						// CP.myicon is written on this thread; the view is only touched after the
						// post reaches the main-thread handler.
						CP.myicon=BitmapFactory.decodeByteArray(imgbyte, 0,imgbyte.length);
						handlerLoadNameIconFromPlatform.sendEmptyMessage(loadIconSuccessful);
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}
	
	/**
	 * Like loadIconFromPlatform, but first replaces the user's id and name with the platform's and
	 * sends them; the icon is fetched by the new CP.getuserid() only if none is loaded yet.
	 */
	private void loadNameIconFromPlatform(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				QueryDoodleID query = new QueryDoodleID(
						lgApp.context);
				int ret = Client.connect(lgApp.context, query);
				if (ret != APICode.SUCCESS) {
					Log.v("Platform", "Connect Platform Failed.");
					return;
				}
				CP.setUserInfo(GameCenterPrefences.getUserID(), GameCenterPrefences.getNikename());
				// writeInActivity runs on this worker thread; when not connected it posts to
				// reconn, which then runs on the main thread.
				writeInActivity(CP.changUserInfo());
				handlerLoadNameIconFromPlatform.sendEmptyMessage(loadUseridNicknameSuccssful);
				if(CP.myicon==null){
					try {
						byte[] imgbyte=FetchManager
								.getImageFromNet(DMUtils
										.getLeaderBoardUri(CP
												.getuserid()));
						if (imgbyte != null) {
							CP.myicon=BitmapFactory.decodeByteArray(imgbyte, 0,imgbyte.length);
							handlerLoadNameIconFromPlatform.sendEmptyMessage(loadIconSuccessful);
						}
					} catch (Exception e) {
					}
				}
			}
		}).start();
	}
	
	/**
	 * Invitation summary built by handleNetInvite and placed into dialog 200 by onPrepareDialog.
	 */
	String szOppinient;
	/**
	 * Pending invitation, read by the buttons of dialog 200 and set to null once answered.
	 */
	MsgCmdKeyValue agreeInvite=null;
	private String searchname = "";
	/**
	 * The "all" value separates players with "##" and fields with "%%"; only entries with exactly
	 * eight fields whose first field differs from this device's UUID become rows. Example:
	 * "p1%%u1%%s%%g%%3%%1%%2%%Ann##bad" yields one row for Ann with Win:3 Draw:1 Loss:2, and "bad"
	 * is skipped.
	 */
	private void handleNetSearch(MsgCmdKeyValue msgCmd){
		listviewList.clear();
		String[] szallplayer = msgCmd.getStrValue("all").split("##");
		for (int i = 0; i < szallplayer.length; i++) {
				String[] szoneplayer = szallplayer[i].split("%%");
				if ((szoneplayer.length == 8)&& !szoneplayer[0].equals(UUID.getUUID())){
					listviewList.add(new ListElementData(szoneplayer));
				}
		}
		// Also shown when players were listed but every one was filtered out.
		if(listviewList.isEmpty()){
			try{showDialog(SEARCHFailed);}catch(Exception e){}
		}
		listviewShow(mListView);
	}
	
	/**
	 * Builds the text for dialog 200: limittime 120 reads as 2 mins, and any other value, or a
	 * missing or unparsable one (time stays 300), reads as 5 mins.
	 */
	private void handleNetInvite(MsgCmdKeyValue msgCmd){
		agreeInvite=msgCmd;
		int time=300;
		try{
			time=Integer.parseInt(agreeInvite.getStrValue("limittime"));
		}catch(Exception e){}
		if(time==120)
			szOppinient= "limit time: 2 mins"+"\n";
		else
			szOppinient= "limit time: 5 mins"+"\n";
		  szOppinient+= "username: "+msgCmd.getStrValue("username")+"\n";
		  szOppinient+= "winscore: "+msgCmd.getStrValue("winscore")+"\n";
		  szOppinient+= "drawscore: "+msgCmd.getStrValue("drawscore")+"\n";
		  szOppinient+= "lostscore: "+msgCmd.getStrValue("lostscore");
		try{showDialog(200);}catch(Exception e){}
	}
	
	/**
	 * Kept so that onStart can dismiss the invitation dialog when the user comes back.
	 */
	Dialog gdialog=null;
	
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id){
		case 200:
			((AlertDialog)dialog).setMessage(szOppinient);
			break;
		case SEARCHFailed:
			((AlertDialog)dialog).setMessage("We are unable to locate a registered player with the username "+
					 searchname);
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id){
		case SEARCHFailed:{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("");
			builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					mysoundpool.playbuttonsound();
				}
			});
			return builder.create();
		}
		case 123458:{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Please insert an SD card.");
			builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					mysoundpool.playbuttonsound();
				}
			});
			return builder.create();
		}
		// Item 0 opens the gallery; the other item starts the camera, writing into temppath
		// through the FileProvider authority AUTHORY, and onActivityResult then crops the result.
		// temppath is set only after createPath has run.
		case 123457:{
			final CharSequence[] items = { "Select From Gallery",  "Take Picture" };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Change Icon");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which==0){
						mysoundpool.playbuttonsound();
						pickPhotoFromAlbum();
					}else{
						mysoundpool.playbuttonsound();
						Intent cameraintent=new Intent("android.media.action.IMAGE_CAPTURE");
						Uri uri = FileProvider.getUriForFile(ActivityRealTimeMain.this,AUTHORY, temppath);
						cameraintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						cameraintent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						// On API 19 and lower the grant flags on the intent do not reach the app
						// behind EXTRA_OUTPUT, so every matching camera app is granted read and
						// write on the URI explicitly.
						if (Build.VERSION.SDK_INT <= 19) {
							List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(cameraintent,PackageManager.MATCH_DEFAULT_ONLY);
							for (ResolveInfo resolveInfo : resInfoList){
									String packageName = resolveInfo.activityInfo.packageName;
									grantUriPermission(packageName, uri,Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
									grantUriPermission(packageName, uri,Intent.FLAG_GRANT_READ_URI_PERMISSION);
							}
						}
						startActivityForResult(cameraintent, PHOTOHRAPH);
					}
				}
			});
			return builder.create();
		}
		// OK opens a new socket; Cancel closes the lobby.
		case 300:{
			return new AlertDialog.Builder(this)
					.setMessage("Connect to network failed.\nDo you want to reconnect?")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						 @Override
						 public void onClick(DialogInterface dialog, int whichButton) {
							 mysoundpool.playbuttonsound();
							 Connect.createSocket();
						 }
					 })
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						 @Override
						 public void onClick(DialogInterface dialog, int whichButton) {
							 mysoundpool.playbuttonsound();
							 finish();
						 }
					 })
					.create();
		}
		// YES removes the lobby callback and starts the game screen in "accept" mode with the
		// inviter's pid, name and scores; CP.TIME is 300 when limittime is missing or not a
		// number. NO sends a reject for the inviter's pid.
		case 200:{
			AlertDialog.Builder ad=new AlertDialog.Builder(this);
			ad.setTitle("Would you like to receive this invitation?");
			ad.setMessage("");
			ad.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					mysoundpool.playbuttonsound();
					leaveLobby();
					Intent intent=new Intent();
					intent.setClassName("com.dalrano.chesslive", "com.dalrano.chesslive.ActivityRealTimeGame");
					intent.putExtra("slag", "accept");
					try{
						CP.TIME=Integer.parseInt(agreeInvite.getStrValue("limittime"));
					}catch(Exception e){
						CP.TIME=300;
					}
					intent.putExtra("oppid", ActivityRealTimeMain.this.agreeInvite.getStrValue("pid"));
					intent.putExtra("opusername", ActivityRealTimeMain.this.agreeInvite.getStrValue("username"));
					intent.putExtra("opwinscore", ActivityRealTimeMain.this.agreeInvite.getStrValue("winscore"));
					intent.putExtra("opdrawscore", ActivityRealTimeMain.this.agreeInvite.getStrValue("drawscore"));
					intent.putExtra("oplostscore", ActivityRealTimeMain.this.agreeInvite.getStrValue("lostscore"));
					// Cleared once the game screen is prepared; the NO button checks for null, so
					// it sends nothing for an invitation already answered.
					agreeInvite=null;
					startActivity(intent);
				}
			});
			ad.setNegativeButton("NO", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					mysoundpool.playbuttonsound();
					if(ActivityRealTimeMain.this.agreeInvite!=null)
						writeInActivity(CP.reject(ActivityRealTimeMain.this.agreeInvite.getStrValue("pid")));
					agreeInvite=null;
				}
			});
			gdialog=ad.create();
			return gdialog;
		}
		case 333:{
			return new AlertDialog.Builder(this)
					.setMessage("At least 3 characters.")
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							mysoundpool.playbuttonsound();
						}
					})
					.create();
		}
		case 123456:{
			final EditText inputServer = new EditText(this);
			return new AlertDialog.Builder(this)
					.setTitle("Please input new username:")
					.setView(inputServer)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        	// Empty input is ignored and names longer than 20 characters are cut
				        	// to the first 20; the new name is sent and shown at once, without
				        	// waiting for a server reply.
				        	String temp=inputServer.getText().toString();
				        	if(temp.length()<1)
				        		return;
				        	if(temp.length()>20)
				        		temp=temp.substring(0, 20);
				        	CP.setUserInfo(UUID.getUUID(), temp);
				        	writeInActivity(CP.changUserInfo());
				        	((TextView)clicklist.get("myname")).setText(CP.getusername());
				        	inputServer.setText("");
				        }
					})
					.setNegativeButton("Cancel", null)
					.create();
		}
		case 630:{
			// Both buttons differ only in CP.TIME: 120 for "2 mins", 300 for "5 mins". Opponent
			// extras use "KEYNOVALUE", the marker ListElementData shows as "random", with zero
			// scores.
			return new AlertDialog.Builder(this)
					.setMessage("Please choose time limit per move.")
					.setPositiveButton("2 mins", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mysoundpool.playbuttonsound();
							CP.TIME=120;
							// The random request is written before leaveLobby() detaches this activity's
							// network callback.
							writeInActivity(CP.random());
							leaveLobby();
							Intent intent=new Intent();
							intent.setClassName("com.dalrano.chesslive", "com.dalrano.chesslive.ActivityRealTimeGame");
							intent.putExtra("slag", "random");
							intent.putExtra("oppid", "KEYNOVALUE");
							intent.putExtra("opusername", "KEYNOVALUE");
							intent.putExtra("opwinscore", "0");
							intent.putExtra("opdrawscore", "0");
							intent.putExtra("oplostscore", "0");
							startActivity(intent);
						}
					})
					.setNegativeButton("5 mins", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mysoundpool.playbuttonsound();
							CP.TIME=300;
							writeInActivity(CP.random());
							leaveLobby();
							Intent intent=new Intent();
							intent.setClassName("com.dalrano.chesslive", "com.dalrano.chesslive.ActivityRealTimeGame");
							intent.putExtra("slag", "random");
							intent.putExtra("oppid", "KEYNOVALUE");
							intent.putExtra("opusername", "KEYNOVALUE");
							intent.putExtra("opwinscore", "0");
							intent.putExtra("opdrawscore", "0");
							intent.putExtra("oplostscore", "0");
							startActivity(intent);
						}
					})
					.create();
		}
		case 631:{
			// For a tapped player the game screen is started first and the invite is written after
			// leaveLobby, the reverse of the random case; itemdatatemp must already hold the
			// tapped row.
			return new AlertDialog.Builder(this)
					.setMessage("Please choose time limit per move.")
					.setPositiveButton("2 mins", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mysoundpool.playbuttonsound();
							CP.TIME=120;
							leaveLobby();
							Intent intent=new Intent();
							intent.setClassName("com.dalrano.chesslive", "com.dalrano.chesslive.ActivityRealTimeGame");
							intent.putExtra("slag", "invite");
							intent.putExtra("oppid", itemdatatemp.pid);
							intent.putExtra("opusername", itemdatatemp.username);
							intent.putExtra("opwinscore", itemdatatemp.winscore);
							intent.putExtra("opdrawscore", itemdatatemp.drawscore);
							intent.putExtra("oplostscore", itemdatatemp.lostscore);
							startActivity(intent);
							writeInActivity(CP.invite(itemdatatemp.pid));
						}
					})
					.setNegativeButton("5 mins", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mysoundpool.playbuttonsound();
							CP.TIME=300;
							leaveLobby();
							Intent intent=new Intent();
							intent.setClassName("com.dalrano.chesslive", "com.dalrano.chesslive.ActivityRealTimeGame");
							intent.putExtra("slag", "invite");
							intent.putExtra("oppid", itemdatatemp.pid);
							intent.putExtra("opusername", itemdatatemp.username);
							intent.putExtra("opwinscore", itemdatatemp.winscore);
							intent.putExtra("opdrawscore", itemdatatemp.drawscore);
							intent.putExtra("oplostscore", itemdatatemp.lostscore);
							startActivity(intent);
							writeInActivity(CP.invite(itemdatatemp.pid));
						}
					})
					.create();	
		}}
		return super.onCreateDialog(id);
	}
		
	
	private void handleNetReject(MsgCmdKeyValue msgCmd){		
		
	}
	
	/**
	 * Builds each row from scratch: convertView is not reused, so every call inflates the template
	 * and creates its views again. Tapping a row stores its data in itemdatatemp and opens dialog
	 * 631.
	 */
	class listviewAdapter extends ArrayAdapter<ListElementData> {
		private Context context;
		public listviewAdapter(Context context, int resourceId,
				List<ListElementData> items) {
			super(context, resourceId, items);
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reads listviewList directly; it is the same list this adapter was given in
			// listviewShow.
			final ListElementData itemdata = listviewList.get(position);
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View showview = mInflater.inflate(R.layout.template_listelement, null);
			RelativeLayout rl=(RelativeLayout)showview.findViewById(R.id.listelement);
			ArrayList<ViewElement> viewitem=new ArrayList<ViewElement>();
			listviewElementShow(viewitem,itemdata);
			ShowView.showView(context, rl, viewitem, null);
			rl.setClickable(true);
			rl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mysoundpool.playbuttonsound();
					itemdatatemp=itemdata;
					try{showDialog(631);}catch(Exception e){}
				} 
		    });
			return showview;
		}
	}

	/**
	 * One player parsed from eight "%%" fields in fixed order: pid, userid, state, gid, win, draw,
	 * loss, name; the array must hold at least eight entries. A name of "KEYNOVALUE" is shown as
	 * "random".
	 */
	class ListElementData {
		String pid;
		String userid;
		String state;
		String gid;
		String winscore;
		String drawscore;
		String lostscore;
		String username;

		public ListElementData(String[] data) {
			this.pid = data[0];
			this.userid = data[1];
			this.state = data[2];
			this.gid = data[3];
			this.winscore = data[4];
			this.drawscore = data[5];
			this.lostscore = data[6];
			this.username = data[7];
			if(this.username.equals("KEYNOVALUE"))
				this.username="random";
		}

		/**
		 * Example: win "3", draw "1", loss "2" gives "Win:3 Draw:1 Loss:2".
		 */
		public String toScoreString() {
			return "Win:" + this.winscore + " Draw:" + this.drawscore
					+ " Loss:" + this.lostscore;
		}
	}

	/**
	 * Checks the flag every 500 ms while isloadingShow holds, writing a register request at ticks
	 * 5, 10, 15 and 20 (after about 2, 4.5, 7 and 9.5 s) and stopping at tick 41, after about 20
	 * s. onPostExecute then dismisses the dialog.
	 */
	private class LoadingCP extends AsyncTask<Integer, String, Integer> {

		@Override
		protected Integer doInBackground(Integer... param) {
			int i=0;
			while(isloadingShow){
				i++;
				if(i==5||i==10||i==15||i==20){
					writeInActivity(CP.register());
				}if(i>40){
					break;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// If dismissing throws, isloadingShow is cleared and the lobby stays open; otherwise a
			// flag still set means no register reply came, and the activity finishes.
			if (result == 1) {
				try{
					if (mInitDialog != null&&mInitDialog.isShowing()) 
						mInitDialog.dismiss();
				}catch(Exception e){
					isloadingShow=false;
				}
				if(isloadingShow)
					loadingFailed();
			}
		}
	}
	
	/**
	 * Request codes for startActivityForResult; NONE equals Activity.RESULT_CANCELED (0), which
	 * onActivityResult compares with resultCode.
	 */
	final int NONE = 0;
	final int PHOTOHRAPH = 1;
	final int PHOTOZOOM = 2;
	final int PHOTORESOULT = 3;
	final int PHOTOPICK = 4;

	/**
	 * True only when external storage is mounted for reading and writing.
	 */
	public boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Set only by createPath, so they stay null until initExternalPath(true) has run with storage
	 * mounted; the icon file steps depend on that.
	 */
	File basepath,myiconpath,temppath;
    /**
     * Creates the ChessLive folder on external storage if needed; icon.jpg holds the cropped icon
     * and temp.jpg the camera shot.
     */
    public void createPath(){
    	basepath=new File(Environment.getExternalStorageDirectory(), "ChessLive");
    	if(!basepath.exists())
    		basepath.mkdir();
    	myiconpath=new File(basepath,"icon.jpg");
    	temppath=new File(basepath,"temp.jpg");
    }
    
    /**
     * Granted from an icon tap: prepares the paths, loads any saved icon and opens the icon source
     * dialog at once. Refusal leaves everything unchanged.
     */
    private PermissionCallback writeExternalStorageCallback = new PermissionCallback() {
	    @Override
	    public void permissionGranted() {
	    	initExternalPath(true);
	    	showDialog(123457);
	    }

	    @Override
	    public void permissionRefused() {
	    }
	};
	
	/**
	 * Decides what tapping the icon does: with storage and permission (extal true) it prepares
	 * paths, shows a saved icon and opens the source dialog; with storage but no permission it
	 * asks for the permission first; without mounted storage it shows the insert-SD-card notice.
	 */
	void initExternalPath(boolean extal){
		
		if(hasSdcard()){
			if(extal){
				createPath();
				readBitMap();
				showBitMap();
				clicklist.get("myicon").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						showDialog(123457);
					}
				});
			}else{
				clicklist.get("myicon").setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mysoundpool.playbuttonsound();
						if (Nammu.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
							writeExternalStorageCallback.permissionGranted();
						else if (Nammu.shouldShowRequestPermissionRationale(ActivityRealTimeMain.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							AlertDialog.Builder ad=new AlertDialog.Builder(ActivityRealTimeMain.this);
							ad.setMessage("In order to set your icon, we need the authority to write external storage on your device.")
							.setCancelable(false)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Nammu.askForPermission(ActivityRealTimeMain.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},writeExternalStorageCallback);
								}
							});
							ad.create().show();
						} else
							Nammu.askForPermission(ActivityRealTimeMain.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},writeExternalStorageCallback);
					}
				});
			}
		}else{
			clicklist.get("myicon").setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mysoundpool.playbuttonsound();
					showDialog(123458);
				}
			});
		}
	}
	
	/**
	 * Wires the name tap to the rename dialog and the icon tap through initExternalPath; before
	 * API 23 write permission is granted at install and counts as held.
	 */
	void takephoto(){
		clicklist.get("username").setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mysoundpool.playbuttonsound();
				showDialog(123456);
			}
		});
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		if(Nammu.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			initExternalPath(true);
		}else{
			initExternalPath(false);
		}
		}else{
			initExternalPath(true);
		}
	}
	
	/**
	 * Reads the URI twice: first only the bounds, then the pixels with inSampleSize chosen so the
	 * longer side lands near 100 px. Example: 1200×800 gives be 12, about 100×66; 90×60 keeps be
	 * 1, as does any square image, which takes neither branch. Returns null when the bounds can't
	 * be read.
	 */
	public static Bitmap getBitmapFormUri(Activity ac, Uri uri)throws FileNotFoundException, IOException {
		InputStream input = ac.getContentResolver().openInputStream(uri);
		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;
		onlyBoundsOptions.inPreferredConfig=Bitmap.Config.ARGB_4444;
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		input.close();
		int originalWidth = onlyBoundsOptions.outWidth;
		int originalHeight = onlyBoundsOptions.outHeight;
		if ((originalWidth == -1) || (originalHeight == -1))
			return null;
		int be = 1;
		if (originalWidth > originalHeight && originalWidth > 100f)
			be = (int) (originalWidth / 100f);
		else if (originalWidth < originalHeight && originalHeight > 100f)
			be = (int) (originalHeight / 100f);
		if (be <= 0)
			be = 1;
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = be;
		bitmapOptions.inDither = true;
		bitmapOptions.inPreferredConfig=Bitmap.Config.ARGB_4444;
		input = ac.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();

		return bitmap;
	}

	/**
	 * Re-encodes until the JPEG is under 101×1024 bytes, since the test divides by 1024 as an
	 * integer. Quality goes 100, 100, 90, 80 and so on, because options is lowered only after each
	 * pass.
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("chesslive", "requestcode "+requestCode+"resultCode "+resultCode+" data "+data);
		if (resultCode == NONE) {
			Log.e("chesslive", "RESULT_CANCELED ");
			return;
		}
		if (requestCode == PHOTOHRAPH) {
			Log.e("chesslive", "PHOTOHRAPH "+data);
			// With EXTRA_OUTPUT set the camera writes into temppath and data carries no image, so
			// the same FileProvider URI is built again here.
			cropPhoto(FileProvider.getUriForFile(ActivityRealTimeMain.this,AUTHORY, temppath));
		}

		if (requestCode == PHOTOPICK) {
			cropPhoto(data.getData());
		}

		if (requestCode == PHOTORESOULT) {
			Log.e("chesslive", "PHOTORESOULT "+data.getData());
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig=Bitmap.Config.ARGB_4444;
			// The crop activity was told to write into myiconpath through the "output" extra, so
			// the icon is read from that file rather than from data.
			CP.myicon=BitmapFactory.decodeFile(myiconpath.getAbsolutePath(), options);
			showBitMap();
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	public void pickPhotoFromAlbum() {
		// The pick result arrives as PHOTOPICK, and its data URI goes to cropPhoto.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, PHOTOPICK);
	}
	
	/**
	 * Asks a crop activity for a square 120×120 image written to myiconpath; the grant flags let
	 * it read a FileProvider URI such as the camera's.
	 */
	public void cropPhoto(Uri uri) {
		 Intent intent = new Intent("com.android.camera.action.CROP");
		 intent.setDataAndType(uri,"image/*"); intent.putExtra("crop", "true");
		 intent.putExtra("aspectX", 1); intent.putExtra("aspectY", 1);
		 intent.putExtra("outputX", 120); intent.putExtra("outputY", 120);
		 intent.putExtra("return-data", true);
		 intent.putExtra("output", Uri.fromFile(myiconpath));
		 intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		 intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		 startActivityForResult(intent, PHOTORESOULT); 
	 }
	
	private Uri getExternalFileUri(){
		String Url=basepath+File.separator+"temp.jpg";
		Uri uri ;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			uri=FileProvider.getUriForFile(this, AUTHORY,new File(Url));
		else uri= Uri.fromFile(new File(Url));
		return uri;
	}
	
	/**
	 * Variant that passes the bitmap in the "data" extra instead of a URI, with the same 120×120
	 * square request and request code.
	 */
	public void cropPhoto(Bitmap bm) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		intent.putExtra("data", bm);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * Writes CP.myicon as a JPEG at quality 75 into myiconpath so readBitMap finds it next time;
	 * any exception is ignored.
	 */
	public void saveBitMap() {
		try {
			FileOutputStream fos=new FileOutputStream(myiconpath);
			CP.myicon.compress(Bitmap.CompressFormat.JPEG, 75, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {}
		return;
	}

	/**
	 * Loads the saved icon when the file exists, decoded as ARGB_4444, which takes two bytes per
	 * pixel against four for ARGB_8888.
	 */
	public void readBitMap() {
		try {
			if(myiconpath.exists()){
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig=Bitmap.Config.ARGB_4444;
				CP.myicon=BitmapFactory.decodeFile(myiconpath.getAbsolutePath(), options);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Skips a null or recycled bitmap, since a recycled bitmap can't be drawn.
	 */
	public void showBitMap() {
		if (CP.myicon != null&&!CP.myicon.isRecycled()) {
			((ImageView)clicklist.get("myicon")).setImageBitmap(CP.myicon);
		}
	}
	
}
