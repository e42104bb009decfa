// Stand-in for the Kakao SDK: the login session of the one account KakaoAccountStub holds. Callbacks run on the thread
// that calls open, handleActivityResult or implicitOpen.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;

import com.kakao.KakaoAccountStub;
import com.kakao.util.exception.KakaoException;

import java.util.Arrays;

public class Session {
	private static final Session currentSession = new Session();

	private Session() {
	}

	public static Session getCurrentSession() {
		return currentSession;
	}

	public void addCallback(ISessionCallback callback) {
		if (!KakaoAccountStub.sessionCallbacks().contains(callback)) {
			KakaoAccountStub.sessionCallbacks().add(callback);
		}
	}

	public void removeCallback(ISessionCallback callback) {
		KakaoAccountStub.sessionCallbacks().remove(callback);
	}

	public boolean isOpened() {
		return KakaoAccountStub.isSessionOpened();
	}

	/** The token of the open session, null when closed. */
	public String getAccessToken() {
		return isOpened() ? KakaoAccountStub.keptToken() : null;
	}

	/** Starts the KakaoTalk login screen; the session opens when its result arrives. */
	public void open(AuthType authType, Activity activity) {
		KakaoAdapter adapter = KakaoSDK.getAdapter();
		if (adapter == null) {
			openFailed(new KakaoException(KakaoException.ErrorType.MISS_CONFIGURATION, "KakaoSDK.init was not called"));
		} else if (!Arrays.asList(adapter.getSessionConfig().getAuthTypes()).contains(authType)) {
			openFailed(new KakaoException(KakaoException.ErrorType.ILLEGAL_ARGUMENT, "auth type not in the session config: " + authType));
		} else {
			activity.startActivityForResult(new Intent(KakaoAccountStub.LOGIN_ACTION), KakaoAccountStub.LOGIN_REQUEST_CODE);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != KakaoAccountStub.LOGIN_REQUEST_CODE) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK) {
			KakaoAccountStub.openWith(null);
			opened();
		} else if (resultCode == Activity.RESULT_CANCELED) {
			openFailed(new KakaoException(KakaoException.ErrorType.CANCELED_OPERATION, "login canceled"));
		} else {
			openFailed(new KakaoException(KakaoException.ErrorType.AUTHORIZATION_FAILED, "login failed: " + resultCode));
		}
		return true;
	}

	/** Reopens the session from the kept token; false when there is none. */
	public boolean implicitOpen() {
		String token = KakaoAccountStub.keptToken();
		if (token == null) {
			return false;
		}
		KakaoAccountStub.openWith(token);
		opened();
		return true;
	}

	/** Closes the session and forgets its token. */
	public void close() {
		KakaoAccountStub.closeSession();
	}

	private void opened() {
		for (ISessionCallback callback : KakaoAccountStub.sessionCallbacks()) {
			callback.onSessionOpened();
		}
	}

	private void openFailed(KakaoException exception) {
		for (ISessionCallback callback : KakaoAccountStub.sessionCallbacks()) {
			callback.onSessionOpenFailed(exception);
		}
	}
}
