/*
 * Keeps one featured game as a serialized object in a private app file, and tracks in a static
 * flag whether its picture still needs downloading. setFeatureScreenGame reads the stored game and
 * compares it with the new one. It rewrites the file only when the new game has non-empty image
 * and market URIs and differs from the stored one. getFeatureScreenGame reads the stored game
 * back, giving null when the file is absent or unreadable.
 */
package com.doodlemobile.gamecenter.featurescreen;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FeatureScreenPrefercence {
	
	private static final String settingFile = "gamecenter_Featurescreen_settings";
	/**
	 * Not persisted: it starts false each time the class is loaded and changes only through the
	 * setters below.
	 */
	private static boolean NeedToDownloadPic = false;
	public static boolean isNeedDownloadPic(){
		return NeedToDownloadPic;
	}
	
	public static void setNeedDownloadPic(boolean b){
		NeedToDownloadPic = b;
	}
	
	public static void setFeatureScreenGame(Context context,FeatureScreenGame game){
		
		FeatureScreenGame g = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try{
			fis = context.openFileInput(settingFile);
			ois = new ObjectInputStream(fis);
			g = (FeatureScreenGame)ois.readObject();
			
		}catch (Exception e){
			e.printStackTrace();
			// A missing or unreadable file counts as no saved game, so any valid new game gets
			// written.
			g = null;
		}finally{
			try{
				if(ois!=null)
					ois.close();
				if(fis!=null)
					fis.close();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		
		// Only store the game and request a picture download when it differs from the saved one
		if(g != null && game!=null && g.imageuri !=null && g.imageuri.equals(game.imageuri) && g.mMarketUri!=null && g.mMarketUri.equals(game.mMarketUri)){
			NeedToDownloadPic = false;
		}else if(game == null || game.imageuri == null || game.mMarketUri == null || game.imageuri.length() == 0 || game.mMarketUri.length() == 0){
			// A null game or an empty URI neither overwrites nor clears the saved game.
			NeedToDownloadPic = false;
		}else{
			FileOutputStream fos = null;
			ObjectOutputStream oos = null;
			try{
				fos = context.openFileOutput(settingFile, Context.MODE_PRIVATE);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(game);
				oos.flush();
				// Set only after the object is written and flushed; any write error leaves the
				// flag false.
				NeedToDownloadPic = true;
			}catch (Exception e){
				NeedToDownloadPic = false;
				e.printStackTrace();
			}finally{
				try{
					if (oos != null)
						oos.close();
					if (fos != null)
						fos.close();
				}catch (Exception e){
					e.printStackTrace();
				}
				
			}
		}
	}
	
	public static FeatureScreenGame getFeatureScreenGame(Context context){
		
		FeatureScreenGame fsg = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		
		try{
			fis = context.openFileInput(settingFile);
			ois = new ObjectInputStream(fis);
			fsg = (FeatureScreenGame)ois.readObject();
		}catch (Exception e){
			e.printStackTrace();
			fsg = null;
		}finally{
			try{
				if(ois!=null)
					ois.close();
				if(fis!=null)
					fis.close();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return fsg;
	}
}
