// Stand-in for the Kakao SDK: profile, signup, unlink and logout of the account KakaoAccountStub holds.
package com.kakao.usermgmt;

import com.kakao.KakaoAccountStub;
import com.kakao.auth.ApiResponseCallback;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

import java.util.Map;

public final class UserManagement {
	private UserManagement() {
	}

	public static void requestMe(MeResponseCallback callback) {
		KakaoAccountStub.answer(callback, true, false, () -> new UserProfile(KakaoAccountStub.user()));
	}

	/** Connects the user to the app, adding the given properties to the user's. */
	@SuppressWarnings("unchecked")
	public static void requestSignup(ApiResponseCallback<Long> callback, final Map<String, String> properties) {
		KakaoAccountStub.answer(callback, false, false, () -> {
			Map<String, Object> user = KakaoAccountStub.user();
			if (KakaoAccountStub.flag(user, "signed_up")) {
				throw KakaoAccountStub.fail(-102, "user is already signed up to the app");
			}
			if (properties != null) {
				((Map<String, Object>) user.get("properties")).putAll(properties);
			}
			user.put("signed_up", true);
			return ((Number) user.get("id")).longValue();
		});
	}

	/** Disconnects the user from the app and closes the session. */
	public static void requestUnlink(UnLinkResponseCallback callback) {
		KakaoAccountStub.answer(callback, true, false, () -> {
			KakaoAccountStub.user().put("signed_up", false);
			KakaoAccountStub.closeSession();
			return ((Number) KakaoAccountStub.user().get("id")).longValue();
		});
	}

	/** Closes the session and forgets its token. */
	public static void requestLogout(LogoutResponseCallback callback) {
		KakaoAccountStub.answer(callback, false, false, () -> {
			KakaoAccountStub.closeSession();
			return ((Number) KakaoAccountStub.user().get("id")).longValue();
		});
	}
}
