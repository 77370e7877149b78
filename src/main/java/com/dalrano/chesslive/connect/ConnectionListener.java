/*
 * By the time it is called, the game's draw news is already in lgApp's sets.
 */
package com.dalrano.chesslive.connect;

//Told by lgApp's connection when the server says one of the player's games has changed
public interface ConnectionListener {
	public void gameChanged(String gameId);
}
