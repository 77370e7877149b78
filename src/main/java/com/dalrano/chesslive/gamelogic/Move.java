/*
 * Compares moves by value, so legal-move lists and tree children can be searched with equals and
 * contains.
 */
package com.dalrano.chesslive.gamelogic;

/** A move from square to square; promoteTo is the new piece code, or 0. */
public class Move {
	public int from;
	public int to;
	public int promoteTo;

	public Move(int from, int to, int promoteTo) {
		this.from = from;
		this.to = to;
		this.promoteTo = promoteTo;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Move))
			return false;
		Move m = (Move) o;
		return from == m.from && to == m.to && promoteTo == m.promoteTo;
	}

	@Override
	public int hashCode() {
		// Example: 12 to 28 without promotion gives (12 * 64 + 28) * 16 = 12736.
		return (from * 64 + to) * 16 + promoteTo;
	}

	@Override
	public String toString() {
		return TextIO.moveToUCIString(this);
	}
}
