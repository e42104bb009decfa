// Stand-in for the Kakao SDK: the user whose invitation brought the account into an event.
package com.kakao.game.response.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class InvitationSender {
	private final Map<String, Object> data;
	private final int invitationEventId;

	public InvitationSender(Map<String, Object> data, int invitationEventId) {
		this.data = new LinkedHashMap<String, Object>(data);
		this.invitationEventId = invitationEventId;
	}

	public int getInvitationEventId() {
		return invitationEventId;
	}

	public String getInvitationUrl() {
		return (String) data.get("invitation_url");
	}

	public Long getUserId() {
		Number userId = (Number) data.get("user_id");
		return userId == null ? null : userId.longValue();
	}

	public String getProfileImageUrl() {
		return (String) data.get("profile_image_url");
	}

	public String getNickname() {
		return (String) data.get("nickname");
	}

	public int getTotalReceiversCount() {
		return ((Number) data.get("total_receivers_count")).intValue();
	}
}
