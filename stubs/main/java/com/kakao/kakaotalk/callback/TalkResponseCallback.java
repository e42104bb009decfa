// Stand-in for the Kakao SDK: a callback of a call that needs a KakaoTalk user.
package com.kakao.kakaotalk.callback;

import com.kakao.auth.ApiResponseCallback;

public abstract class TalkResponseCallback<T> extends ApiResponseCallback<T> {
	public abstract void onNotKakaoTalkUser();
}
