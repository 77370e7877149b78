/*
 * Keeps the app's session state in static fields and builds the text requests sent to the other
 * side. Local and opponent identity, scores, game state and chat rows live here, shared by every
 * caller. Each request method starts a MsgCmdKeyValue from a fixed ";request=name;" header, adds
 * key/value pairs mostly read from these fields, and returns its toString. The values sent are
 * therefore whatever the fields hold at the moment of the call.
 */
package com.dalrano.chesslive;

import android.graphics.Bitmap;
import android.os.Handler;

import com.dalrano.Connect.MsgCmdKeyValue;
import com.dalrano.Connect.UUID;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CP {
	
	/**
	 * Sentinel for an unknown value: ids and names start as it, and the getters turn it into "0"
	 * or "Loading..." for display.
	 */
	public static final String nokey = "KEYNOVALUE";
	public static final String waithand = "waithand";
	public static Bitmap myicon = null;
	public static final String freedom = "freedom";
	public static final String chessing = "chessing";
	public static final String waitaccept = "waitaccept";

	public static final int  S_LAYOUT_CHESS=100;
	public static final int  S_LAYOUT_CHAT=101;
	public static final int  S_LAYOUT_RESIGN=102;

	public static final int  S_CHESSSTATE_NOTHING=110;
	public static final int  S_CHESSSTATE_YOURMOVE=111;
	public static final int  S_CHESSSTATE_THEIRMOVE=112;
	public static final int  S_CHESSSTATE_YOUWIN=113;
	public static final int  S_CHESSSTATE_YOUDRAW=114;
	public static final int  S_CHESSSTATE_YOULOSS=115;
	public static final int  S_CHESSSTATE_WAITING=116;
	public static final int  S_CHATICON_CHAT=120;
	public static final int  S_CHATICON_CHESSBOARD=121;
	
	public static final int  S_HANDSUPCHESS_WAITHAND=130;
	public static final int  S_HANDSUPCHESS_BACK=131;
	public static final int  S_HANDSUPCHESS_FOREHEAD=132;
	public static final int  S_HANDSUPCHESS_BANDF=133;
	public static final int  S_HANDSUPCHESS_END=134;
	
	public static final int  S_OPSTATE_WHITE=140;
	public static final int  S_OPSTATE_GREEN=141;
	public static final int  S_OPSTATE_GREENHAND=142;
	public static String opstate = null;

	public static boolean handsupbug = false;
	public static boolean isHomeQuit = false;

	public static Handler mhandcallback = null;
	
	private static SimpleDateFormat dformat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	private static String userid = nokey;
	private static String username = nokey;
	private static int winscore = 0;
	private static int drawscore = 0;
	private static int losescore = 0;
	public static String state = freedom;
	public static String opid = nokey;
	/**
	 * Starts null, so an opponent chat row built before setopName has a null name.
	 */
	private static String opname = null;
	private static String opwinscore = "0";
	private static String opdrawscore = "0";
	private static String oplostscore = "0";

	public static int turn = 0;
	public static boolean istimeloop = true;
	public static boolean ispiecewhite = true;
	public static boolean ischessboardclick = true;
	public static ArrayList<String> moves = new ArrayList<String>();

	/**
	 * One chat row: who false is the local user, who true the opponent; the name is looked up and
	 * the time stamped when the row is built.
	 */
	public static class ListElementData {
		public boolean who;
		public String name;
		public String text;
		public String time;

		public ListElementData(boolean who, String text) {
			this.who = who;
			if (who == false) {
				name = getusername();
			} else {
				name = getopName();
			}
			this.text = text;
			time = dformat.format(new Date());
		}
	}

	public static ArrayList<ListElementData> listviewList = new ArrayList<ListElementData>();

	public static void setopName(String name) {
		opname = name;
	}

	public static String getopName() {
		return opname;
	}

	/**
	 * Stored as given; a nokey score is shown as "0" only by the getters below.
	 */
	public static void setopScore(String wscore, String dscore, String lscore) {
		opwinscore = wscore;
		opdrawscore = dscore;
		oplostscore = lscore;
	}

	public static String getopwscore() {
		if (opwinscore.equals(nokey))
			return "0";
		return opwinscore;
	}

	public static String getopdscore() {
		if (opdrawscore.equals(nokey))
			return "0";
		return opdrawscore;
	}

	public static String getoplscore() {
		if (oplostscore.equals(nokey))
			return "0";
		return oplostscore;
	}

	/**
	 * Returns true only when the id or the name differs from what is stored; for example, stored
	 * ("a","b") and a call with ("a","c") replaces both and returns true.
	 */
	public static boolean setUserInfo(String id, String uname) {
		if (userid.equals(id) && username.equals(uname))
			return false;
		userid = id;
		username = uname;
		return true;
	}

	/**
	 * Unlike setUserInfo, this rejects a nokey id or name, but it does not compare with the stored
	 * values, so an identical pair still returns true.
	 */
	public static boolean setUserInfoDalraNo(String id, String uname) {
		if (id.equals(nokey) || uname.equals(nokey))
			return false;
		userid = id;
		username = uname;
		return true;
	}

	public static String getuserid() {
		return userid;
	}

	public static String getusername() {
		if (username.equals(nokey))
			return "Loading...";
		return username;
	}

	/**
	 * Only takes effect while all three local counts are zero: after setscore(3,1,2), a later
	 * setscore(5,0,0) is ignored. A call with (0,0,0) leaves the gate open.
	 */
	public static void setscore(int win, int draw, int lose) {
		if (winscore == 0 && drawscore == 0 && losescore == 0) {
			winscore = win;
			drawscore = draw;
			losescore = lose;
		}
	}

	/**
	 * For example, counts 3, 1 and 2 give "Win:3 Draw:1 Loss:2".
	 */
	public static String getscore() {
		return "Win:" + winscore + " Draw:" + drawscore + " Loss:" + losescore;
	}

	// the number of wins+1 draws+0 loss-1
	public static void addscore(int score) {
		// Any score other than 1, -1 or 0 changes no count.
		if (score == 1)
			winscore += 1;
		else if (score == -1)
			losescore += 1;
		else if (score == 0)
			drawscore += 1;

	}
	public static int TIME = 300;
	/**
	 * Starts on the chess layout.
	 */
	public static int istLayout = S_LAYOUT_CHESS;

	public static int countChat = 0;
	public static int yourtime = 0;
	public static int mytime = 0;

	/**
	 * Sends the raw username, so nokey goes out as-is before a name is set, unlike getusername.
	 */
	public final static String idle() {
		MsgCmdKeyValue mv = new MsgCmdKeyValue(";request=idle;");
		mv.add("state", state);
		mv.add("opid", opid);

		mv.add("userid", userid);
		mv.add("username", username);
		return mv.toString();
	}

	public static String register() {
		MsgCmdKeyValue cmd = new MsgCmdKeyValue(";request=register;");
		return cmd.toString();
	}

	public static String random() {
		MsgCmdKeyValue cmd = new MsgCmdKeyValue(";request=random;");
		return cmd.toString();
	}

	/**
	 * Strips "=" and ";" because they delimit the message's key/value pairs; "a=b;" becomes "ab".
	 * A name that is empty after stripping, such as "==", is sent as nokey.
	 */
	public static String search(String name) {
		MsgCmdKeyValue cmd = new MsgCmdKeyValue(";request=search;");
		String k = name.replaceAll("=", "");
		k = k.replaceAll(";", "");
		if (k.length() > 0)
			cmd.add("name", k);
		else
			cmd.add("name", nokey);

		return cmd.toString();
	}

	/**
	 * Adds the move string unescaped, next to the current opid field.
	 */
	public static String move(String move) {
		MsgCmdKeyValue cmd = new MsgCmdKeyValue(";request=move;");
		cmd.add("opid", opid);
		cmd.add("move", move);
		return cmd.toString();
	}

	/**
	 * For example, "a=b;c" is sent as "a>>>L<<<b]]]G[[[c" under the key "textt".
	 */
	public static String chat(String text) {
		MsgCmdKeyValue cmd = new MsgCmdKeyValue(";request=chat;");
		cmd.add("opid", opid);
		// escape the key/value delimiters of the message format
		String k = text.replaceAll("=", ">>>L<<<");
		k = k.replaceAll(";", "]]]G[[[");
		cmd.add("textt", k);

		return cmd.toString();
	}

	/**
	 * Uses the opid argument, not the static field, and adds a fresh UUID.getUUID() value as pid
	 * plus the local scores as decimal strings.
	 */
	public static String invite(String opid) {
		MsgCmdKeyValue cmd = new MsgCmdKeyValue(";request=invite;");
		cmd.add("opid", opid);
		cmd.add("pid", UUID.getUUID());
		cmd.add("userid", userid);

		cmd.add("username", username);
		cmd.add("winscore", "" + winscore);
		cmd.add("drawscore", "" + drawscore);
		cmd.add("lostscore", "" + losescore);

		return cmd.toString();
	}

	/**
	 * Sends the raw username along with the given opponent id.
	 */
	public static String reject(String opid) {
		MsgCmdKeyValue cmd = new MsgCmdKeyValue(";request=reject;");
		cmd.add("opid", opid);
		cmd.add("username", username);

		return cmd.toString();
	}

	/**
	 * Carries only the given opponent id.
	 */
	public static String accept(String opid) {
		MsgCmdKeyValue cmd = new MsgCmdKeyValue(";request=accept;");
		cmd.add("opid", opid);
		return cmd.toString();
	}

	/**
	 * Carries no key/value pairs beyond the header.
	 */
	public static String handsup() {
		MsgCmdKeyValue cmd = new MsgCmdKeyValue(";request=handsup;");
		return cmd.toString();
	}

	public static String dowin(int result) {
		MsgCmdKeyValue cmd = new MsgCmdKeyValue(";request=dowin;");
		// For any other value of result, the request is sent without a win key.
		if (result == 1)
			cmd.add("win", "WIN");
		else if (result == -1)
			cmd.add("win", "LOSE");
		else if (result == 0)
			cmd.add("win", "DRAW");
		return cmd.toString();
	}

	/**
	 * Sends the currently stored id and name as they are, including nokey if they are still unset.
	 */
	public static String changUserInfo() {
		MsgCmdKeyValue cmd = new MsgCmdKeyValue(";request=changeuser;");
		cmd.add("userid", userid);
		cmd.add("username", username);
		return cmd.toString();
	}

	/**
	 * isRun is sent as "yes" or "no".
	 */
	public static String gameResign(boolean isRun) {
		MsgCmdKeyValue cmd = new MsgCmdKeyValue(";request=resign;");
		cmd.add("opid", opid);
		if (isRun) {
			cmd.add("isrun", "yes");
		} else {
			cmd.add("isrun", "no");
		}
		return cmd.toString();
	}

	/**
	 * Carries only the current opid field.
	 */
	public static String gameDrawRequest() {
		MsgCmdKeyValue cmd = new MsgCmdKeyValue(";request=drawrequset;");
		cmd.add("opid", opid);
		return cmd.toString();
	}

	/**
	 * agree is sent as "YES" or "NO".
	 */
	public static String gameDrawResponse(boolean agree) {
		MsgCmdKeyValue cmd = new MsgCmdKeyValue(";request=drawresponse;");
		cmd.add("opid", opid);
		if (agree) {
			cmd.add("agree", "YES");
		} else {
			cmd.add("agree", "NO");
		}
		return cmd.toString();
	}

	/**
	 * Carries only the current opid field.
	 */
	public static String returnfree() {
		MsgCmdKeyValue cmd = new MsgCmdKeyValue(";request=returnfree;");
		cmd.add("opid", opid);
		return cmd.toString();
	}
}
