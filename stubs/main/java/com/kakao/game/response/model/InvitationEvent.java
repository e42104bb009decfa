// Stand-in for the Kakao SDK: an invitation event of the game, a copy of its entry.
package com.kakao.game.response.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InvitationEvent {
	private final Map<String, Object> data;

	public InvitationEvent(Map<String, Object> data) {
		this.data = new LinkedHashMap<String, Object>(data);
	}

	public int getId() {
		return ((Number) data.get("id")).intValue();
	}

	public boolean getEnabled() {
		return Boolean.TRUE.equals(data.get("enabled"));
	}

	public String getStartsAt() {
		return (String) data.get("starts_at");
	}

	public String getEndsAt() {
		return (String) data.get("ends_at");
	}

	public int getMaxSenderRewardsCount() {
		return ((Number) data.get("max_sender_rewards_count")).intValue();
	}

	public String getSenderReward() {
		return (String) data.get("sender_reward");
	}

	public String getReceiverReward() {
		return (String) data.get("receiver_reward");
	}

	public String getInvitationUrl() {
		return (String) data.get("invitation_url");
	}

	/** How many the user has invited in this event. */
	public int getTotalReceiversCount() {
		List<?> states = (List<?>) data.get("states");
		return states == null ? 0 : states.size();
	}
}
