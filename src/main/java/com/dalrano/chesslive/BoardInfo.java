/*
 * Holds the board size, square width and scale in static fields shared app-wide, all replaced
 * together by set.
 */
package com.dalrano.chesslive;

public class BoardInfo{
	public static int BOARD_WIDTH;
	public static int BOARD_HEIGHT;
	public static double SQR_WIDTH;
	public static double SCALE;
	
	public static void set(int width,int height,double sqrwidth,double scale){
		BOARD_WIDTH = width;
		BOARD_HEIGHT = height;
		SQR_WIDTH = sqrwidth;
		SCALE = scale;
	}
}
