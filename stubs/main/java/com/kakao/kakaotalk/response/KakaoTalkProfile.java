// Stand-in for the Kakao SDK: the KakaoTalk profile of the account's user.
package com.kakao.kakaotalk.response;

import java.util.Map;

public class KakaoTalkProfile {
	private final String nickName;
	private final String profileImageUrl;
	private final String thumbnailUrl;
	private final String countryISO;

	@SuppressWarnings("unchecked")
	public KakaoTalkProfile(Map<String, Object> user) {
		Map<String, Object> properties = (Map<String, Object>) user.get("properties");
		nickName = (String) properties.get("nickname");
		profileImageUrl = (String) properties.get("profile_image");
		thumbnailUrl = (String) properties.get("thumbnail_image");
		countryISO = (String) user.get("country_iso");
	}

	public String getNickName() {
		return nickName;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getCountryISO() {
		return countryISO;
	}

	@Override
	public String toString() {
		return "KakaoTalkProfile{nickName=" + nickName + ", countryISO=" + countryISO + "}";
	}
}
