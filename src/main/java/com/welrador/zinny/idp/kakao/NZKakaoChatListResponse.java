package com.welrador.zinny.idp.kakao;

import java.util.List;

/**
 * 카카오톡 채팅방 목록 요청에 대한 응답 정보
 */
public class NZKakaoChatListResponse {
	private final int totalCount;
	private final List<NZKakaoChatInfo> kakaoChatInfoList;

	/**
	 * The list is stored as given, not copied.
	 */
	NZKakaoChatListResponse(int totalCount, List<NZKakaoChatInfo> kakaoChatInfoList) {
		this.totalCount = totalCount;
		this.kakaoChatInfoList = kakaoChatInfoList;
	}

	/**
	 * 전체 채팅방 수를 반환한다.
	 */
	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * 채팅방 정보 목록을 반환한다.
	 */
	public List<NZKakaoChatInfo> getChatInfoList() {
		return kakaoChatInfoList;
	}
}
