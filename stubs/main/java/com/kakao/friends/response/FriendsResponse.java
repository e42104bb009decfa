// Stand-in for the Kakao SDK: one page of friends with the count of all.
package com.kakao.friends.response;

import com.kakao.friends.response.model.FriendInfo;

import java.util.List;

public class FriendsResponse {
	private final String id;
	private final int totalCount;
	private final List<FriendInfo> friendInfoList;

	public FriendsResponse(String id, int totalCount, List<FriendInfo> friendInfoList) {
		this.id = id;
		this.totalCount = totalCount;
		this.friendInfoList = friendInfoList;
	}

	/** The id of the friends context the page was asked with. */
	public String getId() {
		return id;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public List<FriendInfo> getFriendInfoList() {
		return friendInfoList;
	}
}
