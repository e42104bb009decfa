// Stand-in for the Kakao SDK: one KakaoTalk chat of the account, a copy of its entry.
package com.kakao.kakaotalk.response.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class ChatInfo {
	private final Map<String, Object> data;

	public ChatInfo(Map<String, Object> data) {
		this.data = new LinkedHashMap<String, Object>(data);
	}

	public long getChatId() {
		return ((Number) data.get("id")).longValue();
	}

	public String getTitle() {
		return (String) data.get("title");
	}

	public String getImageUrl() {
		return (String) data.get("image_url");
	}

	public int getMemberCount() {
		return ((Number) data.get("member_count")).intValue();
	}

	@Override
	public String toString() {
		return "ChatInfo" + data;
	}
}
