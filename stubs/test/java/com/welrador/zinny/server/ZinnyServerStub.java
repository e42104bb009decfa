package com.welrador.zinny.server;

import com.kakao.KakaoAccountStub;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Zinny platform server and the patch CDN, which are not part of this repository.
 * One small HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 at the port of the
 * com.welrador.zinny.ServerUrl meta-data in src/main/AndroidManifest.xml (18650 if there is none).
 * - POST /{api}: the SDK's JSON requests (CoreManager.request), answered {"code","description","content"},
 *   computed from the data file (every key but "kakao"): infodesk, players (found or created at login,
 *   agreements and push options stored), friend ranks, mailbox pages, promotions, coupon use.
 * - GET /cdn/{file}: the files of the "cdn" folder beside the data file, "Range: bytes=N-" answered 206.
 * - GET /web/{page}: the html pages of the data file ("pages"), for the SDK's web dialogs.
 * - /playgame/v2/...: also the stand-in for Kakao's game REST API (Kakao's server), at the address of the
 *   com.belvovo.one.KakaoGameApiUrl meta-data, on the account of the Kakao SDK stand-in (KakaoAccountStub, the
 *   "kakao" key): see kakaoGameApi.
 * Data file: system property zinny.data, default stubs/data/zinny.json. Its state lives in memory:
 * start() (for tests) reloads it every call; main() starts the server by hand.
 */
public class ZinnyServerStub implements HttpHandler {

	private static ZinnyServerStub instance;

	private final HttpServer server;
	private final int port;
	private File dataFile;
	private JSONObject data;
	private final Map<String, String> tokens = new HashMap<String, String>();

	private ZinnyServerStub(int port) throws IOException {
		this.port = port;
		this.server = bind(port);
		server.createContext("/", this);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		ZinnyServerStub stub = start();
		System.out.println("Zinny server stand-in on http://127.0.0.1:" + stub.port + " with " + stub.dataFile);
		System.out.println("Kakao game API session: Authorization: Bearer " + KakaoAccountStub.openWith(null));
	}

	/** Starts the server once (restarting one left by another class loader) and loads the data file afresh. */
	public static synchronized ZinnyServerStub start() throws IOException {
		if (instance == null) {
			instance = new ZinnyServerStub(manifestPort());
		}
		instance.reset();
		return instance;
	}

	public static synchronized void stop() {
		if (instance != null) {
			instance.server.stop(0);
			instance = null;
		}
	}

	/** Reloads the data file and forgets every login. */
	public synchronized void reset() throws IOException {
		dataFile = new File(System.getProperty("zinny.data", "stubs/data/zinny.json"));
		data = (JSONObject) parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		tokens.clear();
	}

	/** The live data; tests may read and change it. */
	public Map<String, Object> data() {
		return data;
	}

	private static int manifestPort() {
		try {
			String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
			Matcher meta = Pattern.compile("<meta-data[^>]*com\\.welrador\\.zinny\\.ServerUrl[^>]*>").matcher(manifest);
			Matcher value = Pattern.compile("android:value=\"[^\"]*:(\\d+)").matcher(meta.find() ? meta.group() : "");
			if (value.find()) {
				return Integer.parseInt(value.group(1));
			}
		} catch (IOException e) {
			System.out.println("ZinnyServerStub: no manifest, default port: " + e);
		}
		return 18650;
	}

	/**
	 * A server on the port left by another class loader of this JVM (another Robolectric sandbox) is asked
	 * to stop; one of another process (a second test run, a server started by hand) is waited for.
	 */
	private static HttpServer bind(int port) throws IOException {
		for (int i = 0; ; i++) {
			try {
				return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			} catch (BindException e) {
				if (i == 1500) {
					throw e;
				}
				if (i == 0) {
					System.out.println("ZinnyServerStub: port " + port + " is busy, waiting");
				}
				try {
					URL stop = new URL("http://127.0.0.1:" + port + "/stub/stop?pid=" + ProcessHandle.current().pid());
					((HttpURLConnection) stop.openConnection()).getResponseCode();
					Thread.sleep(200);
				} catch (Exception ignored) {
				}
			}
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/cdn/")) {
				serveFile(ex, path.substring("/cdn/".length()));
			} else if (path.startsWith("/web/")) {
				Object page = ((Map<?, ?>) data.get("pages")).get(path.substring("/web/".length()));
				send(ex, page == null ? 404 : 200, "text/html; charset=UTF-8", String.valueOf(page).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/playgame/v2/")) {
				kakaoGameApi(ex, path.substring("/playgame/v2/".length()), new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			} else if (path.equals("/stub/stop")) {
				boolean sameProcess = ("pid=" + ProcessHandle.current().pid()).equals(ex.getRequestURI().getQuery());
				send(ex, sameProcess ? 200 : 409, "text/plain", new byte[0]);
				if (sameProcess) {
					new Thread(() -> server.stop(0)).start();
				}
			} else {
				JSONObject params = (JSONObject) parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				JSONObject answer = api(path.substring(1), params == null ? new JSONObject() : params, ex.getRequestHeaders().getFirst("Authorization"));
				System.out.println("ZinnyServerStub " + path + " " + params + " -> " + answer.get("code"));
				send(ex, 200, "application/json; charset=UTF-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	@SuppressWarnings("unchecked")
	private synchronized JSONObject api(String api, JSONObject params, String token) {
		if (api.equals("infodesk/get")) {
			return ok(data.get("infodesk"));
		}
		if (api.equals("auth/login")) {
			return login((Map<String, Object>) params.get("account"));
		}

		JSONObject player = token == null ? null : find(list("players"), "playerId", tokens.get(token));
		if (player == null) {
			return error(3002, "not authorized");
		}
		String playerId = (String) player.get("playerId");

		switch (api) {
		case "auth/logout":
			tokens.remove(token);
			return ok(null);
		case "auth/unregister":
			list("players").remove(player);
			tokens.values().removeIf(playerId::equals);
			return ok(null);
		case "player/get":
			return ok(object("player", player));
		case "player/listWithIdpId":
			return playersByIdpId((String) params.get("idpCode"), (List<String>) params.get("idpIds"), (List<String>) params.get("fields"));
		case "agreement/set": {
			Map<String, Object> agreement = (Map<String, Object>) params.get("agreement");
			if (agreement == null || agreement.get("version") == null || agreement.get("version").toString().isEmpty()) {
				return error(4000, "agreement version is empty");
			}
			player.put("agreement", agreement);
			return ok(null);
		}
		case "push/set": {
			Map<String, Object> pushOption = (Map<String, Object>) player.get("pushOption");
			if (!pushOption.containsKey(params.get("option"))) {
				return error(4000, "unknown push option: " + params.get("option"));
			}
			pushOption.put((String) params.get("option"), Boolean.TRUE.equals(params.get("enabled")));
			return ok(null);
		}
		case "leaderboard/rankings":
			return rankings((String) params.get("leaderboardId"), (List<String>) params.get("playerIds"), Boolean.TRUE.equals(params.get("lastSeason")));
		case "message/list":
			return messages((String) params.get("mailbox"), (List<String>) params.get("states"), ((Number) params.get("pageKey")).longValue(),
					((Number) params.get("count")).intValue());
		case "promotion/list": {
			JSONArray promotions = new JSONArray();
			for (Object promotion : list("promotions")) {
				if (((Map<?, ?>) promotion).get("type").equals(params.get("type"))) {
					promotions.add(promotion);
				}
			}
			return ok(object("promotions", promotions));
		}
		case "coupon/use":
			return useCoupon((String) params.get("couponCode"), playerId);
		default:
			return error(404, "unknown api: " + api);
		}
	}

	/**
	 * Kakao's game REST API, refused (401) unless the Bearer token is the signed-in Kakao session's.
	 * - GET friends/recommend?limit=N: total_count and the elements of the recommended invitable friends (those with an
	 *   impression id), chosen as for the Kakao SDK stand-in's requestRecommendedInvitableFriends.
	 * - POST message/send: a body of key=value lines (receiver_id_type, receiver_id, template_id, impression_id, args);
	 *   result_code 0 when delivered (recorded in KakaoAccountStub.sentMessages()), -2 for a receiver who is not a friend
	 *   or no template, -530 for a friend who does not allow messages.
	 */
	private void kakaoGameApi(HttpExchange ex, String api, String body) throws IOException {
		JSONObject answer = null;
		int status = 200;
		synchronized (KakaoAccountStub.class) {
			if (!KakaoAccountStub.isSessionOpened() || !("Bearer " + KakaoAccountStub.keptToken()).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
				status = 401;
				answer = object("code", -401, "msg", "invalid access token");
			} else if (api.equals("friends/recommend")) {
				JSONArray elements = new JSONArray();
				for (Map<String, Object> friend : KakaoAccountStub.friends(false, true)) {
					elements.add(object("service_user_id", friend.get("service_user_id"), "uuid", friend.get("uuid"), "impression_id",
							friend.get("impression_id"), "profile_nickname", friend.get("profile_nickname"), "profile_thumbnail_image",
							friend.get("profile_thumbnail_image")));
				}
				Matcher limit = Pattern.compile("(?:^|&)limit=(\\d+)").matcher(String.valueOf(ex.getRequestURI().getQuery()));
				answer = object("total_count", elements.size(), "elements",
						KakaoAccountStub.page(elements, 0, limit.find() ? Integer.parseInt(limit.group(1)) : elements.size()));
			} else if (api.equals("message/send")) {
				Map<String, Object> message = new HashMap<String, Object>();
				for (String line : body.split("\n")) {
					if (line.indexOf('=') > 0) {
						message.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
					}
				}
				Map<String, Object> friend = "uuid".equals(message.get("receiver_id_type"))
						? KakaoAccountStub.find(KakaoAccountStub.friends(), "uuid", message.get("receiver_id")) : null;
				if (friend == null || message.get("template_id") == null) {
					answer = object("result_code", -2, "msg", "no such friend or no template_id");
				} else if (!KakaoAccountStub.flag(friend, "allowed_msg")) {
					answer = object("result_code", -530, "msg", "the friend does not allow messages");
				} else {
					message.put("args", parse(String.valueOf(message.get("args"))));
					KakaoAccountStub.sentMessages().add(message);
					answer = object("result_code", 0);
				}
			} else {
				status = 404;
				answer = object("code", -404, "msg", "unknown api: " + api);
			}
		}
		System.out.println("Kakao game API stand-in " + api + " -> " + status + " " + answer);
		send(ex, status, "application/json; charset=UTF-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	private JSONObject login(Map<String, Object> account) {
		if (account == null || account.get("idpCode") == null || account.get("idpId") == null) {
			return error(4000, "idpCode and idpId are required");
		}
		JSONObject player = findByIdp((String) account.get("idpCode"), (String) account.get("idpId"));
		if (player == null) {
			player = (JSONObject) parse(((JSONObject) data.get("newPlayer")).toJSONString());
			player.put("playerId", "P" + account.get("idpId"));
			player.put("idpCode", account.get("idpCode"));
			player.put("idpId", account.get("idpId"));
			list("players").add(player);
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, (String) player.get("playerId"));
		return ok(object("player", player, "accessToken", token));
	}

	private JSONObject playersByIdpId(String idpCode, List<String> idpIds, List<String> fields) {
		JSONObject players = new JSONObject();
		for (String idpId : idpIds) {
			JSONObject player = findByIdp(idpCode, idpId);
			if (player != null && fields != null) {
				JSONObject picked = object("playerId", player.get("playerId"));
				for (String field : fields) {
					picked.put(field, player.get(field));
				}
				player = picked;
			}
			if (player != null) {
				players.put(idpId, player);
			}
		}
		return ok(object("players", players));
	}

	/** Ranks the given players that have a score on the board, best first; equal scores share a rank. */
	private JSONObject rankings(String leaderboardId, List<String> playerIds, boolean lastSeason) {
		Map<?, ?> board = (Map<?, ?>) ((Map<?, ?>) data.get("leaderboards")).get(leaderboardId);
		if (board == null) {
			return error(4000, "unknown leaderboard: " + leaderboardId);
		}
		Map<?, ?> season = lastSeason ? (Map<?, ?>) board.get("lastSeason") : board;
		final Map<?, ?> scores = (Map<?, ?>) season.get("scores");

		List<String> ranked = new ArrayList<String>();
		for (String playerId : playerIds) {
			if (scores.containsKey(playerId) && !ranked.contains(playerId)) {
				ranked.add(playerId);
			}
		}
		ranked.sort((a, b) -> Long.compare(((Number) scores.get(b)).longValue(), ((Number) scores.get(a)).longValue()));

		JSONArray rankings = new JSONArray();
		int ranking = 0;
		for (int i = 0; i < ranked.size(); i++) {
			Object score = scores.get(ranked.get(i));
			if (i == 0 || !score.equals(scores.get(ranked.get(i - 1)))) {
				ranking = i + 1;
			}
			rankings.add(object("playerId", ranked.get(i), "score", score, "ranking", ranking));
		}
		return ok(object("seasonSeq", season.get("seasonSeq"), "rankings", rankings));
	}

	/** One page of the mailbox: messages of the given states, newest (highest id) first, ids below pageKey. */
	private JSONObject messages(String name, List<String> states, long pageKey, int count) {
		Map<?, ?> mailbox = (Map<?, ?>) ((Map<?, ?>) data.get("mailboxes")).get(name);
		if (mailbox == null || mailbox.get("setting") == null) {
			return error(461, "mailbox has no setting: " + name);
		}

		List<Map<?, ?>> messages = new ArrayList<Map<?, ?>>();
		for (Object message : (List<?>) mailbox.get("messages")) {
			if (states.contains(((Map<?, ?>) message).get("state"))) {
				messages.add((Map<?, ?>) message);
			}
		}
		messages.sort((a, b) -> Long.compare(id(b), id(a)));

		JSONArray page = new JSONArray();
		long nextPageKey = -1;
		for (Map<?, ?> message : messages) {
			if (id(message) >= pageKey) {
				continue;
			}
			if (page.size() == count) {
				nextPageKey = id((Map<?, ?>) page.get(count - 1));
				break;
			}
			page.add(message);
		}
		return ok(object("messages", page, "nextPageKey", nextPageKey, "maxCount", ((Map<?, ?>) mailbox.get("setting")).get("maxCount"),
				"totalCount", messages.size()));
	}

	/**
	 * Codes: 403 not issued to this player, 460 unknown, 461 already used by this player, 462 expired,
	 * 463 not yet valid, 464 used up (limit), 465 a coupon of the same group already used, 503 coupon maintenance.
	 */
	@SuppressWarnings("unchecked")
	private JSONObject useCoupon(String code, String playerId) {
		if (Boolean.TRUE.equals(data.get("couponMaintenance"))) {
			return error(503, "coupon service under maintenance");
		}
		JSONObject coupon = find(list("coupons"), "code", code);
		if (coupon == null) {
			return error(460, "unknown coupon: " + code);
		}
		String today = LocalDate.now().toString();
		List<Object> usedBy = (List<Object>) coupon.computeIfAbsent("usedBy", k -> new JSONArray());
		if (coupon.get("players") != null && !((List<?>) coupon.get("players")).contains(playerId)) {
			return error(403, "coupon is not for this player");
		}
		if (usedBy.contains(playerId)) {
			return error(461, "coupon already used");
		}
		if (coupon.get("endDate") != null && today.compareTo((String) coupon.get("endDate")) > 0) {
			return error(462, "coupon expired");
		}
		if (coupon.get("startDate") != null && today.compareTo((String) coupon.get("startDate")) < 0) {
			return error(463, "coupon not yet valid");
		}
		if (coupon.get("limit") != null && usedBy.size() >= ((Number) coupon.get("limit")).intValue()) {
			return error(464, "coupon used up");
		}
		for (Object other : list("coupons")) {
			Map<?, ?> map = (Map<?, ?>) other;
			if (coupon.get("group") != null && coupon.get("group").equals(map.get("group")) && ((List<?>) map.get("usedBy") != null)
					&& ((List<?>) map.get("usedBy")).contains(playerId)) {
				return error(465, "a coupon of this group is already used");
			}
		}
		usedBy.add(playerId);
		return ok(object("reward", coupon.get("reward")));
	}

	private void serveFile(HttpExchange ex, String name) throws IOException {
		File root = new File(dataFile.getAbsoluteFile().getParentFile(), "cdn").getCanonicalFile();
		File file = new File(root, name).getCanonicalFile();
		if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
			send(ex, 404, "text/plain", ("not found: " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] bytes = Files.readAllBytes(file.toPath());
		String range = ex.getRequestHeaders().getFirst("Range");
		// Only the first number of a range is read. "bytes=10-19" is answered from byte 10 to the
		// end, where an HTTP server that follows the standard sends bytes 10 to 19. A suffix range
		// such as "bytes=-500" does not match at all and gets the whole file with 200, not the
		// last 500 bytes.
		Matcher from = Pattern.compile("bytes=(\\d+)-").matcher(range == null ? "" : range);
		if (!from.find()) {
			send(ex, 200, "application/octet-stream", bytes);
		} else if (Long.parseLong(from.group(1)) >= bytes.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
			send(ex, 416, "application/octet-stream", new byte[0]);
		} else {
			int start = Integer.parseInt(from.group(1));
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (bytes.length - 1) + "/" + bytes.length);
			send(ex, 206, "application/octet-stream", Arrays.copyOfRange(bytes, start, bytes.length));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0 && !"HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseBody().write(body);
		}
	}

	private JSONObject findByIdp(String idpCode, String idpId) {
		for (Object player : list("players")) {
			if (idpCode.equals(((Map<?, ?>) player).get("idpCode")) && idpId.equals(((Map<?, ?>) player).get("idpId"))) {
				return (JSONObject) player;
			}
		}
		return null;
	}

	private static JSONObject find(List<?> list, String key, Object value) {
		for (Object item : list) {
			if (value != null && value.equals(((Map<?, ?>) item).get(key))) {
				return (JSONObject) item;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private List<Object> list(String key) {
		return (List<Object>) data.get(key);
	}

	private static long id(Map<?, ?> message) {
		return ((Number) message.get("messageId")).longValue();
	}

	@SuppressWarnings("unchecked")
	private static JSONObject object(Object... keyValues) {
		JSONObject object = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			object.put(keyValues[i], keyValues[i + 1]);
		}
		return object;
	}

	private static JSONObject ok(Object content) {
		return object("code", 200, "description", "OK", "content", content);
	}

	private static JSONObject error(int code, String description) {
		return object("code", code, "description", description);
	}

	private static Object parse(String json) {
		try {
			return json.trim().isEmpty() ? null : new JSONParser().parse(json);
		} catch (org.json.simple.parser.ParseException e) {
			throw new IllegalArgumentException("bad json: " + json, e);
		}
	}
}
