// Stand-in for the Kakao SDK: not part of the SDK itself. It holds the one Kakao account the
// stand-in's classes work on (the "kakao" key of stubs/data/zinny.json, or the file named by the
// system property zinny.data) and the session state. Tests reset and fill the account through it.
package com.kakao;

import android.app.Activity;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.KakaoSDK;
import com.kakao.auth.Session;
import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

import org.json.simple.parser.JSONParser;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class KakaoAccountStub {
	/** Intent action and request code of the KakaoTalk login screen that Session.open starts. */
	public static final String LOGIN_ACTION = "com.kakao.sdk.action.TALK_LOGIN";
	public static final int LOGIN_REQUEST_CODE = 0x4b4c;

	private static Map<String, Object> account;
	private static final List<Map<String, Object>> sent = new ArrayList<Map<String, Object>>();
	private static final List<ISessionCallback> callbacks = new CopyOnWriteArrayList<ISessionCallback>();
	private static String token;
	private static boolean opened;
	private static int tokenSeq;

	/** The work of one request, run on the account; throws {@link #fail} for an error answer. */
	public interface Request<T> {
		T run();
	}

	private static class Failure extends RuntimeException {
		final ErrorResult error;

		Failure(ErrorResult error) {
			super(error.toString());
			this.error = error;
		}
	}

	private KakaoAccountStub() {
	}

	// ---- for tests ----

	/** Reloads the account from the data file; closes the session, forgets the token. */
	public static synchronized void reset() {
		load();
		callbacks.clear();
		token = null;
		opened = false;
		KakaoSDK.init(null);
	}

	@SuppressWarnings("unchecked")
	private static void load() {
		String path = System.getProperty("zinny.data", "stubs/data/zinny.json");
		try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
			Map<String, Object> all = (Map<String, Object>) new JSONParser().parse(reader);
			account = (Map<String, Object>) all.get("kakao");
		} catch (Exception e) {
			throw new IllegalStateException("cannot read the Kakao account from " + path, e);
		}
		if (account == null || account.get("user") == null) {
			throw new IllegalStateException("no \"kakao\" account in " + path);
		}
		sent.clear();
	}

	@SuppressWarnings("unchecked")
	public static synchronized Map<String, Object> user() {
		return (Map<String, Object>) account().get("user");
	}

	public static List<Map<String, Object>> friends() {
		return list("friends");
	}

	/** The registered or invitable friends; recommendedOnly keeps those the service recommends (with an impression id). */
	public static List<Map<String, Object>> friends(boolean registered, boolean recommendedOnly) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> friend : friends()) {
			if (flag(friend, "app_registered") == registered && (!recommendedOnly || friend.get("impression_id") != null)) {
				list.add(friend);
			}
		}
		return list;
	}

	public static List<Map<String, Object>> chats() {
		return list("chats");
	}

	public static List<Map<String, Object>> invitationEvents() {
		return list("invitation_events");
	}

	/** Every message the stand-in delivered, oldest first. */
	public static List<Map<String, Object>> sentMessages() {
		return sent;
	}

	public static synchronized void setSignedUp(boolean signedUp) {
		user().put("signed_up", signedUp);
	}

	public static synchronized void setTalkUser(boolean talkUser) {
		user().put("kakaotalk_user", talkUser);
	}

	/** Opens the session as if the login screen answered RESULT_OK; returns the new token. */
	public static String openSession() {
		Session.getCurrentSession().handleActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_OK, null);
		return Session.getCurrentSession().getAccessToken();
	}

	/** The session is no longer open but its token is kept, as after an app restart. */
	public static synchronized void restart() {
		opened = false;
	}

	// ---- for the stand-in's classes ----

	public static List<ISessionCallback> sessionCallbacks() {
		return callbacks;
	}

	public static synchronized boolean isSessionOpened() {
		return opened;
	}

	public static synchronized String keptToken() {
		return token;
	}

	/** Opens the session with the given token, a new one when null. */
	public static synchronized String openWith(String keptToken) {
		token = keptToken != null ? keptToken : "kakao-" + user().get("id") + "-" + (++tokenSeq);
		opened = true;
		return token;
	}

	public static synchronized void closeSession() {
		token = null;
		opened = false;
	}

	public static RuntimeException fail(int code, String message) {
		return new Failure(new ErrorResult(code, message));
	}

	/**
	 * Answers the refusals every API call shares: no open session, not signed up (when needed), not
	 * a KakaoTalk user (talk calls). Returns true when it answered.
	 */
	public static boolean refuse(ResponseCallback<?> callback, boolean signedUpNeeded, boolean talk) {
		boolean closed, notSignedUp, notTalk;
		synchronized (KakaoAccountStub.class) {
			closed = !opened;
			notSignedUp = !closed && signedUpNeeded && !flag(user(), "signed_up");
			notTalk = !closed && !notSignedUp && talk && !flag(user(), "kakaotalk_user");
		}
		ApiResponseCallback<?> api = callback instanceof ApiResponseCallback ? (ApiResponseCallback<?>) callback : null;
		if (closed) {
			ErrorResult error = new ErrorResult(-401, "session is closed");
			if (api != null) {
				api.onSessionClosed(error);
			} else {
				callback.onFailure(error);
			}
		} else if (notSignedUp) {
			if (api != null) {
				api.onNotSignedUp();
			} else {
				callback.onFailure(new ErrorResult(-101, "user is not signed up to the app"));
			}
		} else if (notTalk) {
			((TalkResponseCallback<?>) callback).onNotKakaoTalkUser();
		}
		return closed || notSignedUp || notTalk;
	}

	/** Runs a request for a signed-up user and answers its result or failure to the callback. */
	public static <T> void answer(ResponseCallback<T> callback, boolean signedUpNeeded, boolean talk, Request<T> request) {
		ApiResponseCallback<T> api = callback instanceof ApiResponseCallback ? (ApiResponseCallback<T>) callback : null;
		if (api != null) {
			api.onDidStart();
		}
		if (!refuse(callback, signedUpNeeded, talk)) {
			T result = null;
			ErrorResult error = null;
			try {
				synchronized (KakaoAccountStub.class) {
					result = request.run();
				}
			} catch (Failure f) {
				error = f.error;
			}
			if (error != null) {
				callback.onFailure(error);
			} else {
				callback.onSuccess(result);
			}
		}
		if (api != null) {
			api.onDidEnd();
		}
	}

	/** The slice [offset, offset + limit) of a list. */
	public static <T> List<T> page(List<T> all, int offset, int limit) {
		int from = Math.min(Math.max(offset, 0), all.size());
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + Math.max(limit, 0))));
	}

	/** The first entry whose key has the value (numbers compared by their text), or null. */
	public static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
		for (Map<String, Object> entry : list) {
			if (String.valueOf(entry.get(key)).equals(String.valueOf(value))) {
				return entry;
			}
		}
		return null;
	}

	public static boolean flag(Map<String, Object> map, String key) {
		return Boolean.TRUE.equals(map.get(key));
	}

	private static synchronized Map<String, Object> account() {
		if (account == null) {
			load();
		}
		return account;
	}

	@SuppressWarnings("unchecked")
	private static synchronized List<Map<String, Object>> list(String key) {
		return (List<Map<String, Object>>) account().get(key);
	}
}
