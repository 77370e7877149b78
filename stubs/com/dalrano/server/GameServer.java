// Stand-in for the real-time chess game server that Connect talks to: TCP, the frames of
// MsgHandleProtocal, the requests that CP builds. It keeps players by id (the cmd of their
// messages) in memory, answers register/idle/search, pairs random/invite/accept/reject, relays the
// game messages, starts a game when both players are ready and records results and scores.
// Start: java -cp <classes and protobuf-java> com.dalrano.server.GameServer [port]
// (port 9999 and address 127.0.0.1 by default, or chesslive.server.port/host).
package com.dalrano.server;

import com.dalrano.Connect.MsgCmdKeyValue;
import com.dalrano.Connect.MsgDataTrans;
import com.dalrano.Connect.MsgHandleProtocal;
import com.dalrano.Connect.ProtocalMessage;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
	public static final String SERVER = "SERVER";
	public static final String nokey = "KEYNOVALUE";

	// A player, kept after the connection ends
	public static class Player {
		public String id;
		public String userid = nokey;
		public String username = nokey;
		public int winscore, drawscore, losescore;
		public String state = "freedom";
		public String op;		// id of the paired opponent
		public String invited;	// id of the player this one invited
		public String random;	// limittime while waiting for a random opponent
		public boolean hands;	// ready for the next game
		public Game game;		// the game being played
		Link link;				// null while offline

		public boolean online() {
			return link != null;
		}
	}

	// A game, kept after it ends; result is null while it is played, else "white", "black" or "draw"
	public static class Game {
		public int gid;
		public String white, black;
		public long start, last;
		public List<String> moves = new ArrayList<String>();
		public String result;
	}

	public final Map<String, Player> players = new LinkedHashMap<String, Player>();
	public final List<Game> games = new ArrayList<Game>();
	private final GameList gameList = new GameList(this);
	private final ServerSocket server;
	private final List<Link> links = new ArrayList<Link>();
	private Thread acceptor;

	public GameServer(String host, int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName(host));
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void start() {
		acceptor = new Thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						Link link = new Link(server.accept());
						synchronized (GameServer.this) {
							links.add(link);
						}
						link.start();
					} catch (IOException e) {
					}
				}
			}
		}, "GameServer");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() {
		try {
			server.close();
			// the port takes no more clients only once a blocked accept has returned
			acceptor.join();
		} catch (IOException | InterruptedException e) {
		}
		synchronized (this) {
			for (Link link : new ArrayList<Link>(links))
				link.close();
		}
	}

	// One client connection: reads whole frames and hands each message to handle
	class Link extends Thread {
		final Socket sock;
		final OutputStream out;

		Link(Socket sock) throws IOException {
			this.sock = sock;
			sock.setTcpNoDelay(true);
			out = sock.getOutputStream();
			setDaemon(true);
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(sock.getInputStream());
				while (true) {
					byte[] head = new byte[8];
					in.readFully(head);
					long length = MsgDataTrans.toNetLong(head, 4) + 8;
					if (MsgDataTrans.toNetLong(head, 0) != 825373492L || length > 300000)
						break;
					byte[] frame = new byte[(int) length];
					System.arraycopy(head, 0, frame, 0, 8);
					in.readFully(frame, 8, frame.length - 8);
					ProtocalMessage.ProtoMessage m;
					try {
						m = MsgHandleProtocal.byteArrayToMsg(frame);
					} catch (Throwable e) {
						// a bad frame logs through android.util.Log, which a plain JVM lacks
						m = null;
					}
					if (m == null)
						break;
					handle(this, m);
				}
			} catch (IOException e) {
			}
			close();
		}

		// the whole frame in one write, and one frame at a time, so two threads' frames do not interleave
		synchronized void write(byte[] frame) {
			try {
				out.write(frame);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				sock.close();
			} catch (IOException e) {
			}
			synchronized (GameServer.this) {
				links.remove(this);
				for (Player p : players.values())
					if (p.link == this)
						p.link = null;
			}
		}
	}

	private static MsgCmdKeyValue msg(String request) {
		MsgCmdKeyValue m = new MsgCmdKeyValue(ProtocalMessage.ProtoMessage.newBuilder().setCmd(SERVER).build());
		m.add("request", request);
		return m;
	}

	private void send(Player to, MsgCmdKeyValue m) {
		relay(to, m.toProtoMessage());
	}

	private void relay(Player to, ProtocalMessage.ProtoMessage.Builder m) {
		if (to != null && to.link != null)
			to.link.write(MsgHandleProtocal.msgToByteArray(m));
	}

	private Player opponent(Player p) {
		return p.op == null ? null : players.get(p.op);
	}

	synchronized void handle(Link link, ProtocalMessage.ProtoMessage proto) {
		MsgCmdKeyValue m = new MsgCmdKeyValue(proto);
		Player p = players.get(m.getcmd());
		if (p == null) {
			p = new Player();
			p.id = m.getcmd();
			players.put(p.id, p);
		}
		p.link = link;
		String request = m.getStrValue("request");
		if (request.equals("register")) {
			MsgCmdKeyValue r = msg("register");
			r.add("userid", p.userid);
			r.add("username", p.username);
			r.add("winscore", "" + p.winscore);
			r.add("drawscore", "" + p.drawscore);
			r.add("losescore", "" + p.losescore);
			send(p, r);
		} else if (request.equals("changeuser")) {
			p.userid = m.getStrValue("userid");
			p.username = m.getStrValue("username");
		} else if (request.equals("idle")) {
			idle(p, m);
		} else if (request.equals("search")) {
			search(p, m.getStrValue("name"));
		} else if (request.equals("random")) {
			p.op = null;
			p.invited = null;
			p.state = "waithand";
			p.random = m.getStrValue("limittime");
			for (Player q : players.values()) {
				if (q != p && q.online() && p.random.equals(q.random)) {
					pair(p, q);
					break;
				}
			}
		} else if (request.equals("invite")) {
			p.op = null;
			p.random = null;
			p.state = "waitaccept";
			p.invited = m.getStrValue("opid");
			relay(players.get(p.invited), proto.toBuilder());
		} else if (request.equals("accept")) {
			Player a = players.get(m.getStrValue("opid"));
			if (a != null && p.id.equals(a.invited))
				pair(a, p);
		} else if (request.equals("reject")) {
			Player a = players.get(m.getStrValue("opid"));
			if (a != null && p.id.equals(a.invited))
				a.invited = null;
			relay(a, proto.toBuilder());
		} else if (request.equals("handsup")) {
			p.hands = true;
			p.state = "handsup";
			Player q = opponent(p);
			if (q != null && q.online() && p.id.equals(q.op) && q.hands)
				startGame(q, p);
		} else if (request.equals("move")) {
			if (p.game != null) {
				p.game.moves.add(m.getStrValue("move"));
				p.game.last = System.currentTimeMillis();
			}
			relay(players.get(m.getStrValue("opid")), proto.toBuilder());
		} else if (request.equals("chat") || request.equals("drawrequset")
				|| request.equals("drawresponse") || request.equals("resign")) {
			// routed by opid: each client message is written by its own thread, so a resign may
			// arrive after the returnfree that ends the pairing
			relay(players.get(m.getStrValue("opid")), proto.toBuilder());
		} else if (request.equals("dowin")) {
			dowin(p, m.getStrValue("win"));
		} else if (request.equals("returnfree")) {
			relay(players.get(m.getStrValue("opid")), proto.toBuilder());
			p.state = "freedom";
			p.op = null;
			p.invited = null;
			p.random = null;
			p.hands = false;
		}
		gameList.handle(p, m);
	}

	// The reply tells the player's state and whether the opponent is ready ("up"), present
	// ("down"), gone ("leave") or not yet known ("nothing").
	private void idle(Player p, MsgCmdKeyValue m) {
		if (!m.getStrValue("state").equals(nokey))
			p.state = m.getStrValue("state");
		if (!m.getStrValue("userid").equals(nokey))
			p.userid = m.getStrValue("userid");
		if (!m.getStrValue("username").equals(nokey))
			p.username = m.getStrValue("username");
		MsgCmdKeyValue r = msg("idle");
		r.add("state", p.state);
		r.add("ophands", ophands(p));
		send(p, r);
	}

	private String ophands(Player p) {
		if (p.op == null)
			return "nothing";
		Player q = opponent(p);
		if (q == null || !q.online() || !p.id.equals(q.op))
			return "leave";
		return q.hands ? "up" : "down";
	}

	// Online players whose name holds the text (any case); every online player for no text.
	// Record: pid%%userid%%state%%gid%%winscore%%drawscore%%lostscore%%username
	private void search(Player p, String name) {
		StringBuilder all = new StringBuilder();
		for (Player q : players.values()) {
			if (!q.online())
				continue;
			if (!name.equals(nokey) && !q.username.toLowerCase().contains(name.toLowerCase()))
				continue;
			if (all.length() > 0)
				all.append("##");
			all.append(q.id).append("%%").append(q.userid).append("%%").append(q.state).append("%%")
					.append(q.game == null ? 0 : q.game.gid).append("%%").append(q.winscore).append("%%")
					.append(q.drawscore).append("%%").append(q.losescore).append("%%").append(q.username);
		}
		MsgCmdKeyValue r = msg("search");
		r.add("all", all.toString());
		send(p, r);
	}

	private void pair(Player a, Player b) {
		a.op = b.id;
		b.op = a.id;
		a.invited = b.invited = null;
		a.random = b.random = null;
		a.state = b.state = "waithand";
		send(a, newgame(b));
		send(b, newgame(a));
	}

	private static MsgCmdKeyValue newgame(Player op) {
		MsgCmdKeyValue r = msg("gennewgame");
		r.add("opid", op.id);
		r.add("opusername", op.username);
		r.add("opwinscore", "" + op.winscore);
		r.add("opdrawscore", "" + op.drawscore);
		r.add("oplostscore", "" + op.losescore);
		return r;
	}

	// The player who was ready first plays white. The colour goes out once, in an idle reply whose
	// state is not yet "chessing"; later replies say "chessing" so the board is not restarted.
	private void startGame(Player white, Player black) {
		Game g = new Game();
		g.gid = games.size() + 1;
		g.white = white.id;
		g.black = black.id;
		g.start = g.last = System.currentTimeMillis();
		games.add(g);
		for (Player p : new Player[] { white, black }) {
			MsgCmdKeyValue r = msg("idle");
			r.add("state", p.state);
			r.add("chess", p == white ? "white" : "black");
			r.add("ophands", "up");
			send(p, r);
		}
		for (Player p : new Player[] { white, black }) {
			p.hands = false;
			p.state = "chessing";
			p.game = g;
		}
	}

	// Each side reports its own result; the first report decides the game's result.
	private void dowin(Player p, String win) {
		Game g = p.game;
		if (win.equals("WIN"))
			p.winscore++;
		else if (win.equals("LOSE"))
			p.losescore++;
		else if (win.equals("DRAW"))
			p.drawscore++;
		if (g != null && g.result == null) {
			boolean white = p.id.equals(g.white);
			if (win.equals("DRAW"))
				g.result = "draw";
			else if (win.equals("WIN"))
				g.result = white ? "white" : "black";
			else if (win.equals("LOSE"))
				g.result = white ? "black" : "white";
		}
		p.game = null;
		p.hands = false;
		p.state = "waithand";
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("chesslive.server.port", 9999);
		GameServer s = new GameServer(System.getProperty("chesslive.server.host", "127.0.0.1"), port);
		System.out.println("Game server on " + s.server.getInetAddress().getHostAddress() + ":" + s.getPort());
		s.start();
		try {
			Thread.currentThread().join();
		} catch (InterruptedException e) {
		}
	}
}
