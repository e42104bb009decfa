// Stand-in for the Kakao SDK: one page of recommended friends with the count of all.
package com.kakao.game.response;

import com.kakao.friends.response.FriendsResponse;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.game.response.model.ExtendedFriendInfo;

import java.util.ArrayList;
import java.util.List;

public class ExtendedFriendsResponse extends FriendsResponse {
	private final List<ExtendedFriendInfo> extendedFriendInfoList;

	public ExtendedFriendsResponse(String id, int totalCount, List<ExtendedFriendInfo> extendedFriendInfoList) {
		super(id, totalCount, new ArrayList<FriendInfo>(extendedFriendInfoList));
		this.extendedFriendInfoList = extendedFriendInfoList;
	}

	public List<ExtendedFriendInfo> getExtendedFriendInfoList() {
		return extendedFriendInfoList;
	}
}
