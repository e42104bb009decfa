/*
 * Process-wide singleton that holds the server address and access token and sends server API
 * calls. initialize reads the address from manifest meta-data and must run first, or request fails
 * with 3001. login stores the returned token and publishes the player; later requests send that
 * token, and logout, unregister and refreshPlayer reuse request to replace or clear that shared
 * state.
 */
package com.welrador.zinny.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZLocalPlayer;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.util.json.JSONObject;

import org.json.simple.parser.JSONParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ZINNY 서버와의 통신, 로그인 상태(플레이어, 액세스 토큰)를 관리한다.
 */
public class CoreManager {

	private static final String TAG = "CoreManager";

	private static final String META_SERVER_URL = "com.welrador.zinny.ServerUrl";

	private static final CoreManager instance = new CoreManager();

	/**
	 * Volatile because login and clear write these on one worker thread while request reads them
	 * on others, and each reader needs the latest value without a lock.
	 */
	private volatile String serverUrl;
	private volatile String accessToken;

	private CoreManager() {
	}

	public static CoreManager getInstance() {
		return instance;
	}

	/**
	 * AndroidManifest의 meta-data에서 서버 주소를 읽는다.
	 */
	public void initialize(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// A missing meta-data block or key leaves serverUrl null instead of throwing, so the
			// problem appears later as code 3001 from request.
			serverUrl = info.metaData == null ? null : info.metaData.getString(META_SERVER_URL);
			NZLog.d(TAG, "initialize: " + serverUrl);
		} catch (PackageManager.NameNotFoundException e) {
			NZLog.e(TAG, e.toString(), e);
		}
	}

	/**
	 * 서버 API를 호출한다. 네트워크 처리가 일어나므로 별도의 쓰레드에서 실행해야 한다.
	 *
	 * @param api API 경로 (예: "auth/login")
	 * @param params 요청 파라미터 (JSON으로 전송)
	 * @return 서버 응답의 content
	 */
	@SuppressWarnings("unchecked")
	public NZResult<Map<String, Object>> request(String api, Map<String, Object> params) {
		if (TextUtils.isEmpty(serverUrl)) {
			return NZResult.getResult(3001, "server url is not initialized");
		}

		HttpURLConnection conn = null;
		try {
			// Each call opens a new POST connection. The 5-second connect and 10-second read
			// timeouts limit how long the calling thread blocks.
			conn = (HttpURLConnection) new URL(serverUrl + "/" + api).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			if (accessToken != null) {
				conn.setRequestProperty("Authorization", accessToken);
			}

			OutputStream out = conn.getOutputStream();
			// A null params map is sent as an empty JSON object, so the server always receives a
			// body.
			out.write(JSONObject.toJSONString(params == null ? new LinkedHashMap<String, Object>() : params).getBytes(StandardCharsets.UTF_8));
			out.close();

			int httpCode = conn.getResponseCode();
			// An HTTP status other than 200 becomes 4001 without reading the body. Only an HTTP
			// 200 reaches the server's own code field.
			if (httpCode != HttpURLConnection.HTTP_OK) {
				return NZResult.getResult(4001, "http status " + httpCode + ": " + api);
			}

			Map<String, Object> answer = (Map<String, Object>) new JSONParser().parse(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
			int code = ((Number) answer.get("code")).intValue();
			NZLog.d(TAG, "request(" + api + "): " + code);
			// The body has its own status. Any code other than 200 is returned unchanged with the
			// server's description: a body code of 5001 returns code 5001.
			if (code != 200) {
				return NZResult.getResult(code, (String) answer.get("description"));
			}

			return NZResult.getSuccessResult((Map<String, Object>) answer.get("content"));

		} catch (IOException e) {
			// Timeouts, refused connections and other I/O failures become 1001. Parse and cast
			// errors fall to the next handler as 4001, so callers can tell network trouble from a
			// malformed answer.
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(1001, e.toString());
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * IDP 계정으로 서버에 로그인한다. 서버는 계정의 플레이어를 찾거나 새로 만든다.
	 */
	public NZResult<NZLocalPlayer> login(NZIdpAccount account) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("account", account);

		NZResult<Map<String, Object>> result = request("auth/login", params);
		if (!result.isSuccess()) {
			return NZResult.getResult(result);
		}

		accessToken = (String) result.getContent().get("accessToken");
		return NZResult.getSuccessResult(setPlayer(result.getContent()));
	}

	public NZResult<Void> logout() {
		NZResult<Map<String, Object>> result = request("auth/logout", null);
		// Logout clears the token and player even when the server call fails, so the client is
		// always logged out locally. The server's failure code is still returned.
		clear();
		return result.isSuccess() ? NZResult.<Void>getSuccessResult() : NZResult.<Void>getResult(result);
	}

	public NZResult<Void> unregister() {
		NZResult<Map<String, Object>> result = request("auth/unregister", null);
		if (!result.isSuccess()) {
			return NZResult.getResult(result);
		}

		// Unlike logout, a failed unregister keeps the token and player, so the caller can retry.
		clear();
		return NZResult.getSuccessResult();
	}

	/**
	 * 서버에서 로그인한 플레이어 정보를 다시 읽는다.
	 */
	public NZResult<Void> refreshPlayer() {
		NZResult<Map<String, Object>> result = request("player/get", null);
		if (!result.isSuccess()) {
			return NZResult.getResult(result);
		}

		setPlayer(result.getContent());
		return NZResult.getSuccessResult();
	}

	public String getPlayerId() {
		NZLocalPlayer player = NZLocalPlayer.getCurrentPlayer();
		return player == null ? null : player.getPlayerId();
	}

	public String getAccessToken() {
		return accessToken;
	}

	@SuppressWarnings("unchecked")
	private NZLocalPlayer setPlayer(Map<String, Object> content) {
		NZLocalPlayer player = new NZLocalPlayer((Map<String, Object>) content.get("player"));
		NZLocalPlayer.setCurrentPlayer(player);
		NZLog.d(TAG, "player: " + player);
		return player;
	}

	private void clear() {
		accessToken = null;
		NZLocalPlayer.setCurrentPlayer(null);
	}
}
