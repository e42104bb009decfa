package com.welrador.zinny;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.web.WebDialogManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 공통 기능 관련 API를 제공하기 위한 클래스
 */
public class NZUtility {

	private static final String TAG = "NZUtility";

	static void initialize(Context context) {
		initInterfaceBroker();
	}

	/**
	 * 앱내 웹뷰를 표시한다.
	 * 
	 * @param activity 화면 최상위 계층의 Activity 객체
	 * @param url 연결할 URL 주소
	 */
	public static void showInAppWebView(final Activity activity, final String url) {
		showInAppWebView(activity, url, null);
	}

	/**
	 * 앱내 웹뷰를 표시한다.
	 * 
	 * @param activity 화면 최상위 계층의 Activity 객체
	 * @param url 연결할 URL 주소
	 * @param callback 결과를 전달할 콜백 인터페이스
	 */
	public static void showInAppWebView(final Activity activity, final String url,
			final NZResultCallback<String> callback) {

		// Both input errors reach the callback with code 4000 through UiThreadManager. An
		// exception from WebDialogManager is only logged by the catch block.
		try {
			NZLog.d(TAG, "showInAppWebView: " + url);
			if (activity == null) {
				NZLog.e(TAG, "showInAppWebView: activity is null");

				if (callback != null) {
					NZResult<String> result = NZResult.getResult(4000, "activity is null");
					UiThreadManager.callbackOnUiThread(result, callback);
				}

				return;
			}

			// An empty string also produces the "url is null" message.
			if (TextUtils.isEmpty(url)) {
				NZLog.e(TAG, "showInAppWebView: url is null: " + url);

				if (callback != null) {
					NZResult<String> result = NZResult.getResult(4000, "url is null");
					UiThreadManager.callbackOnUiThread(result, callback);
				}

				return;
			}

			WebDialogManager.show(activity, url, callback);

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
		}
	}

	private static void initInterfaceBroker() {
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Utility.showInAppWebView", new InterfaceBrokerHandler.InterfaceBroker() {

			@Override
			public NZResult<?> request(final Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				String url = (String) request.getParameter("url");

				// 웹뷰 결과 콜백을 동기적으로 기다리기 위해 Lock 객체 사용
				MutexLock<NZResult<String>> lock = MutexLock.createLock();

				NZUtility.showInAppWebView(activity, url, new NZResultCallback<String>() {

					@Override
					public void onResult(NZResult<String> result) {
						lock.setContent(result);
						lock.unlock();
					}
				});

				// This blocks the broker's calling thread until onResult stores a result and
				// unlocks. On success, the result's content string is returned as "deepLinkUrl".
				lock.lock();
				NZResult<String> result = lock.getContent();
				if (!result.isSuccess()) {
					return NZResult.getResult(result);
				}

				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("deepLinkUrl", result.getContent());

				return NZResult.getSuccessResult(content);
			}
		});
	}

}
