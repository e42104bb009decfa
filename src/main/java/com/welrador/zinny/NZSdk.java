package com.welrador.zinny;

import android.app.Activity;

import com.welrador.zinny.core.CoreManager;

/**
 * SDK 시작을 위한 클래스
 */
public class NZSdk {

	private static final String TAG = "NZSdk";

	/**
	 * SDK를 초기화한다: 서버 설정, 약관/공통 기능, 카카오 로그인 준비, 서버의 인포데스크 조회.
	 * 호출 시 네트워크 처리가 일어나므로, 별도의 쓰레드에서 실행하기 바랍니다.
	 *
	 * @param activity 화면 최상위 계층의 Activity 객체
	 * @return 초기화 결과를 반환한다.
	 */
	public static NZResult<Void> initialize(Activity activity) {
		NZLog.d(TAG, "initialize: " + activity);
		try {
			if (activity == null) {
				return NZResult.getResult(4000, "activity is null");
			}

			// This must run first, because every later server call returns 3001 until the server
			// URL is read.
			CoreManager.getInstance().initialize(activity.getApplicationContext());
			NZTerms.initialize(activity);
			NZUtility.initialize(activity);

			// Initialization stops at the first failing step and returns that step's code and
			// description.
			NZResult<Void> authResult = NZAuth.initialize(activity);
			NZLog.d(TAG, "authResult: " + authResult);
			if (!authResult.isSuccess()) {
				return NZResult.getResult(authResult);
			}

			NZResult<NZInfodesk> infodeskResult = NZInfodesk.loadInfodesk();
			NZLog.d(TAG, "infodeskResult: " + infodeskResult);
			if (!infodeskResult.isSuccess()) {
				return NZResult.getResult(infodeskResult);
			}

			return NZResult.getSuccessResult();

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}
}
