package com.welrador.zinny;

import android.os.AsyncTask;

import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.core.CoreManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 푸시 수신 설정 관련 API를 제공하기 위한 클래스 (옵션: "player" 광고 수신, "night" 야간 수신)
 */
public class NZPush {

	private static final String TAG = "NZPush";

	/**
	 * 로그인한 플레이어의 푸시 수신 여부를 조회한다.
	 *
	 * @param option 푸시 옵션
	 * @return 수신 동의 여부. 로그인 전이거나 없는 옵션이면 false.
	 */
	public static boolean isEnablePush(String option) {
		NZLocalPlayer player = NZLocalPlayer.getCurrentPlayer();
		if (player == null || player.get("pushOption") == null) {
			return false;
		}

		// "pushOption" maps each option name to its value. Only a Boolean true counts as enabled,
		// so a missing option, a null value or a non-Boolean value all read as false.
		return Boolean.TRUE.equals(((Map<?, ?>) player.get("pushOption")).get(option));
	}

	/**
	 * 푸시 수신 여부를 서버에 저장하고 로그인한 플레이어 정보를 갱신한다. 호출 시 네트워크 처리가 일어나므로, 별도의 쓰레드에서 실행하기 바랍니다.
	 */
	public static NZResult<Void> enablePush(String option, boolean enabled) {
		NZLog.d(TAG, "enablePush: " + option + " : " + enabled);

		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("option", option);
		params.put("enabled", enabled);

		NZResult<Map<String, Object>> result = CoreManager.getInstance().request("push/set", params);
		if (!result.isSuccess()) {
			return NZResult.getResult(result);
		}

		// The player is re-read so that isEnablePush sees the saved value. A failed refresh is
		// only logged, and the call still reports success.
		NZResult<Void> refreshResult = CoreManager.getInstance().refreshPlayer();
		NZLog.d(TAG, "refreshResult: " + refreshResult);
		return NZResult.getSuccessResult();
	}

	/**
	 * Runs the blocking overload on the thread pool. A null callback is allowed, and onPostExecute
	 * delivers the result on the UI thread.
	 */
	public static void enablePush(final String option, final boolean enabled, final NZResultCallback<Void> callback) {

		AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {

			@Override
			protected NZResult<Void> doInBackground(Object... params) {
				return enablePush(option, enabled);
			}

			@Override
			protected void onPostExecute(NZResult<Void> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};

		AsyncTaskManager.execute(task);
	}
}
