// Stand-in for the Kakao SDK: one user invited in an event, with the rewards' states.
package com.kakao.game.response.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class InvitationState {
	private final Map<String, Object> data;

	public InvitationState(Map<String, Object> data) {
		this.data = new LinkedHashMap<String, Object>(data);
	}

	public long getUserId() {
		return ((Number) data.get("user_id")).longValue();
	}

	public String getProfileImageUrl() {
		return (String) data.get("profile_image_url");
	}

	public String getNickname() {
		return (String) data.get("nickname");
	}

	public String getSenderReward() {
		return (String) data.get("sender_reward");
	}

	public String getSenderRewardState() {
		return (String) data.get("sender_reward_state");
	}

	public String getReceiverReward() {
		return (String) data.get("receiver_reward");
	}

	public String getReceiverRewardState() {
		return (String) data.get("receiver_reward_state");
	}

	public String getCreatedAt() {
		return (String) data.get("created_at");
	}
}
