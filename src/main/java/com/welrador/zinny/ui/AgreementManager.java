/*
 * Reads terms data from the current infodesk: the version string, and a URL per terms code from
 * its termsUrl map. Both return null when no infodesk is loaded or the key is absent.
 */
package com.welrador.zinny.ui;

import com.welrador.zinny.NZInfodesk;

import java.util.Map;

/**
 * 인포데스크의 약관 정보(버전, 약관 코드별 URL)
 */
public class AgreementManager {

	public static String getTermsVersion() {
		NZInfodesk infodesk = NZInfodesk.getCurrentInfodesk();
		return infodesk == null ? null : (String) infodesk.get("termsVersion");
	}

	public static String getTermsUrl(String termsCode) {
		NZInfodesk infodesk = NZInfodesk.getCurrentInfodesk();
		if (infodesk == null || infodesk.get("termsUrl") == null) {
			return null;
		}

		return (String) ((Map<?, ?>) infodesk.get("termsUrl")).get(termsCode);
	}
}
