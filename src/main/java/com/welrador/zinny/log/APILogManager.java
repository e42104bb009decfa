/*
 * Writes one info line per client API call with its name, elapsed milliseconds and result code, or
 * null when there is no result.
 */
package com.welrador.zinny.log;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;

/**
 * 클라이언트 API 호출 로그
 */
public class APILogManager {

	private static final String TAG = "APILogManager";

	public static void writeClientApiCall(String name, NZResult<?> result, long durationMs) {
		NZLog.i(TAG, name + " (" + durationMs + "ms): " + (result == null ? null : result.getCode()));
	}
}
