/*
 * Holds one identity-provider account as a key/value map; the factory fills the five keys of a
 * Kakao account, with idpCode fixed to kakao2.
 */
package com.welrador.zinny;

/**
 * IDP(카카오) 계정 정보
 */
public class NZIdpAccount extends NZObject {

	private static final long serialVersionUID = 1L;

	public static final String IDP_CODE_KAKAO2 = "kakao2";

	public static NZIdpAccount createKakao2Account(String idpId, String accessToken, String serviceUserId, String uuid) {
		NZIdpAccount account = new NZIdpAccount();
		account.put("idpCode", IDP_CODE_KAKAO2);
		account.put("idpId", idpId);
		account.put("accessToken", accessToken);
		account.put("serviceUserId", serviceUserId);
		account.put("uuid", uuid);
		return account;
	}
}
