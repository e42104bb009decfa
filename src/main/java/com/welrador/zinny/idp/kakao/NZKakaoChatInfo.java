/*
 * Copies a Kakao chat's id, title, image URL and member count into NZObject's key map, and the
 * getters cast the values back out. The map constructor takes entries as given, so each getter
 * needs its key present with the expected boxed type.
 */
package com.welrador.zinny.idp.kakao;

import com.kakao.kakaotalk.response.model.ChatInfo;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZObject;

import java.util.Map;

/**
 * 카카오톡 채팅 정보
 */
public class NZKakaoChatInfo extends NZObject {
	private static final long serialVersionUID = -953447498126406208L;
	private static final String TAG = "NZKakaoChatInfo";
	private static final String KEY_CHAT_ID = "chatId";
	private static final String KEY_TITLE = "title";
	private static final String KEY_IMAGE_URL = "imageUrl";
	private static final String KEY_MEMBER_COUNT = "memberCount";

	NZKakaoChatInfo(final Map<String, Object> content) {
		super(content);
	}

	NZKakaoChatInfo(ChatInfo chatInfo) {
		NZLog.d(TAG, "NZKakaoChatInfo: " + chatInfo);
		put(KEY_CHAT_ID, chatInfo.getChatId());
		put(KEY_TITLE, chatInfo.getTitle());
		put(KEY_IMAGE_URL, chatInfo.getImageUrl());
		put(KEY_MEMBER_COUNT, chatInfo.getMemberCount());
	}

	/**
	 * 채팅방 ID를 반환한다.
	 */
	public long getChatId() {
		// Needs a Long under chatId: an absent key throws NullPointerException on unboxing, and an
		// Integer throws ClassCastException.
		return ((Long)get(KEY_CHAT_ID)).longValue();
	}

	/**
	 * 채팅방 이름을 반환한다.
	 */
	public String getTitle() {
		return (String)get(KEY_TITLE);
	}

	/**
	 * 채팅방 이미지 URL을 반환한다.
	 */
	public String getImageUrl() {
		return (String)get(KEY_IMAGE_URL);
	}

	/**
	 * 채팅방 멤버 수를 반환한다.
	 */
	public int getMemberCount() {
		// Needs an Integer here, unlike the Long stored for chatId.
		return ((Integer)get(KEY_MEMBER_COUNT)).intValue();
	}
}
