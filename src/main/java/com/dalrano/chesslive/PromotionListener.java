/*
 * The dialog's item index goes straight to engine.reportPromotePiece, so the item order must match
 * the engine's numbering.
 */
package com.dalrano.chesslive;

import android.content.DialogInterface;

//The piece chosen in ChessGame's promotion dialog: 0 queen, 1 rook, 2 bishop, 3 knight
class PromotionListener extends NegativeClickListener {
	PromotionListener(ChessGame game) {
		super(game);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		game.engine.reportPromotePiece(which);
	}
}
