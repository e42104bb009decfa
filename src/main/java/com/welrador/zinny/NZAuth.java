/*
 * Runs the login life cycle on top of an IDP handler and the server core. login first re-checks
 * the IDP account saved by the last successful server login, falls back to a fresh IDP login, then
 * signs in to the server, which saves the account again. logout clears the saved account, and
 * unregister does so once its IDP step succeeds. The blocking methods must run off the UI thread;
 * each has a callback form that runs it through execute. The volatile loginWaiting flag lets
 * onActivityResult hand a result to a login that is waiting, instead of starting a new one.
 */
package com.welrador.zinny;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.idp.IdpAuthHandler;
import com.welrador.zinny.idp.NZKakao2Auth;

import org.json.simple.JSONValue;

import java.util.Map;

/**
 * 로그인 관련 API를 제공하기 위한 클래스. 카카오 로그인(IDP) 후 그 계정으로 서버에 로그인한다.
 */
public class NZAuth {

	private static final String TAG = "NZAuth";

	private static final String PREFERENCES_NAME = "com.welrador.zinny.NZAuth";
	private static final String KEY_IDP_ACCOUNT = "idpAccount";

	/**
	 * Both are set only by initialize; login and onActivityResult treat a null handler as an
	 * uninitialized SDK.
	 */
	private static IdpAuthHandler idpAuthHandler;
	private static Context appContext;

	// 로그인이 IDP의 응답을 기다리는 동안 true
	private static volatile boolean loginWaiting;

	static NZResult<Void> initialize(Activity activity) {
		// Keeps the application context rather than the passed activity for later preference
		// reads.
		appContext = activity.getApplicationContext();
		idpAuthHandler = new NZKakao2Auth();
		return idpAuthHandler.initialize(activity);
	}

	/**
	 * 서버에 로그인되어 있는지 확인한다.
	 */
	public static boolean isAuthorized() {
		// True exactly when NZLocalPlayer has a current player set.
		return NZLocalPlayer.getCurrentPlayer() != null;
	}

	/**
	 * 로그인한다. 이전 로그인에서 저장한 계정이 있으면 그 계정을 확인하고(checkAuth), 없거나 확인에 실패하면
	 * 카카오 로그인(idpLogin)을 한 후 서버에 로그인한다. 별도의 쓰레드에서 실행하기 바랍니다. 또는
	 * {@link #login(Activity, NZResultCallback)}을 이용하십시오.
	 *
	 * @param activity 화면 최상위 계층의 Activity 객체
	 * @return 로그인한 플레이어를 반환한다.
	 */
	public static NZResult<NZLocalPlayer> login(Activity activity) {
		NZLog.d(TAG, "login: " + activity);
		try {
			// Before initialize, this fails with 3001 without touching preferences.
			if (idpAuthHandler == null) {
				return NZResult.getResult(3001, "NZSdk is not initialized");
			}

			NZResult<NZIdpAccount> idpResult = null;
			// Raised for the whole IDP phase, including checkAuth, and lowered in finally even if
			// a step throws, so onActivityResult does not keep routing results to a login that has
			// ended.
			loginWaiting = true;
			try {
				NZIdpAccount savedAccount = loadIdpAccount();
				if (savedAccount != null) {
					idpResult = idpAuthHandler.checkAuth(activity, savedAccount);
					NZLog.d(TAG, "checkAuthResult: " + idpResult);
				}

				// A fresh IDP login runs when nothing was saved or the saved account failed its
				// check.
				if (idpResult == null || !idpResult.isSuccess()) {
					idpResult = idpAuthHandler.idpLogin(activity);
					NZLog.d(TAG, "idpLoginResult: " + idpResult);
				}
			} finally {
				loginWaiting = false;
			}

			// An IDP failure is returned as is, and the server is not contacted.
			if (!idpResult.isSuccess()) {
				return NZResult.getResult(idpResult);
			}

			return serverLogin(idpResult.getContent());

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}

	public static void login(final Activity activity, final NZResultCallback<NZLocalPlayer> callback) {
		execute(new SyncCall<NZLocalPlayer>() {

			@Override
			public NZResult<NZLocalPlayer> call() {
				return login(activity);
			}
		}, callback);
	}

	/**
	 * 카카오와 서버에서 로그아웃하고 저장한 계정을 지운다.
	 */
	public static NZResult<Void> logout() {
		NZLog.d(TAG, "logout");
		try {
			// Without a current player the call returns 3002 and nothing is logged out.
			if (!isAuthorized()) {
				return NZResult.getResult(3002);
			}

			NZResult<Void> idpResult = idpAuthHandler.logout();
			NZLog.d(TAG, "idpLogoutResult: " + idpResult);
			// The server logout and the clearing of the saved account run even when the IDP logout
			// failed.
			NZResult<Void> result = CoreManager.getInstance().logout();
			saveIdpAccount(null);

			// The IDP error takes precedence; otherwise the server's result is returned.
			return idpResult.isSuccess() ? result : NZResult.<Void>getResult(idpResult);

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}

	public static void logout(NZResultCallback<Void> callback) {
		execute(new SyncCall<Void>() {

			@Override
			public NZResult<Void> call() {
				return logout();
			}
		}, callback);
	}

	/**
	 * 카카오 앱 연결을 끊고 서버에서 플레이어를 탈퇴시킨다.
	 */
	public static NZResult<Void> unregister() {
		NZLog.d(TAG, "unregister");
		try {
			if (!isAuthorized()) {
				return NZResult.getResult(3002);
			}

			NZResult<Void> idpResult = idpAuthHandler.unregister();
			NZLog.d(TAG, "idpUnregisterResult: " + idpResult);
			// If the IDP step fails, the saved account stays and the server is not asked to
			// unregister.
			if (!idpResult.isSuccess()) {
				return NZResult.getResult(idpResult);
			}

			saveIdpAccount(null);
			return CoreManager.getInstance().unregister();

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}

	public static void unregister(NZResultCallback<Void> callback) {
		execute(new SyncCall<Void>() {

			@Override
			public NZResult<Void> call() {
				return unregister();
			}
		}, callback);
	}

	/**
	 * Activity의 onActivityResult를 전달한다. 로그인이 진행 중이면 그 로그인에 넘기고, 아니면 전달받은
	 * 결과로 카카오 로그인을 한 후 서버에 로그인한다. 별도의 쓰레드에서 실행하기 바랍니다.
	 */
	public static NZResult<NZLocalPlayer> onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		NZLog.d(TAG, "onActivityResult: " + requestCode + " : " + resultCode + " : " + loginWaiting);
		try {
			if (idpAuthHandler == null) {
				return NZResult.getResult(3001, "NZSdk is not initialized");
			}

			// While a login waits on the IDP, the result is only handed to the handler and this
			// call returns the handler's result; the waiting login continues from there.
			if (loginWaiting) {
				return NZResult.getResult(idpAuthHandler.onActivityResult(requestCode, resultCode, data));
			}

			// With no login waiting, the result drives an IDP login, followed by the usual server
			// login.
			NZResult<NZIdpAccount> idpResult = idpAuthHandler.onActivityResultAndIdpLogin(activity, requestCode, resultCode, data);
			NZLog.d(TAG, "idpLoginResult: " + idpResult);
			if (!idpResult.isSuccess()) {
				return NZResult.getResult(idpResult);
			}

			return serverLogin(idpResult.getContent());

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}

	public static void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data,
			final NZResultCallback<NZLocalPlayer> callback) {
		execute(new SyncCall<NZLocalPlayer>() {

			@Override
			public NZResult<NZLocalPlayer> call() {
				return onActivityResult(activity, requestCode, resultCode, data);
			}
		}, callback);
	}

	private static NZResult<NZLocalPlayer> serverLogin(NZIdpAccount account) {
		// Only a successful server login saves the account, so the next login can try checkAuth
		// with it.
		NZResult<NZLocalPlayer> result = CoreManager.getInstance().login(account);
		NZLog.d(TAG, "serverLoginResult: " + result);
		if (result.isSuccess()) {
			saveIdpAccount(account);
		}
		return result;
	}

	private static SharedPreferences getPreferences() {
		return appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	private static void saveIdpAccount(NZIdpAccount account) {
		// A null account writes null, which SharedPreferences treats as removing the key, so
		// loadIdpAccount then returns null; apply writes in the background.
		String json = account == null ? null : account.toJSONString();
		getPreferences().edit().putString(KEY_IDP_ACCOUNT, json).apply();
	}

	@SuppressWarnings("unchecked")
	private static NZIdpAccount loadIdpAccount() {
		String json = getPreferences().getString(KEY_IDP_ACCOUNT, null);
		if (json == null) {
			return null;
		}

		NZIdpAccount account = new NZIdpAccount();
		// The stored JSON is parsed into a map and copied entry by entry into a new account.
		for (Map.Entry<String, Object> entry : ((Map<String, Object>) JSONValue.parse(json)).entrySet()) {
			account.put(entry.getKey(), entry.getValue());
		}
		return account;
	}

	private interface SyncCall<T> {
		NZResult<T> call();
	}

	/**
	 * 동기 메소드를 AsyncTask로 실행하고 결과를 UI 쓰레드에서 콜백에 전달한다.
	 */
	private static <T> void execute(final SyncCall<T> call, final NZResultCallback<T> callback) {
		AsyncTask<Object, Integer, NZResult<T>> task = new AsyncTask<Object, Integer, NZResult<T>>() {

			@Override
			protected NZResult<T> doInBackground(Object... params) {
				return call.call();
			}

			@Override
			protected void onPostExecute(NZResult<T> result) {
				// A null callback is allowed; the result is then dropped.
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};

		AsyncTaskManager.execute(task);
	}
}
