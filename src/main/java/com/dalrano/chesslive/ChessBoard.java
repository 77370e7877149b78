/*
 * Shows a chess position as an Android View: it draws piece bitmaps, outlines the selected square,
 * marks legal target squares and animates the last move. Touches are turned into squares by
 * eventToSquare, and mousePressed turns squares into selections, hints or a Move for the caller. A
 * move animation is set up by setAnimMove and then started by setPosition, which clears the pause
 * flag. onDraw keeps redrawing until the animation ends; then AnimInfo plays sounds and may flip
 * the board. initPieces must run before the first draw, because drawPiece indexes piece_view.
 */
package com.dalrano.chesslive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalrano.chesslive.gamelogic.Move;
import com.dalrano.chesslive.gamelogic.MoveGen;
import com.dalrano.chesslive.gamelogic.Piece;
import com.dalrano.chesslive.gamelogic.Position;
import com.dalrano.chesslive.gamelogic.UndoInfo;
import com.dalrano.viewelement.SCscreen;
import com.dalrano.viewelement.SCsetting;

import java.util.ArrayList;
import java.util.List;

public class ChessBoard extends View
{
	/**
	 * When true, mousePressed skips working out legal-move hints.
	 */
	private boolean timeout = false;
	private boolean autoRotate = false;
	/**
	 * Set by setAnimMove and read when the animation ends, to choose between sound 1 and sound 2.
	 */
	private boolean capture=false;
	/**
	 * Posts the runnables that call invalidate() on each animation frame.
	 */
	private Handler handlerTimer = new Handler();

	List<Move> moveHints;

	public int board_height, board_width;
	AnimInfo anim = new AnimInfo();
	Rect srcR = new Rect();
	RectF dstR = new RectF();
	/**
	 * While true, each draw after the animation has ended sends message 100 to handler, so
	 * setHandler must be called first.
	 */
	boolean checkend = false;
	Handler handler;

	public Position pos;
	public double square_height, square_width;
	public Paint selectedSquarePaint;
	public int selectedSquare;

	public boolean flipped;

	public ChessBoard(Context context)
	{
		super(context);
		for (int j = 0; j < 64; j++)
		{
			hints_sq[j] = -1;
		}
		num_hints = 0;

		poi = new Point[8][8];
		for (int i = 0; i < 8; i++)
		{
			for (int j = 0; j < 8; j++)
			{
				poi[i][j] = new Point();
			}
		}
		// Ensures the framework calls onDraw for this view.
		setWillNotDraw(false);
		pos = new Position();
		selectedSquare = -1;
		flipped = false;
		selectedSquarePaint = new Paint();
		selectedSquarePaint.setStyle(Paint.Style.STROKE);
		selectedSquarePaint.setAntiAlias(true);
		setColors();
	}

	public ChessBoard(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		for (int j = 0; j < 64; j++)
		{
			hints_sq[j] = -1;
		}
		num_hints = 0;

		poi = new Point[8][8];
		for (int i = 0; i < 8; i++)
		{
			for (int j = 0; j < 8; j++)
			{
				poi[i][j] = new Point();
			}
		}
		setWillNotDraw(false);
		pos = new Position();
		selectedSquare = -1;
		flipped = false;
		selectedSquarePaint = new Paint();
		selectedSquarePaint.setStyle(Paint.Style.STROKE);
		selectedSquarePaint.setAntiAlias(true);
		setColors();
	}

	final void setColors()
	{
		// An ARGB colour with partial alpha, so the pieces stay visible under the outline.
		selectedSquarePaint.setColor(0xcc00ff00);
		invalidate();
	}

	public void setAutoRotate(boolean ar)
	{
		autoRotate = ar;
	}

	/**
	 * Records in anim which pieces travel and which board squares to hide; the animation only
	 * plays once setPosition unpauses it and pos matches posHash.
	 */
	public void setAnimMove(Position sourcePos, Move m, boolean forward)
	{
		// Leaves the animation inactive if moveTime turns out to be zero.
		anim.startTime = -1;
		anim.paused = true;
		if (forward)
		{
			Position newPos = new Position(sourcePos);
			UndoInfo ui = new UndoInfo();
			newPos.makeMove(m, ui);
			// A forward move animates over the position after the move, an undo over sourcePos, so
			// the animation stops as soon as a different position is shown.
			anim.posHash = newPos.zobristHash();
		}
		else
		{
			anim.posHash = sourcePos.zobristHash();
		}
		double x = Position.getX(m.to) - Position.getX(m.from);
		double y = Position.getY(m.to) - Position.getY(m.from);
		double dist = Math.sqrt(x * x + y * y);
		// Time grows with the square root of the distance in squares: one step takes 300 ms, and a
		// knight jump (1,2) gives sqrt(sqrt(5)) * 300, about 449 ms.
		int moveTime = (int) Math.round(Math.sqrt(dist) * 300);
		if (moveTime > 0)
		{
			anim.startTime = System.currentTimeMillis();
			anim.stopTime = anim.startTime + moveTime;
			anim.piece2 = 0;
			anim.from2 = anim.to2 = anim.hide2 = -1;
			if (forward)
			{
				int p = sourcePos.getPiece(m.from);
				anim.piece1 = p;
				anim.from1 = m.from;
				anim.to1 = m.to;
				// Hides the destination square so the piece already standing there in pos is not
				// drawn twice while it travels.
				anim.hide1 = anim.to1;
				int capt = sourcePos.getPiece(m.to);
				// A captured piece is drawn still on the target square, beneath the moving piece.
				if (capt != Piece.EMPTY)
				{
					anim.piece2 = capt;
					anim.from2 = m.to;
					anim.to2 = m.to;
					capture=true;
				}
				else if (p == Piece.WKING || p == Piece.BKING)
				{
					// king move, animate the rook when castling
					capture=false;
					boolean white = Piece.isWhite(p);
					final int delta = m.to - m.from;
					// For to = from + 2, the rook starts one square past the king's target and
					// ends on the square the king crossed; for -2, it starts two squares beyond
					// and ends one square back.
					if (delta == 2)
					{
						anim.piece2 = white ? Piece.WROOK : Piece.BROOK;
						anim.from2 = m.to + 1;
						anim.to2 = m.to - 1;
						anim.hide2 = anim.to2;
					}
					else if (delta == -2)
					{
						anim.piece2 = white ? Piece.WROOK : Piece.BROOK;
						anim.from2 = m.to - 2;
						anim.to2 = m.to + 1;
						anim.hide2 = anim.to2;
					}
				}
				else
				{
					capture=false;
				}
			}
			else
			{
				capture=false;
				int p = sourcePos.getPiece(m.from);
				anim.piece1 = p;
				if (m.promoteTo != 0)
				{
					// For an undone promotion, the travelling piece is drawn as a pawn of its colour
					// rather than as the piece on m.from.
					anim.piece1 = Piece.isWhite(anim.piece1) ? Piece.WPAWN : Piece.BPAWN;
				}
				// Undo plays the move backwards, from m.to to m.from.
				anim.from1 = m.to;
				anim.to1 = m.from;
				anim.hide1 = anim.to1;
				if (p == Piece.WKING || p == Piece.BKING)
				{
					boolean white = Piece.isWhite(p);
					final int delta = m.to - m.from;
					// Undone castling sends the rook back to where the forward case started it.
					if (delta == 2)
					{
						anim.piece2 = white ? Piece.WROOK : Piece.BROOK;
						anim.from2 = m.to - 1;
						anim.to2 = m.to + 1;
						anim.hide2 = anim.to2;
					}
					else if (delta == -2)
					{
						anim.piece2 = white ? Piece.WROOK : Piece.BROOK;
						anim.from2 = m.to + 1;
						anim.to2 = m.to - 2;
						anim.hide2 = anim.to2;
					}
				}
			}
		}
	}

	/**
	 * Copies toShow only when it differs, and unpauses any animation set by setAnimMove.
	 */
	public final void setPosition(Position toShow)
	{
		anim.paused = true;

		anim.paused = false;
		if (!pos.equals(toShow))
			pos = new Position(toShow);
		invalidate();
	}

	public final void setFlipped()
	{
		invalidate();
	}

	public final void setSelection(int sq)
	{
		if (sq != selectedSquare)
		{
			selectedSquare = sq;
			invalidate();
		}
	}

	protected int getXFromSq(int sq)
	{
		return Position.getX(sq);
	}

	protected int getYFromSq(int sq)
	{
		return Position.getY(sq);
	}

	@Override
	protected void onDraw(Canvas g)
	{
		// Samples the time once; squareHidden and draw reuse the same 'now' for this frame.
		boolean animActive = anim.updateState();
		// swap is true only on the first frame after an animation ends, so each move flips the
		// board at most once.
		if (anim.swap && autoRotate)
		{
			anim.swap = false;
			flipped = !flipped;
			setFlipped();
		}
		// The selection outline is left off while pieces are moving.
		if (!animActive && selectedSquare != -1)
		{
			final int sx = getXFromSq(selectedSquare);
			final int sy = getYFromSq(selectedSquare);
			selectedSquarePaint.setStrokeWidth((float) (square_width / 16));
			int xc = getXCrd(sx);
			int yc = getYCrd(sy);
			g.drawRect(xc, (int) (yc - square_height), (int) (xc + square_width), yc, selectedSquarePaint);

		}

		// Rows are drawn from the top of the screen downward, so a bitmap that reaches above its
		// square is covered by the pieces in the row beneath it.
		if (!flipped)
		{
			for (int x = 7; x >= 0; x--)
			{
				for (int y = 7; y >= 0; y--)
				{
					int xc = getXCrd(x);
					int yc = getYCrd(y);
					int sq = Position.getSquare(x, y);
					if (!animActive || !anim.squareHidden(sq))
					{
						drawPiece(g, xc, yc, pos.getPiece(sq));
					}
				}
			}
		}
		else
		{
			for (int x = 0; x < 8; x++)
			{
				for (int y = 0; y < 8; y++)
				{
					int xc = getXCrd(x);
					int yc = getYCrd(y);
					int sq = Position.getSquare(x, y);
					if (!animActive || !anim.squareHidden(sq))
					{
						drawPiece(g, xc, yc, pos.getPiece(sq));
					}
				}
			}
		}
		// hint
		for (int i = 0; i < 64; i++)
		{
			int xc, yc;
			// mousePressed packs hint squares from index 0, so the first -1 ends the list.
			if (hints_sq[i] != -1)
			{
				xc = getXCrd(getXFromSq(hints_sq[i]));
				yc = getYCrd(getYFromSq(hints_sq[i]));
			}
			else
			{
				break;
			}
			drawPiece(g, xc, yc, PiecesType.HINTS);
		}
		// draw animation piece
		anim.draw(g);
	}

	// drawPiece
	public void drawPiece(Canvas g, int xc, int yc, int p)
	{

		PiecesDrawable pieceView = null;
		// Codes 1 to 12 choose between two sets of bitmaps: the set at index p when
		// isOptionisoldpiece() is true, otherwise the set at p + 12. Code 13 selects the hint
		// image, and unknown codes draw nothing.
		switch (p)
		{
		case 0:
			pieceView = piece_view[0];
			break;

		case 1:
			if (SCsetting.isOptionisoldpiece())
				pieceView = piece_view[1];
			else
				pieceView = piece_view[1 + 12];
			break;

		case 2:
			if (SCsetting.isOptionisoldpiece())
				pieceView = piece_view[2];
			else
				pieceView = piece_view[2 + 12];
			break;
		case 3:
			if (SCsetting.isOptionisoldpiece())
				pieceView = piece_view[3];
			else
				pieceView = piece_view[3 + 12];
			break;
		case 4:
			if (SCsetting.isOptionisoldpiece())
				pieceView = piece_view[4];
			else
				pieceView = piece_view[4 + 12];
			break;
		case 5:
			if (SCsetting.isOptionisoldpiece())
				pieceView = piece_view[5];
			else
				pieceView = piece_view[5 + 12];
			break;
		case 6:
			if (SCsetting.isOptionisoldpiece())
				pieceView = piece_view[6];
			else
				pieceView = piece_view[6 + 12];
			break;
		case 7:
			if (SCsetting.isOptionisoldpiece())
				pieceView = piece_view[7];
			else
				pieceView = piece_view[7 + 12];
			break;
		case 8:
			if (SCsetting.isOptionisoldpiece())
				pieceView = piece_view[8];
			else
				pieceView = piece_view[8 + 12];
			break;
		case 9:
			if (SCsetting.isOptionisoldpiece())
				pieceView = piece_view[9];
			else
				pieceView = piece_view[9 + 12];
			break;
		case 10:
			if (SCsetting.isOptionisoldpiece())
				pieceView = piece_view[10];
			else
				pieceView = piece_view[10 + 12];
			break;
		case 11:
			if (SCsetting.isOptionisoldpiece())
				pieceView = piece_view[11];
			else
				pieceView = piece_view[11 + 12];
			break;
		case 12:
			if (SCsetting.isOptionisoldpiece())
				pieceView = piece_view[12];
			else
				pieceView = piece_view[12 + 12];
			break;
		case 13:
			if (SCsetting.isOptionisoldpiece())
				pieceView = hints_viewd;
			else
				pieceView = hints_viewe;
			break;
		}
		// The bitmap spans one square width and rises from yc, the square's bottom edge, by its
		// height times SCscreen.scaleY.
		if (pieceView != null && pieceView.drawable != null)
		{

			srcR.set(0, 0, pieceView.drawable.getWidth(), pieceView.drawable.getHeight());
			dstR.left = xc;

			if (SCsetting.chessboard)
			{
				dstR.top = yc - pieceView.drawable.getHeight() * SCscreen.scaleY;
			}
			else
			{
				dstR.top = yc - pieceView.drawable.getHeight() * SCscreen.scaleY;
			}
			dstR.right = (float) (xc + square_width);
			dstR.bottom = yc;
			g.drawBitmap(pieceView.drawable, srcR, dstR, null);
		}
	}

	protected int getXCrd(int x)
	{
		// Left edge of a file: with square_width 60, x = 2 gives 120 unflipped and 300 flipped.
		return (int) (square_width * (flipped ? (7 - x) : x));
	}

	protected int getYCrd(int y)
	{
		// Bottom edge of a rank: with board_height 480 and square_height 60, y = 0 gives 480
		// unflipped and 60 flipped.
		return (int) (board_height - square_height * (flipped ? (7 - y) : y));
	}

	protected int getXSq(int xc)
	{
		// Inverse of getXCrd. Casting truncates toward zero, so slightly negative pixels still
		// give 0.
		int xs = (int) (xc / square_width);
		return (flipped ? (7 - xs) : xs);
	}

	protected int getYSq(int yc)
	{
		int ys = (int) (yc / square_height);
		// Pixel rows count downward, so an unflipped touch at yc = 10 gives rank 7.
		return (flipped ? ys : (7 - ys));
	}

	private final boolean myColor(int p)
	{
		// True only for a piece of the side to move.
		return (p != Piece.EMPTY) && (Piece.isWhite(p) == pos.whiteMove);
	}

	// hint tai nuoc move
	private int[] hints_sq = new int[64];
	private int num_hints;
	private PiecesDrawable[] piece_view;
	private PiecesDrawable hints_viewd, hints_viewe;

	public void resetHints()
	{
		for (int j = 0; j < 64; j++)
		{
			hints_sq[j] = -1;
		}
	}

	public Move mousePressed(int sq)
	{
		// eventToSquare returns -1 before the size is known; such taps change nothing.
		if (sq < 0)
			return null;
		resetHints();
		// Drops a selection whose square no longer holds a piece of the side to move.
		if (selectedSquare != -1 && !myColor(pos.getPiece(selectedSquare)))
		{
			setSelection(-1);
		}
		Move m = null;
		num_hints = 0;

		int p = pos.getPiece(sq);
		if (selectedSquare != -1)
		{
			if (sq != selectedSquare)
			{
				if (!myColor(p))
				{
					// Make a move
					m = new Move(selectedSquare, sq, 0);
					// The move is built without a promotion piece and without a legality check.
					// The selection moves to the target square, and hints stay cleared.
					setSelection(sq);
					return m;
				}
				else
				{
					// Select another piece
					setSelection(sq);

					// Lists the target squares of the legal moves that start on sq.
					if (!timeout)
					{
						MoveGen moveGen = new MoveGen();
						ArrayList<Move> moves = moveGen.pseudoLegalMoves(pos);
						for (Move move : MoveGen.removeIllegal(pos, moves))
						{
							if (move.from == sq)
							{
								hints_sq[num_hints] = move.to;
								num_hints++;
							}
						}
					}
				}
			}
			else
			{
				// Select the same square again
				setSelection(-1);
			}
		}
		else
		{
			if (myColor(p))
			{
				// Select a piece
				setSelection(sq);
				if (!timeout)
				{
					MoveGen moveGen = new MoveGen();

					ArrayList<Move> moves = moveGen.pseudoLegalMoves(pos);

					for (Move move : MoveGen.removeIllegal(pos, moves))
					{
						if (move.from == sq)
						{
							hints_sq[num_hints] = move.to;
							num_hints++;
						}
					}
				}
			}
		}
		// null for every outcome except the move case.
		return m;
	}

	protected int getSquare(int x, int y)
	{
		return Position.getSquare(x, y);
	}

	public final void setMoveHints(List<Move> moves)
	{
		// Redraws only when the list changes, by equals() when both lists exist or by reference
		// when either is null.
		if (moveHints != null && moves != null)
		{
			if (!moveHints.equals(moves))
			{
				moveHints = moves;
				invalidate();
			}
		}
		else
		{
			if (moveHints != moves)
			{
				moveHints = moves;
				invalidate();
			}
		}
	}

	/** Containing information about the current animation */
	final class AnimInfo
	{
		int piece1, piece2;
		boolean animing = false;
		boolean swap = false;
		int from1, to1, hide1;
		int from2, to2, hide2;
		long startTime = -1, stopTime;
		boolean paused;
		long posHash;

		public final boolean updateState()
		{
			now = System.currentTimeMillis();
			return animActive();
		}

		private final boolean animActive()
		{
			// Active only when unpaused, started, before stopTime, and while pos is still the
			// position recorded in posHash.
			if (!paused && startTime >= 0 && now < stopTime && posHash == pos.zobristHash())
			{
				if (animing == false)
				{
					swap = false;
					animing = true;
				}
				else
				{
					swap = false;
				}
				return true;
			}
			else
			{
				// Only the first inactive call after an active one plays sounds. Calling this
				// several times in one frame therefore plays them once: 1 or 2 by capture, then 3
				// or 4 if the side to move is in check, with 3 meaning it has no legal moves.
				if (animing)
				{
					swap = true;
					animing = false;
					if(!capture)
						mysoundpool.playgamesound(1);
					else
					  mysoundpool.playgamesound(2);
					//if check
					boolean check =MoveGen.inCheck(pos);
					if(check)
					{
						MoveGen moveGen = new MoveGen();
						ArrayList<Move> moves = moveGen.pseudoLegalMoves(pos);
						if(MoveGen.removeIllegal(pos, moves).size()==0)
						 mysoundpool.playgamesound(3);
						else
						 mysoundpool.playgamesound(4);
					}			
				}
				else
					swap = false;
				return false;
			}
		}

		public final boolean squareHidden(int sq)
		{
			// A hidden square is drawn by the animation instead of the static board.
			if (!animActive())
				return false;
			return sq == hide1 || sq == hide2;
		}

		long now;

		public final void draw(Canvas g)
		{
			if (!animActive())
			{
				// When no animation is running, sends message 100 while checkend is set.
				if (checkend) {
					handler.sendEmptyMessage(100);
				}

				return;
			}
			// Fraction of the animation elapsed: start 1000, stop 1300 and now 1150 give 0.5.
			final double gp = (now - startTime) / (double) (stopTime - startTime);

			// piece2 is drawn first, so the moving piece appears on top of a captured piece or a
			// castling rook.
			drawAnimPiece(g, piece2, from2, to2, gp);
			drawAnimPiece(g, piece1, from1, to1, gp);

			/** Runnable for timer Task */
			Runnable updateTask = new Runnable()
			{

				@Override
				public void run()
				{
					invalidate();
				}
			};
			// Schedules the next frame; the loop ends when animActive() turns false.
			handlerTimer.post(updateTask);
		}

		private void drawAnimPiece(Canvas g, int p, int from, int to, double d)
		{
			if (p == Piece.EMPTY)
				return;
			int from_x = getXCrd(Position.getX(from));
			int from_y = getYCrd(Position.getY(from));
			int to_x = getXCrd(Position.getX(to));
			int to_y = getYCrd(Position.getY(to));

			// Linear interpolation between the pixel corners of the two squares.
			int dx = (int) Math.round(d * (to_x - from_x));
			int dy = (int) Math.round(d * (to_y - from_y));
			drawPiece(g, from_x + dx, from_y + dy, p);
		}
	}

	public void initPieces()
	{

		// Indices 1 to 12 hold one set of piece bitmaps and 13 to 24 hold the other, matching the
		// p + 12 offset in drawPiece.
		piece_view = new PiecesDrawable[13 + 12];
		piece_view[0] = new PiecesDrawable(0);
		piece_view[1] = new PiecesDrawable(1);
		piece_view[2] = new PiecesDrawable(2);
		piece_view[3] = new PiecesDrawable(3);
		piece_view[4] = new PiecesDrawable(4);
		piece_view[5] = new PiecesDrawable(5);
		piece_view[6] = new PiecesDrawable(6);
		piece_view[7] = new PiecesDrawable(7);
		piece_view[8] = new PiecesDrawable(8);
		piece_view[9] = new PiecesDrawable(9);
		piece_view[10] = new PiecesDrawable(10);
		piece_view[11] = new PiecesDrawable(11);
		piece_view[12] = new PiecesDrawable(12);
		hints_viewd = new PiecesDrawable(13);

		// next new piece

		piece_view[13] = new PiecesDrawable(101);
		piece_view[14] = new PiecesDrawable(102);
		piece_view[15] = new PiecesDrawable(103);
		piece_view[16] = new PiecesDrawable(104);
		piece_view[17] = new PiecesDrawable(105);
		piece_view[18] = new PiecesDrawable(106);
		piece_view[19] = new PiecesDrawable(107);
		piece_view[20] = new PiecesDrawable(108);
		piece_view[21] = new PiecesDrawable(109);
		piece_view[22] = new PiecesDrawable(110);
		piece_view[23] = new PiecesDrawable(111);
		piece_view[24] = new PiecesDrawable(112);
		hints_viewe = new PiecesDrawable(113);
	}

	public void touchPoint(int x, int y)
	{
		invalidate();
	}

	public int eventToSquare(MotionEvent event)
	{
		int xc = (int) event.getX();
		int yc = (int) event.getY();
		int sq = -1;
		// Before onSizeChanged, square_width is 0 and the result stays -1.
		if (square_width > 0)
		{
			int x = getXSq(xc);
			int y = getYSq(yc);
			// Touches outside the board are clamped to the nearest edge square.
			if (x < 0)
				x = 0;
			if (x > 7)
				x = 7;
			if (y < 0)
				y = 0;
			if (y > 7)
				y = 7;
			sq = Position.getSquare(x, y);
		}

		invalidate();
		return sq;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		this.board_width = w;
		this.board_height = h;
		// A 480-pixel-wide view gives 60-pixel squares, and the squares are square unless
		// SCsetting.chessboard rescales the height.
		square_width = board_width / 8.0;

		if (SCsetting.chessboard)
		{
			square_height = square_width / SCscreen.scaleX * SCscreen.scaleY;
		}
		else
			square_height = square_width;

		initPoint();
		selectedSquarePaint.setStrokeWidth((float) (square_width / 10));
	}

	private Point[][] poi;

	/**
	 * Fills poi with each square's x and y, one column per i, starting at y = board_width and
	 * rising by square_height per row.
	 */
	public void initPoint()
	{
		int xc = 0;
		int yc = 0;
		for (int i = 0; i < 8; i++)
		{
			yc = board_width;
			for (int j = 0; j < 8; j++)
			{
				poi[i][j].x = xc;
				poi[i][j].y = yc;
				yc -= square_height;
			}
			xc += square_width;
		}
	}

	public void setTimeout(boolean isTimeout)
	{
		timeout = isTimeout;
	}

	public void checkAnimationEnd(boolean flag)
	{
		checkend = flag;
	}

	public void setHandler(Handler h)
	{
		handler = h;
	}
};
