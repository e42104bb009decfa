// Stand-in for the Kakao SDK: the signed-in user's profile, a copy of the account's user at the time of requestMe.
package com.kakao.usermgmt.response.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserProfile {
	private final Map<String, Object> user;
	private final Map<String, String> properties = new LinkedHashMap<String, String>();

	@SuppressWarnings("unchecked")
	public UserProfile(Map<String, Object> user) {
		this.user = new LinkedHashMap<String, Object>(user);
		Map<String, Object> props = (Map<String, Object>) user.get("properties");
		if (props != null) {
			for (Map.Entry<String, Object> entry : props.entrySet()) {
				properties.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
			}
		}
	}

	public long getId() {
		return ((Number) user.get("id")).longValue();
	}

	public long getServiceUserId() {
		return ((Number) user.get("service_user_id")).longValue();
	}

	public String getUUID() {
		return (String) user.get("uuid");
	}

	public String getNickname() {
		return properties.get("nickname");
	}

	public String getProfileImagePath() {
		return properties.get("profile_image");
	}

	public String getThumbnailImagePath() {
		return properties.get("thumbnail_image");
	}

	public int getRemainingInviteCount() {
		return ((Number) user.get("remaining_invite_count")).intValue();
	}

	public int getRemainingGroupMsgCount() {
		return ((Number) user.get("remaining_group_msg_count")).intValue();
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	@Override
	public String toString() {
		return "UserProfile{id=" + getId() + ", uuid=" + getUUID() + ", serviceUserId=" + getServiceUserId() + ", properties=" + properties + "}";
	}
}
