/*
 * Static analytics entry points whose bodies are all empty, so every call here returns at once and
 * records nothing.
 */
package com.doodlemobile.gamecenter;

import android.content.Context;

public class GoogleAnaylise {
	public static void start(Context context){
	}
	
	public static void logEvent(String event){
	}
	
	public static void logAppear(String event){
	}
	
	public static void logRefresh(String event){
	}
	
	public static void commit(){
	}
	
	public static void stop(){
	}
}
