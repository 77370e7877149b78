/*
 * Couples a blocking game-list request to Connect's callbacks. loadGames opens the socket and
 * waits on this object, while handleread sends the request once the connection reports success and
 * wakes the waiter with the list or a failure. Both are synchronized on the same monitor, and
 * waiting tells handleread whether a request is in progress. Game-status news fills lgApp's draw
 * sets and is then passed to each listener.
 */
package com.dalrano.chesslive.connect;

import com.dalrano.Connect.Connect;
import com.dalrano.Connect.ConnectCallback;
import com.dalrano.Connect.MsgCmdKeyValue;
import com.dalrano.Connect.UUID;
import com.dalrano.chesslive.lgApp;

import java.util.ArrayList;

//lgApp's link to the game server for the older online screen, over Connect: asks for the
//player's game list, sends a draw accepted there and hands the server's game news on
public class Connection implements ConnectCallback {
	public String userId;
	private final lgApp app;
	private final ArrayList<ConnectionListener> listeners = new ArrayList<ConnectionListener>();
	private boolean waiting = false;
	private String games = null;

	public Connection(lgApp app) {
		this.app = app;
	}

	//The player is the device id that Connect sends as the cmd of every request
	public void reloadUserInfo(lgApp app) {
		UUID.setContext();
		userId = UUID.getUUID();
	}

	public void addListener(ConnectionListener listener) {
		Connect.add(this);
		listeners.add(listener);
	}

	public void removeListener(ConnectionListener listener) {
		listeners.remove(listener);
	}

	public void release() {
		Connect.remove(this);
	}

	//The game records (see OnlinePlayerOptionActivity.parseGameList), or null when the server
	//cannot be reached or gives no answer in 20 s; not on the main thread
	public synchronized String loadGames() throws InterruptedException {
		games = null;
		waiting = true;
		// answered by CONNSUCCESSED, at once when connected, and then the request goes out
		Connect.createSocket();
		long end = System.currentTimeMillis() + 20000;
		// The loop ends on an answer, a failure or the 20 s deadline; wait releases the monitor so
		// handleread can run meanwhile, and a wakeup with no answer just waits out the remaining
		// time.
		while (waiting && System.currentTimeMillis() < end)
			wait(end - System.currentTimeMillis());
		waiting = false;
		return games;
	}

	public void acceptDraw(String gameId) {
		Connect.writeToNetwork(";request=acceptdraw;gid=" + gameId + ";");
	}

	@Override
	public synchronized void handleread(MsgCmdKeyValue msg) {
		String request = msg.getStrValue("request");
		if (waiting && msg.getcmd().equals(Connect.CONNSUCCESSED)) {
			Connect.writeToNetwork(";request=gamelist;");
		} else if (waiting && (msg.getcmd().equals(Connect.CONNFAILED) || msg.getcmd().equals(Connect.CONNDOWN)
				|| msg.getcmd().equals(Connect.SHUTDOWN))) {
			waiting = false;
			notifyAll();
		} else if (request.equals("gamelist")) {
			games = msg.getStrValue("all");
			waiting = false;
			notifyAll();
		} else if (request.equals("gamestatus")) {
			if (msg.getStrValue("draw").equals("drawn"))
				app.drawnGames.add(msg.getStrValue("gid"));
			else if (msg.getStrValue("draw").equals("offered"))
				app.drawOfferedGames.add(msg.getStrValue("gid"));
			// A copy is walked so a listener may remove itself while being told.
			for (ConnectionListener listener : new ArrayList<ConnectionListener>(listeners))
				listener.gameChanged(msg.getStrValue("gid"));
		}
	}
}
