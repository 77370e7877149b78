/*
 * Pairs a bitmap with an id taken from a class-wide counter.
 */
package com.dalrano.chesslive;

import android.graphics.Bitmap;

public class BitmapWrapper{
	private static int incrementId;
	
	private final int id = incrementId++;
	public Bitmap bmp;
	
	public int getId() {
		return id;
	}
}
