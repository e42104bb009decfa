// Stand-in for the Kakao SDK: a recommended friend, with the impression id of the recommendation.
package com.kakao.game.response.model;

import com.kakao.friends.response.model.FriendInfo;

import java.util.Map;

public class ExtendedFriendInfo extends FriendInfo {
	public ExtendedFriendInfo(Map<String, Object> data) {
		super(data);
	}

	public String getImpressionId() {
		return (String) data.get("impression_id");
	}
}
