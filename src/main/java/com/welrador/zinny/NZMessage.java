package com.welrador.zinny;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.util.json.JSONAware;
import com.welrador.zinny.util.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 우편함 메시지. 메시지 목록을 페이지 단위로 불러오는 API를 제공한다.
 */
public class NZMessage extends NZObject {

	private static final long serialVersionUID = 1L;

	private static final String TAG = "NZMessage";

	/**
	 * 메시지 상태
	 */
	public enum NZMessageState {
		UNREAD, READ
	}

	private NZMessage(Map<String, Object> message) {
		super(message);
	}

	/**
	 * 우편함의 메시지를 한 페이지 불러온다. 호출 시 네트워크 처리가 일어나므로, 별도의 쓰레드에서 실행하기 바랍니다.
	 *
	 * @param mailbox 우편함 이름
	 * @param states 불러올 메시지 상태
	 * @param pageKey 페이지 키 (첫 페이지는 Long.MAX_VALUE, 다음 페이지는 응답의 getNextPageKey())
	 * @param count 한 페이지의 메시지 수
	 * @return 메시지 페이지. 설정이 없는 우편함은 461.
	 */
	@SuppressWarnings("unchecked")
	public static NZResult<NZMessageResponse> loadMessages(String mailbox, List<NZMessageState> states, long pageKey, int count) {
		NZLog.d(TAG, "loadMessages: " + mailbox + " : " + states + " : " + pageKey + " : " + count);
		// Rejected locally with 4000: an empty mailbox, null or empty states, or a count of zero
		// or less.
		if (TextUtils.isEmpty(mailbox) || states == null || states.isEmpty() || count <= 0) {
			return NZResult.getResult(4000, "bad parameter: " + mailbox + " : " + states + " : " + count);
		}

		// Sent as enum names; for example [UNREAD, READ] becomes ["UNREAD", "READ"].
		List<String> stateNames = new ArrayList<String>();
		for (NZMessageState state : states) {
			stateNames.add(state.name());
		}

		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("mailbox", mailbox);
		params.put("states", stateNames);
		params.put("pageKey", pageKey);
		params.put("count", count);

		NZResult<Map<String, Object>> result = CoreManager.getInstance().request("message/list", params);
		if (!result.isSuccess()) {
			return NZResult.getResult(result);
		}

		Map<String, Object> content = result.getContent();
		List<NZMessage> messages = new ArrayList<NZMessage>();
		// Each entry must be a JSON object. The response must also hold nextPageKey, maxCount and
		// totalCount as numbers.
		for (Object message : (List<Object>) content.get("messages")) {
			messages.add(new NZMessage((Map<String, Object>) message));
		}

		// Read through Number so any numeric JSON type is accepted.
		return NZResult.getSuccessResult(new NZMessageResponse(messages, ((Number) content.get("nextPageKey")).longValue(),
				((Number) content.get("maxCount")).intValue(), ((Number) content.get("totalCount")).intValue()));
	}

	/**
	 * 우편함의 메시지를 한 페이지 불러온다.
	 *
	 * @param callback 결과를 전달할 콜백 인터페이스
	 * @see #loadMessages(String, List, long, int)
	 */
	public static void loadMessages(final String mailbox, final List<NZMessageState> states, final long pageKey, final int count,
			final NZResultCallback<NZMessageResponse> callback) {

		AsyncTask<Object, Integer, NZResult<NZMessageResponse>> task = new AsyncTask<Object, Integer, NZResult<NZMessageResponse>>() {

			@Override
			protected NZResult<NZMessageResponse> doInBackground(Object... params) {
				return loadMessages(mailbox, states, pageKey, count);
			}

			@Override
			protected void onPostExecute(NZResult<NZMessageResponse> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};

		AsyncTaskManager.execute(task);
	}

	/**
	 * 메시지 한 페이지와 페이지 정보
	 */
	public static class NZMessageResponse implements JSONAware {

		/**
		 * To page through, keep calling with getNextPageKey() until it returns -1.
		 */
		private final List<NZMessage> messages;
		private final long nextPageKey;
		private final int maxCount;
		private final int totalCount;

		private NZMessageResponse(List<NZMessage> messages, long nextPageKey, int maxCount, int totalCount) {
			this.messages = messages;
			this.nextPageKey = nextPageKey;
			this.maxCount = maxCount;
			this.totalCount = totalCount;
		}

		public List<NZMessage> getMessages() {
			return messages;
		}

		/**
		 * @return 다음 페이지 키. 마지막 페이지이면 -1.
		 */
		public long getNextPageKey() {
			return nextPageKey;
		}

		/**
		 * @return 우편함이 보관하는 최대 메시지 수
		 */
		public int getMaxCount() {
			return maxCount;
		}

		/**
		 * @return 요청한 상태의 전체 메시지 수
		 */
		public int getTotalCount() {
			return totalCount;
		}

		@Override
		public String toJSONString() {
			JSONObject object = new JSONObject();
			object.put("messages", messages);
			object.put("nextPageKey", nextPageKey);
			object.put("maxCount", maxCount);
			object.put("totalCount", totalCount);
			return object.toJSONString();
		}
	}
}
