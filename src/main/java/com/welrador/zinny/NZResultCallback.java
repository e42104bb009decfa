package com.welrador.zinny;

/**
 * SDK 비동기 호출 결과를 전달받는 콜백 인터페이스
 */
public interface NZResultCallback<T> {

	/**
	 * Which thread calls this depends on the caller. The AsyncTask and UiThreadManager paths call
	 * it on the UI thread.
	 */
	void onResult(NZResult<T> result);
}
