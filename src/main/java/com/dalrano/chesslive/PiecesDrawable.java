/*
 * Pairs a piece type code with its bitmap and a pixel height scaled by BoardInfo.SCALE. The
 * constructor reads the scale once, computes the height, then fetches the bitmap from
 * Textures.getBitmap. That call returns null until Textures has loaded, so setBitmap can be called
 * again later to refresh drawable.
 */
package com.dalrano.chesslive;

import android.graphics.Bitmap;

public class PiecesDrawable {
	public Bitmap drawable;
	private int type;
	public int piece_height;
	
	private double scale;
	
	public PiecesDrawable(int _type) {
		type = _type;
		// Copied once here, so later changes to BoardInfo.SCALE do not resize this piece.
		scale = BoardInfo.SCALE;
		
		setPieceHeight();
		setBitmap();
	}
	
	public void setBitmap() {
		drawable = Textures.getBitmap(type);
	}
	public void setPieceHeight() {
		// Both colors share one base height; for example a king at scale 1.5 gets (int)(81 * 1.5)
		// = 121. Unlisted codes, including the +100 codes Textures accepts, leave piece_height at
		// 0.
		switch (type) {
		case PiecesType.YELLOWKING:
		case PiecesType.BLACKKING:
			piece_height = (int)(PiecesType.KINGHEIGHT * scale);
			break;
		case PiecesType.YELLOWPAWN:
		case PiecesType.BLACKPAWN:
			piece_height = (int)(PiecesType.PAWNHEIGHT * scale);
			break;
		case PiecesType.YELLOWROOK:
		case PiecesType.BLACKROOK:
			piece_height = (int)(PiecesType.ROOKHEIGHT * scale);
			break;
		case PiecesType.YELLOWKNIGHT:
		case PiecesType.BLACKKNIGHT:
			piece_height = (int)(PiecesType.KNIGHTHEIGHT * scale);
			break;
		case PiecesType.YELLOWBISHOP:
		case PiecesType.BLACKBISHOP:
			piece_height = (int)(PiecesType.BISHOPHEIGHT * scale);
			break;
		case PiecesType.YELLOWQUEEN:
		case PiecesType.BLACKQUEEN:
			piece_height = (int)(PiecesType.QUEENHEIGHT * scale);
			break;
		case PiecesType.HINTS:
			piece_height = (int)(PiecesType.HINTSHEIGHT * scale);
		default:
			break;
		}
	}
}
