// Stand-in for the Kakao SDK: a callback of an API call that needs a session and a signed-up user.
package com.kakao.auth;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

public abstract class ApiResponseCallback<T> extends ResponseCallback<T> {
	public abstract void onSessionClosed(ErrorResult errorResult);

	public abstract void onNotSignedUp();

	/** A failed call is dropped unless a subclass overrides this. */
	@Override
	public void onFailure(ErrorResult errorResult) {
	}

	public void onDidStart() {
	}

	public void onDidEnd() {
	}
}
