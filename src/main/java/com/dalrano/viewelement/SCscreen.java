/*
 * Converts the current display size into layout scale factors and four text sizes, all held in
 * static fields for other classes to read. Nothing is set until init runs, so the fields stay 0
 * before that call. The context passed to init must be an Activity, because it is cast to one to
 * reach the window manager.
 */
package com.dalrano.viewelement;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

public class SCscreen {
	public static int width; 
	public static int height;
	
	public static float scaleX;
	public static float scaleY;
	
	public static int size1;
	public static int size2;
	public static int size3;
	public static int size4;
	
	private static void setsize(int size1,int size2,int size3,int size4)
	{
		SCscreen.size1=size1;
		SCscreen.size2=size2;
		SCscreen.size3=size3;
		SCscreen.size4=size4;
	}
	public static void init(Context context)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		 
        ((Activity)context).getWindowManager().getDefaultDisplay()  
                .getMetrics(metrics);
        
        // Width takes the shorter side and height the longer, so the values describe a portrait
        // screen even in landscape; 800x480 metrics give width 480 and height 800.
        width = ((metrics.widthPixels<metrics.heightPixels)?metrics.widthPixels:metrics.heightPixels);
        height = ((metrics.widthPixels>metrics.heightPixels)?metrics.widthPixels:metrics.heightPixels);
        
        // Layout coordinates are written for a 480x800 canvas; a 720x1280 screen gives scaleX =
        // scaleY = 1.5.
        scaleX=width*1.0f/480;
        scaleY=height*1.0f/800;
        
        //init "size"
		Log.e("devlog", "scsceen init density "+metrics.density+" dip "+metrics.densityDpi+" pixel "+metrics.widthPixels);
		float dpi=metrics.densityDpi;
		// r is the portrait width in inches. For example, 480 px at 240 dpi gives r=2, so
		// size1=round(21.4)=21.
		float r=width*1.0f/dpi;
		setsize(Math.round(10.7f*r),Math.round(9.8f*r),Math.round(8.9f*r),Math.round(6.2f*r));
	}
}
