/*
 * Holds static bitmaps for every piece kind and the hint marker in two sets, a d set and an e set,
 * each in its own BitmapWrapper. loadPieces first calls initPieces, which recycles any bitmaps
 * still held and replaces every wrapper with an empty one, then decodes each drawable resource
 * into its wrapper and sets the initialed flag. getBitmap maps a PiecesType code to the d set, or
 * that code plus 100 to the e set, and returns null until loading has filled the slot. des reports
 * whether any of the 26 slots lacks a bitmap.
 */
package com.dalrano.chesslive;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Textures {
	
	/**
	 * Becomes true at the end of loadPieces and initPieces does not clear it, so isInitialed tells
	 * that a load has completed at least once, not that bitmaps are present now.
	 */
	private static boolean initialed = false;
	
	/**
	 * The d set, returned for plain PiecesType codes.
	 */
	private static BitmapWrapper blackRookd;
	private static BitmapWrapper blackKnightd;
	private static BitmapWrapper blackBishopd;
	private static BitmapWrapper blackQueend;
	private static BitmapWrapper blackKingd;
	private static BitmapWrapper blackPawnd;
	
	private static BitmapWrapper yellowPawnd;
	private static BitmapWrapper yellowRookd;
	private static BitmapWrapper yellowKnightd;
	private static BitmapWrapper yellowBishopd;
	private static BitmapWrapper yellowQueend;
	private static BitmapWrapper yellowKingd;
	
	private static BitmapWrapper hintsd;
	
	/**
	 * The e set, returned for PiecesType codes plus 100.
	 */
	private static BitmapWrapper blackRooke;
	private static BitmapWrapper blackKnighte;
	private static BitmapWrapper blackBishope;
	private static BitmapWrapper blackQueene;
	private static BitmapWrapper blackKinge;
	private static BitmapWrapper blackPawne;
	
	private static BitmapWrapper yellowPawne;
	private static BitmapWrapper yellowRooke;
	private static BitmapWrapper yellowKnighte;
	private static BitmapWrapper yellowBishope;
	private static BitmapWrapper yellowQueene;
	private static BitmapWrapper yellowKinge;
	
	private static BitmapWrapper hintse;
	
	public static boolean des() {
		// Returns false only when all 26 wrappers exist and hold a bitmap; one null wrapper or bmp
		// makes it true. Only null is checked, so a recycled bitmap still counts as present.
		if(blackRookd != null && blackRookd.bmp != null &&
		   blackKnightd !=null&& blackKnightd.bmp != null &&
		   blackBishopd != null&& blackBishopd.bmp != null &&
		   blackQueend !=null&& blackQueend.bmp != null &&
		   blackKingd != null&& blackKingd.bmp != null &&
		   blackPawnd != null&& blackPawnd.bmp != null &&

		   yellowPawnd !=null&&yellowPawnd.bmp != null &&
		   yellowRookd !=null&&yellowRookd.bmp != null &&
		   yellowKnightd != null&&yellowKnightd.bmp != null&&
		   yellowBishopd != null&&yellowBishopd.bmp != null&&
		   yellowQueend != null&&yellowQueend.bmp != null &&
		   yellowKingd != null&&yellowKingd.bmp != null&&
		   
		   hintsd != null&&hintsd.bmp != null &&
		   
		   
		      blackRooke !=null&&  blackRooke.bmp != null &&
		   blackKnighte != null&&  blackKnighte.bmp != null&&
		   blackBishope !=null&&  blackBishope.bmp != null&&
		   blackQueene != null&&  blackQueene.bmp != null &&
		   blackKinge != null&&  blackKinge.bmp != null  &&
		   blackPawne != null&&  blackPawne.bmp != null   &&
		                         
		    yellowPawne !=null&&  yellowPawne.bmp != null  &&
		    yellowRooke !=null&&  yellowRooke.bmp != null  &&
		    yellowKnighte !=null&&  yellowKnighte.bmp != null &&
		    yellowBishope != null&&  yellowBishope.bmp != null &&
		    yellowQueene !=null&&  yellowQueene.bmp != null &&
		    yellowKinge !=null&&  yellowKinge.bmp != null &&
		    
		    hintse != null&&hintse.bmp != null)
		    return false;
		return true;
	}
	
	/**
	 * Frees one bitmap and drops the reference; null wrappers and already recycled bitmaps are
	 * skipped, so repeat calls do nothing.
	 */
	private static void initOnePiece(BitmapWrapper bitmap) {
		if(bitmap != null && bitmap.bmp != null && !bitmap.bmp.isRecycled()) {
			bitmap.bmp.recycle();
			bitmap.bmp = null;
		}
	}
	
	public static void initPieces() {
		// Recycling must come before the wrappers are replaced below, since the old bitmaps could
		// no longer be reached to free afterwards.
		initOnePiece(blackRookd);
		initOnePiece(blackKnightd);
		initOnePiece(blackBishopd);
		initOnePiece(blackQueend);
		initOnePiece(blackKingd);
		initOnePiece(blackPawnd);
		
		initOnePiece(yellowPawnd);
		initOnePiece(yellowRookd);
		initOnePiece(yellowKnightd);
		initOnePiece(yellowBishopd);
		initOnePiece(yellowQueend);
		initOnePiece(yellowKingd);
		
		initOnePiece(hintsd);
		
		initOnePiece(blackRooke);
		initOnePiece(blackKnighte);
		initOnePiece(blackBishope);
		initOnePiece(blackQueene);
		initOnePiece(blackKinge);
		initOnePiece(blackPawne);
		
		initOnePiece(yellowPawne);
		initOnePiece(yellowRooke);
		initOnePiece(yellowKnighte);
		initOnePiece(yellowBishope);
		initOnePiece(yellowQueene);
		initOnePiece(yellowKinge);
		
		initOnePiece(hintse);
		
		// New wrappers start with no bitmap. Bitmaps handed out earlier, such as
		// PiecesDrawable.drawable, now refer to recycled objects and need a fresh getBitmap call.
		blackRookd = new BitmapWrapper();
		blackKnightd = new BitmapWrapper();
		blackBishopd = new BitmapWrapper();
		blackQueend = new BitmapWrapper();
		blackKingd = new BitmapWrapper();
		blackPawnd = new BitmapWrapper();
		
		yellowPawnd = new BitmapWrapper();
		yellowRookd = new BitmapWrapper();
		yellowKnightd = new BitmapWrapper();
		yellowBishopd = new BitmapWrapper();
		yellowQueend = new BitmapWrapper();
		yellowKingd = new BitmapWrapper();
		
		hintsd = new BitmapWrapper();
		
		blackRooke = new BitmapWrapper();
		blackKnighte = new BitmapWrapper();
		blackBishope = new BitmapWrapper();
		blackQueene = new BitmapWrapper();
		blackKinge = new BitmapWrapper();
		blackPawne = new BitmapWrapper();
		
		yellowPawne = new BitmapWrapper();
		yellowRooke = new BitmapWrapper();
		yellowKnighte = new BitmapWrapper();
		yellowBishope = new BitmapWrapper();
		yellowQueene = new BitmapWrapper();
		yellowKinge = new BitmapWrapper();
		
		hintse = new BitmapWrapper();
	}
	
	public static void loadPieces(Context context) {
		// Must run first: it creates the wrappers that load writes into.
		initPieces();
		
		Resources r = context.getResources();
		
		BitmapFactory.Options options=new BitmapFactory.Options();
		// Keeps resource bitmaps at their stored pixel size; piece heights are scaled separately
		// through BoardInfo.SCALE in PiecesDrawable.
		options.inScaled = false;
		
		// Resource numbers do not follow slot order: black queen uses 5 and black king 4.
		load(r, R.drawable.s4_black1d, blackRookd, options);
		load(r, R.drawable.s4_black2d, blackKnightd, options);
		load(r, R.drawable.s4_black3d, blackBishopd, options);
		load(r, R.drawable.s4_black5d, blackQueend, options);
		load(r, R.drawable.s4_black4d, blackKingd, options);
		load(r, R.drawable.s4_black6d, blackPawnd, options);
		
		// Yellow pawn uses 1, rook 2, knight 4 and bishop 3, a different pairing from the black
		// set.
		load(r, R.drawable.s4_yellow1d, yellowPawnd, options);
		load(r, R.drawable.s4_yellow2d, yellowRookd, options);
		load(r, R.drawable.s4_yellow4d, yellowKnightd, options);
		load(r, R.drawable.s4_yellow3d, yellowBishopd, options);
		load(r, R.drawable.s4_yellow5d, yellowQueend, options);
		load(r, R.drawable.s4_yellow6d, yellowKingd, options);
		
		load(r, R.drawable.s4_dotd, hintsd, options);
		
		load(r, R.drawable.s4_black1e, blackRooke, options);
		load(r, R.drawable.s4_black2e, blackKnighte, options);
		load(r, R.drawable.s4_black3e, blackBishope, options);
		load(r, R.drawable.s4_black5e, blackQueene, options);
		load(r, R.drawable.s4_black4e, blackKinge, options);
		load(r, R.drawable.s4_black6e, blackPawne, options);
		
		load(r, R.drawable.s4_yellow1e, yellowPawne, options);
		load(r, R.drawable.s4_yellow2e, yellowRooke, options);
		load(r, R.drawable.s4_yellow4e, yellowKnighte, options);
		load(r, R.drawable.s4_yellow3e, yellowBishope, options);
		load(r, R.drawable.s4_yellow5e, yellowQueene, options);
		load(r, R.drawable.s4_yellow6e, yellowKinge, options);
		
		load(r, R.drawable.s4_dote, hintse, options);
		
		initialed = true;
	}
	
	/**
	 * Recycles whatever the wrapper holds, then decodes the resource into it; the wrapper itself
	 * must not be null because bmp is assigned unconditionally.
	 */
	private static final void load(Resources r, int id, BitmapWrapper bitmap, BitmapFactory.Options options) {
		if(bitmap != null && bitmap.bmp != null && !bitmap.bmp.isRecycled()) {
			bitmap.bmp.recycle();
		}
		bitmap.bmp = BitmapFactory.decodeResource(r, id, options);
	}
	
	/**
	 * Example: BLACKQUEEN (8) returns blackQueend and 108 returns blackQueene; any code outside
	 * the listed cases leaves bitmap null.
	 */
	public static Bitmap getBitmap(int type) {
		BitmapWrapper bitmap = null;
		switch(type) {
		case PiecesType.BLACKROOK:
			bitmap = blackRookd;
			break;
		case PiecesType.BLACKKNIGHT:
			bitmap = blackKnightd;
			break;
		case PiecesType.BLACKBISHOP:
			bitmap = blackBishopd;
			break;
		case PiecesType.BLACKQUEEN:
			bitmap = blackQueend;
			break;
		case PiecesType.BLACKKING:
			bitmap = blackKingd;
			break;
		case PiecesType.BLACKPAWN:
			bitmap = blackPawnd;
			break;
		case PiecesType.YELLOWPAWN:
			bitmap = yellowPawnd;
			break;
		case PiecesType.YELLOWROOK:
			bitmap = yellowRookd;
			break;
		case PiecesType.YELLOWKNIGHT:
			bitmap = yellowKnightd;
			break;
		case PiecesType.YELLOWBISHOP:
			bitmap = yellowBishopd;
			break;
		case PiecesType.YELLOWQUEEN:
			bitmap = yellowQueend;
			break;
		case PiecesType.YELLOWKING:
			bitmap = yellowKingd;
			break;
		case PiecesType.HINTS:
			bitmap = hintsd;
			break;
		// All 13 base codes are below 100, so the +100 range cannot collide with them.
		case PiecesType.BLACKROOK + 100:
			bitmap = blackRooke;
			break;
		case PiecesType.BLACKKNIGHT + 100:
			bitmap = blackKnighte;
			break;
		case PiecesType.BLACKBISHOP + 100:
			bitmap = blackBishope;
			break;
		case PiecesType.BLACKQUEEN + 100:
			bitmap = blackQueene;
			break;
		case PiecesType.BLACKKING + 100:
			bitmap = blackKinge;
			break;
		case PiecesType.BLACKPAWN + 100:
			bitmap = blackPawne;
			break;
		case PiecesType.YELLOWPAWN + 100:
			bitmap = yellowPawne;
			break;
		case PiecesType.YELLOWROOK + 100:
			bitmap = yellowRooke;
			break;
		case PiecesType.YELLOWKNIGHT + 100:
			bitmap = yellowKnighte;
			break;
		case PiecesType.YELLOWBISHOP + 100:
			bitmap = yellowBishope;
			break;
		case PiecesType.YELLOWQUEEN + 100:
			bitmap = yellowQueene;
			break;
		case PiecesType.YELLOWKING + 100:
			bitmap = yellowKinge;
			break;
		case PiecesType.HINTS + 100:
			bitmap = hintse;
			break;
		}
		
		// Null for an unknown code, before the first loadPieces, or after initPieces without a
		// following load.
		if(bitmap == null || bitmap.bmp == null)
			return null;
		return bitmap.bmp;
	}
	
	public static boolean isInitialed() {
		return initialed;
	}
}
