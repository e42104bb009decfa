package com.welrador.zinny.profile;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.core.CoreManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 약관 동의 저장 서비스
 */
public class AgreementService {

	private static final String TAG = "AgreementService";

	/**
	 * 동의 여부를 서버에 저장하는 값("Y"/"N")으로 바꾼다.
	 */
	public static String getValueString(Boolean agreed) {
		// null counts as not agreed.
		return Boolean.TRUE.equals(agreed) ? "Y" : "N";
	}

	/**
	 * 약관 동의 값(버전 "version"과 약관 코드별 "Y"/"N")을 서버에 저장한다.
	 */
	public static NZResult<Void> setAgreement(Map<String, String> agreement) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("agreement", agreement);

		NZResult<Map<String, Object>> result = CoreManager.getInstance().request("agreement/set", params);
		NZLog.d(TAG, "setAgreement: " + result);
		// The server's content is dropped, and only success or failure is returned.
		return result.isSuccess() ? NZResult.<Void>getSuccessResult() : NZResult.<Void>getResult(result);
	}
}
