// Stand-in for the Kakao SDK: one friend of the account, a copy of its entry.
package com.kakao.friends.response.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class FriendInfo {
	protected final Map<String, Object> data;

	public FriendInfo(Map<String, Object> data) {
		this.data = new LinkedHashMap<String, Object>(data);
	}

	public long getId() {
		return ((Number) data.get("id")).longValue();
	}

	public String getUUID() {
		return (String) data.get("uuid");
	}

	public long getServiceUserId() {
		return ((Number) data.get("service_user_id")).longValue();
	}

	public String getProfileNickname() {
		return (String) data.get("profile_nickname");
	}

	public String getProfileThumbnailImage() {
		return (String) data.get("profile_thumbnail_image");
	}

	public boolean isAppRegistered() {
		return Boolean.TRUE.equals(data.get("app_registered"));
	}

	public boolean isAllowedMsg() {
		return Boolean.TRUE.equals(data.get("allowed_msg"));
	}

	public String getTalkOs() {
		return (String) data.get("talk_os");
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + data;
	}
}
