package com.welrador.zinny.idp.kakao;

import java.util.List;

/**
 * 카카오 친구들의 정보를 가진 클래스입니다.
 * 
 * @see NZKakaoFriendInfo
 */
public class NZKakaoFriendsResponse {
	/**
	 * totalCount comes from the server and can exceed the size of the list when the request was
	 * paged.
	 */
	private final int totalCount;
	private final List<NZKakaoFriendInfo> kakaoFriendInfoList;
	
	NZKakaoFriendsResponse(int totalCount, List<NZKakaoFriendInfo> kakaoFriendInfoList) {
		this.totalCount = totalCount;
		this.kakaoFriendInfoList = kakaoFriendInfoList;
	}
	
	/**
	 * 카카오 친구의 전체 수를 가져옵니다.
	 * 
	 * @return 카카오 친구의 전체 수를 반환합니다.
	 */
	public int getTotalCount() {
		return totalCount;
	}
	
	/**
	 * 카카오 친구들 정보를 가져옵니다.
	 * 
	 * @return 카카오 친구들 정보를 반환합니다.
	 */
	public List<NZKakaoFriendInfo> getFriendInfoList() {
		return kakaoFriendInfoList;
	}
}
