package com.welrador.zinny;

import com.welrador.zinny.core.CoreManager;

import java.util.Map;

/**
 * 인포데스크: SDK 시작 시 서버에서 받는 앱 정보 (최신 버전, 마켓 URL, 앱 옵션, 약관, 공지)
 */
public class NZInfodesk extends NZObject {

	private static final long serialVersionUID = 1L;

	private static final String TAG = "NZInfodesk";

	/**
	 * volatile because the loading thread writes it and other threads read it.
	 */
	private static volatile NZInfodesk currentInfodesk;

	private NZInfodesk(Map<String, Object> infodesk) {
		super(infodesk);
	}

	/**
	 * 서버에서 인포데스크를 읽어 현재 인포데스크로 둔다. 호출 시 네트워크 처리가 일어나므로 별도의 쓰레드에서 실행해야 한다.
	 */
	public static NZResult<NZInfodesk> loadInfodesk() {
		NZResult<Map<String, Object>> result = CoreManager.getInstance().request("infodesk/get", null);
		NZLog.d(TAG, "loadInfodesk: " + result);
		if (!result.isSuccess()) {
			return NZResult.getResult(result);
		}

		// Replaced only on success; a failed load keeps the previous infodesk.
		currentInfodesk = new NZInfodesk(result.getContent());
		return NZResult.getSuccessResult(currentInfodesk);
	}

	/**
	 * @return 현재 인포데스크 (SDK 시작 전에는 null)
	 */
	public static NZInfodesk getCurrentInfodesk() {
		return currentInfodesk;
	}

	public String getAppLatestVersion() {
		return (String) get("appLatestVersion");
	}

	public String getMarketUrl() {
		return (String) get("marketUrl");
	}

	@SuppressWarnings("unchecked")
	public NZInfodeskAppOption getAppOption() {
		// A missing appOption gives an empty option object, since NZObject ignores a null map.
		return new NZInfodeskAppOption((Map<String, Object>) get("appOption"));
	}

	/**
	 * 앱 옵션 (gameServerAddr, cdnAddr1, cdnAddr2, kakaoCSURL 등)
	 */
	public static class NZInfodeskAppOption extends NZObject {

		private static final long serialVersionUID = 1L;

		private NZInfodeskAppOption(Map<String, Object> appOption) {
			super(appOption);
		}

		@Override
		public String get(String key) {
			Object value = super.get(key);
			// Every value is returned in its string form, whatever JSON type it had.
			return value == null ? null : value.toString();
		}
	}
}
