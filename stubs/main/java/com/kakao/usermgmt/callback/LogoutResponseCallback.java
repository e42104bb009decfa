// Stand-in for the Kakao SDK: a logout answers onCompleteLogout when it succeeds.
package com.kakao.usermgmt.callback;

import com.kakao.network.callback.ResponseCallback;

public abstract class LogoutResponseCallback extends ResponseCallback<Long> {
	public abstract void onCompleteLogout();

	@Override
	public void onSuccess(Long userId) {
		onCompleteLogout();
	}
}
