/*
 * Runs work on the main thread: inline when the caller is already there, otherwise posted to a
 * handler bound to the main looper.
 */
package com.welrador.zinny.common;

import android.os.Handler;
import android.os.Looper;

import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZResultCallback;

/**
 * UI 스레드에서 작업과 콜백을 실행한다.
 */
public class UiThreadManager {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void runOnUiThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
	}

	/**
	 * The callback must be non-null, because the posted runnable calls it without a check.
	 */
	public static <T> void callbackOnUiThread(final NZResult<T> result, final NZResultCallback<T> callback) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
