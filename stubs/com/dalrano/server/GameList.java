// Stand-in for the game server's older turn-based game list, the part of GameServer that
// OnlinePlayerOptionActivity reads: request=gamelist gets the player's games (played and playing,
// declined invitations too) as records of ten '%'-separated fields after a '#' each; every game
// keeps the notice of its last event (decline, resignation, draw offer, draw) until the player it
// is for has been sent it; request=acceptdraw;gid= ends a game offered as a draw; and both players
// of a changed game are told (request=gamestatus;gid=, with draw=offered|drawn for a draw told to
// a player whose list is open, which the app keeps instead of the game's notice).
package com.dalrano.server;

import com.dalrano.Connect.MsgCmdKeyValue;
import com.dalrano.Connect.MsgHandleProtocal;
import com.dalrano.Connect.ProtocalMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class GameList {
	private final GameServer server;
	// a game's notice code: op, or, od, oa for the white side, pr, pd, pa for the black side
	private final Map<GameServer.Game, String> notices = new HashMap<GameServer.Game, String>();
	// the draw offer open in a game: od (black offered) or pd (white offered)
	private final Map<GameServer.Game, String> offers = new HashMap<GameServer.Game, String>();
	// players whose last request other than idle and register asked for the list
	private final Set<GameServer.Player> listing = new HashSet<GameServer.Player>();
	private final SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	GameList(GameServer server) {
		this.server = server;
	}

	// Called after GameServer has handled each request of p
	void handle(GameServer.Player p, MsgCmdKeyValue m) {
		String request = m.getStrValue("request");
		if (request.equals("gamelist") || request.equals("acceptdraw"))
			listing.add(p);
		else if (!request.equals("idle") && !request.equals("register"))
			listing.remove(p);
		GameServer.Game g = p.game;
		if (request.equals("gamelist")) {
			send(p, list(p));
		} else if (request.equals("acceptdraw")) {
			g = find(m.getStrValue("gid"));
			String code = g == null ? null : offers.get(g);
			if (code != null && white(p, g) == code.equals("od")) {
				offers.remove(g);
				g.result = "draw";
				server.players.get(g.white).drawscore++;
				server.players.get(g.black).drawscore++;
				notice(g, code.equals("od") ? "pa" : "oa", false);
			}
		} else if (request.equals("reject")) {
			GameServer.Player a = server.players.get(m.getStrValue("opid"));
			if (a == null)
				return;
			g = new GameServer.Game();
			g.gid = server.games.size() + 1;
			g.white = a.id;
			g.black = p.id;
			g.start = g.last = System.currentTimeMillis();
			g.result = "declined";
			server.games.add(g);
			// the inviter is shown the refusal in its game screen
			notice(g, "op", a.online() && !listing.contains(a));
		} else if (g != null && request.equals("resign")) {
			notice(g, white(p, g) ? "pr" : "or", opponentWatches(p, g));
		} else if (g != null && request.equals("drawrequset")) {
			offers.put(g, white(p, g) ? "pd" : "od");
			notice(g, offers.get(g), false);
		} else if (g != null && request.equals("drawresponse")) {
			endOffer(g);
			if (m.getStrValue("agree").equals("YES"))
				notice(g, white(p, g) ? "pa" : "oa", opponentWatches(p, g));
		} else if (request.equals("dowin")) {
			// GameServer has ended the game: the last one p began
			for (GameServer.Game last : server.games)
				if ((white(p, last) || p.id.equals(last.black)) && !"declined".equals(last.result))
					g = last;
			endOffer(g);
			changed(g, null);
		} else if (g != null && (request.equals("move") || request.equals("handsup"))) {
			changed(g, null);
		}
	}

	// an offer answered or ended in the game screen is not told any more
	private void endOffer(GameServer.Game g) {
		if (g != null && offers.remove(g) != null && notices.get(g) != null && notices.get(g).endsWith("d"))
			notices.remove(g);
	}

	private static boolean white(GameServer.Player p, GameServer.Game g) {
		return p.id.equals(g.white);
	}

	// the opponent sees p's message in the game screen of g
	private boolean opponentWatches(GameServer.Player p, GameServer.Game g) {
		GameServer.Player q = server.players.get(white(p, g) ? g.black : g.white);
		return q != null && q.online() && q.game == g;
	}

	private GameServer.Game find(String gid) {
		for (GameServer.Game g : server.games)
			if (("" + g.gid).equals(gid))
				return g;
		return null;
	}

	// Keeps code for the side it is for, unless that player has seen the event; a draw goes to an
	// open list at once
	private void notice(GameServer.Game g, String code, boolean seen) {
		GameServer.Player to = server.players.get(code.startsWith("o") ? g.white : g.black);
		String draw = null;
		if (!seen && to != null && to.online() && listing.contains(to) && (code.endsWith("d") || code.endsWith("a")))
			draw = code.endsWith("d") ? "offered" : "drawn";
		else if (!seen)
			notices.put(g, code);
		changed(g, draw == null ? null : to);
		if (draw != null) {
			MsgCmdKeyValue r = status(g);
			r.add("draw", draw);
			send(to, r);
		}
	}

	// tells the players of g (but skip) that it changed
	private void changed(GameServer.Game g, GameServer.Player skip) {
		if (g == null)
			return;
		for (String id : new String[] { g.white, g.black })
			if (server.players.get(id) != skip)
				send(server.players.get(id), status(g));
	}

	private static MsgCmdKeyValue status(GameServer.Game g) {
		MsgCmdKeyValue r = reply("gamestatus");
		r.add("gid", "" + g.gid);
		return r;
	}

	// Record: gid%white id%white name%black id%black name%state%start%last move%0%notice
	private MsgCmdKeyValue list(GameServer.Player p) {
		StringBuilder all = new StringBuilder("games");
		for (GameServer.Game g : server.games) {
			if (!white(p, g) && !p.id.equals(g.black))
				continue;
			String code = notices.get(g);
			if (code != null && (white(p, g) == code.startsWith("o")))
				notices.remove(g);
			else
				code = "0";
			all.append('#').append(g.gid).append('%').append(g.white).append('%').append(name(g.white))
					.append('%').append(g.black).append('%').append(name(g.black)).append('%').append(state(g))
					.append('%').append(date.format(new Date(g.start))).append('%')
					.append(date.format(new Date(g.last))).append("%0%").append(code);
		}
		MsgCmdKeyValue r = reply("gamelist");
		r.add("all", all.toString());
		return r;
	}

	private String name(String id) {
		return server.players.get(id).username.replace("%", "").replace("#", "");
	}

	// wm/bm: white/black to move, ww/bw: white/black won, dr: draw, dd: declined, sb: no move yet
	private static String state(GameServer.Game g) {
		if (g.result == null)
			return g.moves.isEmpty() ? "sb" : g.moves.size() % 2 == 0 ? "wm" : "bm";
		if (g.result.equals("declined"))
			return "dd";
		return g.result.equals("draw") ? "dr" : g.result.equals("white") ? "ww" : "bw";
	}

	private static MsgCmdKeyValue reply(String request) {
		MsgCmdKeyValue m = new MsgCmdKeyValue(ProtocalMessage.ProtoMessage.newBuilder().setCmd(GameServer.SERVER).build());
		m.add("request", request);
		return m;
	}

	private static void send(GameServer.Player to, MsgCmdKeyValue m) {
		if (to != null && to.link != null)
			to.link.write(MsgHandleProtocal.msgToByteArray(m.toProtoMessage()));
	}
}
