/*
 * Integer codes for the twelve piece kinds and the hint marker, plus base pixel heights per kind
 * that PiecesDrawable multiplies by the board scale.
 */
package com.dalrano.chesslive;

public class PiecesType {
	/**
	 * Codes 1 to 13 are the values Textures.getBitmap switches on, and adding 100 to a code
	 * selects its second bitmap set.
	 */
	public static final int YELLOWKING= 1;
	public static final int YELLOWQUEEN = 2;
	public static final int YELLOWROOK = 3;
	public static final int YELLOWBISHOP = 4;
	public static final int YELLOWKNIGHT = 5;
	public static final int YELLOWPAWN= 6;
	
	public static final int BLACKKING = 7;
	public static final int BLACKQUEEN = 8;
	public static final int BLACKROOK = 9;
	public static final int BLACKBISHOP = 10;
	public static final int BLACKKNIGHT = 11;
	public static final int BLACKPAWN= 12;
	public static final int HINTS = 13;
	
	/**
	 * Each height is shared by both colors of that piece.
	 */
	public static final int KINGHEIGHT = 81;
	public static final int QUEENHEIGHT = 78;
	public static final int ROOKHEIGHT = 74;
	public static final int BISHOPHEIGHT = 81;
	public static final int KNIGHTHEIGHT = 68;
	public static final int PAWNHEIGHT = 66;
	
	
	public static final int HINTSHEIGHT = 60;
}
