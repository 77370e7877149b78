/*
 * Keeps the game's settings in static fields that mirror keys in lgApp.settings. init loads every
 * field from storage, with defaults for missing keys. Each setter updates its field and then
 * writes the same key with commit(), which saves synchronously on the calling thread. Until init
 * runs, getters return the field initialisers or Java defaults. Two getters check their value and
 * store a default when it is out of range.
 */
package com.dalrano.viewelement;

import android.content.SharedPreferences;

import com.dalrano.chesslive.RSA;
import com.dalrano.chesslive.lgApp;

public class SCsetting {
	/*
	 * play with own pieces?
	 */
	private static boolean onepieces;
	/*
	 * true:player1 choose WHITE 
	 */
	private static boolean twoplayer1iswhite;
	private static String twoplayer1;
	private static String twoplayer2;
	private static String oneopponent;
	private static String onename;
	/*
	 * play with one or two players?
	 */
	public static boolean playernum=true;
	/*
	 * highest score
	 */
	public static int highscore;
	/**
	 * Stays true until init reads FIRSTTIMEWIN; setFirstTimeWin can only clear it.
	 */
	private static boolean firstTimeWin=true;
	
	private static boolean optionisoldpiece=true;
	private static boolean optionissound;
	/*
	 * true:rotate chess
	 */
	private static boolean optionisrotato;
	
	private static boolean optionisinittime;
	private static int optioninittime;
	
	private static int onelevel;
	
	//use new(true) chessboard or old(false)
	public static boolean chessboard=true;
	
	
	public static void init(){
			// These defaults apply only when the key has never been written.
			onename=lgApp.settings.getString("ONENAME", "Player");
			oneopponent=lgApp.settings.getString("ONEOPPONENT", "Android");
			onelevel=lgApp.settings.getInt("ONELEVEL", 1);
		
			twoplayer1=lgApp.settings.getString("TWOPLAYER1", "Player1");
			twoplayer2=lgApp.settings.getString("TWOPLAYER2", "Player2");
		
		optionisoldpiece=lgApp.settings.getBoolean("OPTIONOLDPIECE", true);
		optionissound=lgApp.settings.getBoolean("OPTIONSOUND", true);
		optionisrotato=lgApp.settings.getBoolean("OPTIONROTATO", false);

		optionisinittime=lgApp.settings.getBoolean("OPTIONISINITTIME", false);
		optioninittime=lgApp.settings.getInt("OPTIONTIME", 5);
		
		firstTimeWin=lgApp.settings.getBoolean("FIRSTTIMEWIN", true);
		
		// The flag is stored as an int, 1 for true and 2 for false. Any value other than 1 reads
		// as false, and a missing key gives true.
		if(lgApp.settings.getInt("ONEPIECES", 1)==1){
			onepieces=true;
		}else
			onepieces=false;
		
		if(lgApp.settings.getInt("TWOPLAYER1ISWHITE", 1)==1){
			twoplayer1iswhite=true;
		}else
			twoplayer1iswhite=false;
		
		// The high score is stored as an encrypted string. A missing key gives 0; otherwise the
		// decrypted text goes to Integer.parseInt, which throws NumberFormatException out of init
		// if it is not a number.
		String s=lgApp.settings.getString("HIGHSCORE", null);
		if(s==null)
			highscore=0;
		else
			highscore=Integer.parseInt(RSA.decrypt(s));
	}
	
	/**
	 * Callers get the preferences object itself. Anything they write through it skips the cached
	 * fields, which only pick up the change on the next init.
	 */
	public static SharedPreferences getsetting(){
		return lgApp.settings;
	}
	
	public static String getOnename() {
		return onename;
	}
	public static void setOnename(String onename) {
		SCsetting.onename = onename;
		lgApp.settings.edit().putString("ONENAME", onename).commit();
	}
	
	public static String getOneopponent() {
		return oneopponent;
	}
	public static void setOneopponent(String oneopponent) {
		SCsetting.oneopponent = oneopponent;
		lgApp.settings.edit().putString("ONEOPPONENT", oneopponent).commit();
	}

	public static int getOnelevel() {
		// Any level outside 1..6 is reset to 1 and saved before it is returned; a stored 9 returns
		// 1 and is overwritten.
		if(onelevel<1||onelevel>6)
			setOnelevel(1);
		return onelevel;
	}
	public static void setOnelevel(int onelevel) {
		SCsetting.onelevel = onelevel;
		lgApp.settings.edit().putInt("ONELEVEL", onelevel).commit();
	}
	public static boolean isOnepieces() {
		return onepieces;
	}
	public static void setOnepieces(boolean onepieces) {
		SCsetting.onepieces = onepieces;
		// Writes 1 or 2, matching how init decodes ONEPIECES.
		if(onepieces)
			lgApp.settings.edit().putInt("ONEPIECES", 1).commit();
		else
			lgApp.settings.edit().putInt("ONEPIECES", 2).commit();
	}
	
	public static String getTwoplayer1() {
		return twoplayer1;
	}
	public static void setTwoplayer1(String twoplayer1) {
		SCsetting.twoplayer1 = twoplayer1;
		lgApp.settings.edit().putString("TWOPLAYER1", twoplayer1).commit();
	}
	public static boolean isTwoplayer1iswhite() {
		return twoplayer1iswhite;
	}
	public static void setTwoplayer1iswhite(boolean twoplayer1iswhite) {
		SCsetting.twoplayer1iswhite = twoplayer1iswhite;
		// Same 1/2 encoding as ONEPIECES, decoded in init.
		if(twoplayer1iswhite)
			lgApp.settings.edit().putInt("TWOPLAYER1ISWHITE", 1).commit();
		else
			lgApp.settings.edit().putInt("TWOPLAYER1ISWHITE", 2).commit();
	}
	public static String getTwoplayer2() {
		return twoplayer2;
	}
	public static void setTwoplayer2(String twoplayer2) {
		SCsetting.twoplayer2 = twoplayer2;
		lgApp.settings.edit().putString("TWOPLAYER2", twoplayer2).commit();
	}
	
	public static boolean isOptionissound() {
		return optionissound;
	}

	public static boolean isOptionisoldpiece() {
		return optionisoldpiece;
	}
	public static void setOptionisoldpiece(boolean optionisoldpiece1) {
		optionisoldpiece = optionisoldpiece1;
		lgApp.settings.edit().putBoolean("OPTIONOLDPIECE", optionisoldpiece).commit();
	}
	/**
	 * Flips the current value and saves it, so two calls bring back the original setting.
	 */
	public static void changeOptionisoldpiece() {
		optionisoldpiece = !optionisoldpiece;
		lgApp.settings.edit().putBoolean("OPTIONOLDPIECE", optionisoldpiece).commit();
	}
	public static void setOptionissound(boolean optionissound) {
		SCsetting.optionissound = optionissound;
		lgApp.settings.edit().putBoolean("OPTIONSOUND", optionissound).commit();
	}
	public static boolean isOptionisrotato() {
		return optionisrotato;
	}
	public static void setOptionisrotato(boolean optionisrotato) {
		SCsetting.optionisrotato = optionisrotato;
		lgApp.settings.edit().putBoolean("OPTIONROTATO", optionisrotato).commit();
	}
	public static boolean isOptionisinittime() {
		return optionisinittime;
	}
	public static void setOptionisinittime(boolean optionisinittime) {
		SCsetting.optionisinittime = optionisinittime;
		lgApp.settings.edit().putBoolean("OPTIONISINITTIME", optionisinittime).commit();
	}
	public static int getOptioninittime() {
		// Only 5, 10, 15 and 30 are accepted. Any other value, including the 0 held before init,
		// is replaced by 5 and saved.
		if(optioninittime!=5&&optioninittime!=10&&optioninittime!=15&&optioninittime!=30)
			setOptioninittime(5);
		return optioninittime;
	}
	public static void setOptioninittime(int optioninittime) {
		SCsetting.optioninittime = optioninittime;
		lgApp.settings.edit().putInt("OPTIONTIME", optioninittime).commit();
	}
	public static boolean isFirstTimeWin() {
		return firstTimeWin;
	}
	/**
	 * Takes no argument and always stores false. After the next init, FIRSTTIMEWIN reads false, so
	 * the flag never returns to true.
	 */
	public static void setFirstTimeWin() {
		SCsetting.firstTimeWin = false;
		lgApp.settings.edit().putBoolean("FIRSTTIMEWIN", firstTimeWin).commit();
	}
	

}
