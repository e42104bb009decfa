package com.welrador.zinny.common;

import android.os.AsyncTask;

/**
 * SDK의 비동기 작업을 스레드 풀에서 실행한다.
 */
public class AsyncTaskManager {

	@SuppressWarnings("unchecked")
	public static <Params> void execute(AsyncTask<Params, ?, ?> task) {
		// The thread pool lets SDK tasks run side by side instead of one at a time.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
