package com.welrador.zinny;

import android.app.Activity;

/**
 * 고객 지원 관련 API를 제공하기 위한 클래스
 */
public class NZSupport {

	private static final String TAG = "NZSupport";

	/**
	 * 인포데스크의 공지 페이지를 앱내 웹뷰로 표시한다.
	 *
	 * @param activity 화면 최상위 계층의 Activity 객체
	 * @param callback 결과(웹뷰가 닫히거나 딥링크가 열릴 때)를 전달할 콜백 인터페이스
	 */
	public static void showNoticeView(Activity activity, NZResultCallback<String> callback) {
		NZInfodesk infodesk = NZInfodesk.getCurrentInfodesk();
		// With no infodesk loaded or no "noticeUrl", a null url is passed on unchanged.
		String url = infodesk == null ? null : (String) infodesk.get("noticeUrl");
		NZLog.d(TAG, "showNoticeView: " + url);
		NZUtility.showInAppWebView(activity, url, callback);
	}
}
