package com.dalrano.server;

import com.doodlemobile.gamecenter.api.Des;
import com.doodlemobile.gamecenter.utils.Base64;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Stand-in for the game-center web service that ConnectAPI.getUrl() names (system property
 * gamecenter.url = http://127.0.0.1:PORT/gamecenter). Every request is a form post of the
 * Des-encoded fields "api" and "param"; the answer is {"msg", "code" (0 = success), "data"}.
 * It keeps users (found by user-id, facebook-id or mac-address), nicknames, head icons, facebook
 * friends and scores in memory, and serves each user's head icon as
 * /gamecenter/headicon/ID.png and /gamecenter/leaderboard/ID.png.
 * It also stands in for the feature server (system property featurescreen.url =
 * http://127.0.0.1:PORT/feature_server_v3/featurescreen): that post (fields api, pi = the
 * installed packages "a=b=", ve) is answered with msg = the promoted games that are not installed,
 * as JSON text [{name, featureuri, marketuri}], and each game's picture is served at featureuri.
 * Start: GameCenterServer [port] (default 8080).
 */
public class GameCenterServer implements HttpHandler {
	public static final String PATH = "/gamecenter";
	public static final String FEATURE_PATH = "/feature_server_v3";
	// the promoted games: name, package, picture colour
	static final String[][] FEATURE_GAMES = { { "Marble Maze", "com.example.marblemaze", "2a7fd4" },
			{ "Word Tower", "com.example.wordtower", "d46a2a" }, { "Sky Sudoku", "com.example.skysudoku", "3aa35a" } };
	static final long XP_PER_LEVEL = 1000;

	static class User {
		String id;
		String nickname;
		String mac;
		String facebookId;
		byte[] icon;
		long iconTime;
		long totalXP;
		List<String[]> facebookFriends = new ArrayList<String[]>();
	}

	static class Score {
		String app;
		User user;
		long score;
		long time;
	}

	private final HttpServer mServer;
	private final long mStartTime = System.currentTimeMillis();
	private final Map<String, User> mUsers = new LinkedHashMap<String, User>();
	private final List<Score> mScores = new ArrayList<Score>();

	public GameCenterServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext(PATH, this);
		mServer.createContext(FEATURE_PATH, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				handleFeature(exchange);
			}
		});
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "application/json";
		int status = HttpURLConnection.HTTP_OK;
		if ("POST".equals(exchange.getRequestMethod())) {
			body = answer(readForm(exchange)).toString().getBytes("UTF-8");
		} else {
			String[] parts = path.substring(PATH.length()).split("/");
			User user = parts.length == 3 ? mUsers.get(parts[2].replace(".png", "")) : null;
			if (user != null && (parts[1].equals("headicon") || parts[1].equals("leaderboard"))) {
				body = user.icon != null ? user.icon : defaultIcon(user);
				type = "image/png";
			} else {
				body = "not found".getBytes();
				status = HttpURLConnection.HTTP_NOT_FOUND;
			}
		}
		reply(exchange, status, type, body);
	}

	// the feature list (post) and the games' pictures (get FEATURE_PATH/image/PACKAGE.jpg)
	@SuppressWarnings("unchecked")
	void handleFeature(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = "not found".getBytes();
		String type = "application/json";
		int status = HttpURLConnection.HTTP_NOT_FOUND;
		if ("POST".equals(exchange.getRequestMethod())) {
			Map<String, String> form = readForm(exchange);
			String installed = "=" + (form.containsKey("pi") ? form.get("pi") : "");
			JSONArray games = new JSONArray();
			String base = "http://127.0.0.1:" + getPort() + FEATURE_PATH + "/image/";
			for (String[] game : FEATURE_GAMES) {
				if (!installed.contains("=" + game[1] + "=")) {
					JSONObject g = new JSONObject();
					g.put("name", game[0]);
					g.put("featureuri", base + game[1] + ".jpg");
					g.put("marketuri", "market://details?id=" + game[1]);
					games.add(g);
				}
			}
			JSONObject response = new JSONObject();
			boolean known = "DownloadScreenImageAPI".equals(Des.getDesString(form.get("api")));
			response.put("code", known ? 0L : 1L);
			response.put("msg", known ? games.toString() : "can not do it");
			body = response.toString().getBytes("UTF-8");
			status = HttpURLConnection.HTTP_OK;
		} else if (path.startsWith(FEATURE_PATH + "/image/")) {
			String name = path.substring(path.lastIndexOf('/') + 1);
			for (String[] game : FEATURE_GAMES) {
				if (name.equals(game[1] + ".jpg") || name.equals(game[1] + "_l.jpg")) {
					body = featurePicture(game, name.endsWith("_l.jpg"));
					type = "image/png";
					status = HttpURLConnection.HTTP_OK;
				}
			}
		}
		reply(exchange, status, type, body);
	}

	// the game's colour with its name, and where the feature screen closes and opens the market
	private static byte[] featurePicture(String[] game, boolean landscape) throws IOException {
		int w = landscape ? 400 : 240, h = landscape ? 240 : 400;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Integer.parseInt(game[2], 16)));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
		g.drawString(game[0], 20, h / 2);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
		g.drawString("Close", w - 48, 18);
		g.drawString("Get it", 12, h - 12);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		String form = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}

	@SuppressWarnings("unchecked")
	JSONObject answer(Map<String, String> form) {
		JSONObject response = new JSONObject();
		String api = form.containsKey("api") ? Des.getDesString(form.get("api")) : "";
		Object param = form.containsKey("param") ? JSONValue.parse(Des.getDesString(form.get("param"))) : null;
		JSONObject data = param instanceof JSONObject ? call(api, (JSONObject) param) : null;
		response.put("code", data == null ? 1L : 0L);
		response.put("msg", data == null ? "can not do " + api : "ok");
		response.put("data", data);
		return response;
	}

	// the reply's data of one api, null when it can not be done
	@SuppressWarnings("unchecked")
	JSONObject call(String api, JSONObject param) {
		String app = (String) param.get("app-id");
		User user = mUsers.get((String) param.get("user-id"));
		JSONObject data = new JSONObject();
		data.put("feature-timestamp", mStartTime);
		data.put("all-timestamp", mStartTime);
		if (api.equals("queryid") || api.equals("onstartsession")) {
			user = findOrAddUser(param);
			putUser(data, user);
			return data;
		}
		if (api.equals("submitscore")) {
			if (user == null) {
				user = findOrAddUser(param);
			}
			Score score = new Score();
			score.app = app;
			score.user = user;
			score.score = (Long) param.get("submit-score");
			score.time = System.currentTimeMillis();
			mScores.add(score);
			user.totalXP += score.score;
			putUser(data, user);
			data.put("score", String.valueOf(best(app, user, 0)));
			return data;
		}
		if (user == null) {
			return null;
		}
		if (api.equals("queryscore")) {
			data.put("score", leaderboard(app, "1".equals(param.get("daily")) ? today() : 0).toString());
		} else if (api.equals("friendsplaythesamegame")) {
			data.put("friends-play-the-same-game", friends(app, user).toString());
		} else if (api.equals("changeusername")) {
			user.nickname = (String) param.get("user-name");
			data.put("user-nickname", user.nickname);
		} else if (api.equals("changeuserheadicon")) {
			user.icon = Base64.decode((String) param.get("user-headicon"));
			user.iconTime = System.currentTimeMillis();
			data.put("user-headicon-timestamp", user.iconTime);
		} else if (api.equals("facebooklogout")) {
			user.facebookId = null;
			putUser(data, user);
		} else if (api.equals("insertfacebookid")) {
			user.facebookId = (String) param.get("data");
			data.put("facebook-id", user.facebookId);
		} else if (api.equals("importfacebookfriends")) {
			Object list = JSONValue.parse((String) param.get("data"));
			if (list instanceof JSONObject) {
				list = ((JSONObject) list).get("data");
			}
			user.facebookFriends.clear();
			for (Object friend : (JSONArray) list) {
				JSONObject f = (JSONObject) friend;
				user.facebookFriends.add(new String[] { (String) f.get("id"), (String) f.get("name") });
			}
			data.put("user-nickname", user.nickname);
		} else {
			return null;
		}
		if (user.facebookId != null) {
			data.put("facebook-id", user.facebookId);
		}
		return data;
	}

	private User findOrAddUser(JSONObject param) {
		String facebookId = (String) param.get("facebook-id");
		String mac = (String) param.get("mac-address");
		for (User user : mUsers.values()) {
			if (facebookId != null ? facebookId.equals(user.facebookId) : mac != null && mac.equals(user.mac)) {
				return user;
			}
		}
		User user = new User();
		user.id = String.valueOf(10001 + mUsers.size());
		user.nickname = "Player" + user.id;
		user.mac = mac;
		user.facebookId = facebookId;
		mUsers.put(user.id, user);
		return user;
	}

	@SuppressWarnings("unchecked")
	private static void putUser(JSONObject data, User user) {
		data.put("user-id", user.id);
		data.put("user-nickname", user.nickname);
		if (user.icon != null) {
			data.put("user-headicon-timestamp", user.iconTime);
		}
		if (user.facebookId != null) {
			data.put("facebook-id", user.facebookId);
		}
		data.put("query-user-level", 1 + user.totalXP / XP_PER_LEVEL);
		data.put("query-user-xp", user.totalXP % XP_PER_LEVEL);
		data.put("query-user-nextxp", XP_PER_LEVEL);
		data.put("query-user-totalxp", user.totalXP);
	}

	// the user's best score of app since the time from, -1 when none
	private long best(String app, User user, long from) {
		long best = -1;
		for (Score s : mScores) {
			if (s.user == user && s.time >= from && s.app != null && s.app.equals(app)) {
				best = Math.max(best, s.score);
			}
		}
		return best;
	}

	// each player's best score of app since from, best first: [{rank, user-id, user-nickname, score}]
	@SuppressWarnings("unchecked")
	private JSONArray leaderboard(String app, long from) {
		List<User> players = new ArrayList<User>();
		for (User user : mUsers.values()) {
			if (best(app, user, from) >= 0) {
				players.add(user);
			}
		}
		players.sort((a, b) -> Long.compare(best(app, b, from), best(app, a, from)));
		JSONArray rows = new JSONArray();
		for (User user : players) {
			JSONObject row = new JSONObject();
			row.put("rank", (long) rows.size() + 1);
			row.put("user-id", user.id);
			row.put("user-nickname", user.nickname);
			row.put("score", best(app, user, from));
			rows.add(row);
		}
		return rows;
	}

	// the facebook friends who have a score in app, and the others, each array as JSON text
	@SuppressWarnings("unchecked")
	private JSONObject friends(String app, User user) {
		JSONArray play = new JSONArray();
		JSONArray notPlay = new JSONArray();
		for (String[] friend : user.facebookFriends) {
			User player = null;
			for (User u : mUsers.values()) {
				if (friend[0].equals(u.facebookId) && best(app, u, 0) >= 0) {
					player = u;
				}
			}
			JSONObject row = new JSONObject();
			row.put("friend-id", player != null ? player.id : friend[0]);
			row.put("friend-name", player != null ? player.nickname : friend[1]);
			row.put("hasavatar", player != null);
			(player != null ? play : notPlay).add(row);
		}
		JSONObject friends = new JSONObject();
		friends.put("friends-play-the-game", play.toString());
		friends.put("friends-not-play-the-game", notPlay.toString());
		return friends;
	}

	private static long today() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	// a square in a colour of its own for each user
	private static byte[] defaultIcon(User user) throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((user.id.hashCode() % 360) / 360f, 0.6f, 0.8f);
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 48; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		GameCenterServer server = new GameCenterServer(port);
		System.out.println("game-center stand-in on http://127.0.0.1:" + server.getPort() + PATH
				+ ", feature server on http://127.0.0.1:" + server.getPort() + FEATURE_PATH + "/featurescreen");
	}
}
