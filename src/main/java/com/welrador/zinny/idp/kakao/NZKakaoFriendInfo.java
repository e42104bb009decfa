package com.welrador.zinny.idp.kakao;

import com.kakao.friends.response.model.FriendInfo;
import com.welrador.zinny.NZLocalPlayer;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZObject;

import java.util.Map;

/**
 * 카카오톡 친구 정보
 */
public class NZKakaoFriendInfo extends NZObject {
	private static final long serialVersionUID = -8290027912364400882L;
	private static final String TAG = "KakaoFriendInfo";

	private static final String KEY_ID = "id";
	private static final String KEY_UUID = "uuid";
	private static final String KEY_SERVICE_USER_ID = "serviceUserId";
	private static final String KEY_PROFILE_NICKNAME = "profileNickname";
	private static final String KEY_PROFILE_THUMBNAIL_IMAGE = "profileThumbnailImage";
	private static final String KEY_APP_REGISTERED = "appRegistered";
	private static final String KEY_ALLOW_MSG = "allowMsg";
	private static final String KEY_TALK_OS = "talkOs";
	private static final String KEY_PLAYER_ID = "playerId";

	/**
	 * Rebuilds the object from an existing content map; getters cast to Long, String and Boolean,
	 * so stored types must match those.
	 */
	NZKakaoFriendInfo(final Map<String, Object> content) {
		super(content);
	}

	/**
	 * This constructor sets no playerId, so getPlayerId returns null for friends built this way.
	 */
	NZKakaoFriendInfo(FriendInfo friendInfo) {
		NZLog.d(TAG, "NZKakaoFriendInfo: " + friendInfo);
		put(KEY_ID, friendInfo.getId());
		put(KEY_UUID, friendInfo.getUUID());
		put(KEY_SERVICE_USER_ID, friendInfo.getServiceUserId());
		put(KEY_PROFILE_NICKNAME, friendInfo.getProfileNickname());
		put(KEY_PROFILE_THUMBNAIL_IMAGE, friendInfo.getProfileThumbnailImage());
		put(KEY_APP_REGISTERED, friendInfo.isAppRegistered());
		put(KEY_ALLOW_MSG, friendInfo.isAllowedMsg());
		put(KEY_TALK_OS, friendInfo.getTalkOs());
	}

	NZKakaoFriendInfo(FriendInfo friendInfo, String playerId) {
		NZLog.d(TAG, "NZKakaoFriendInfo: " + friendInfo);
		put(KEY_ID, friendInfo.getId());
		put(KEY_UUID, friendInfo.getUUID());
		put(KEY_SERVICE_USER_ID, friendInfo.getServiceUserId());
		put(KEY_PROFILE_NICKNAME, friendInfo.getProfileNickname());
		put(KEY_PROFILE_THUMBNAIL_IMAGE, friendInfo.getProfileThumbnailImage());
		put(KEY_APP_REGISTERED, friendInfo.isAppRegistered());
		put(KEY_ALLOW_MSG, friendInfo.isAllowedMsg());
		put(KEY_TALK_OS, friendInfo.getTalkOs());
		put(KEY_PLAYER_ID, playerId);
	}

	/**
	 * Builds an entry for the local user so it can sit alongside friends. The app-registered and
	 * message flags are always true, and the OS field is an empty string because the profile has
	 * none. The playerId comes from the currently logged-in player, so one must exist or the call
	 * fails.
	 */
	public NZKakaoFriendInfo(NZKakaoUserProfile userProfile) {
		put(KEY_ID, userProfile.getId());
		put(KEY_UUID, userProfile.getUUID());
		put(KEY_SERVICE_USER_ID, userProfile.getServiceUserId());
		put(KEY_PROFILE_NICKNAME, userProfile.getNickname());
		put(KEY_PROFILE_THUMBNAIL_IMAGE, userProfile.getProfileImagePath());
		put(KEY_APP_REGISTERED, true);
		put(KEY_ALLOW_MSG, true);
		put(KEY_TALK_OS, "");
		put(KEY_PLAYER_ID, NZLocalPlayer.getCurrentPlayer().getPlayerId());
	}

	/**
	 * 친구의 Kakao ID를 반환한다.
	 */
	public long getId() {
		// Unboxing throws if the id was never put, for example in a content map missing this key.
		return ((Long)get(KEY_ID)).longValue();
	}

	/**
	 * 친구의 Kakao UUID를 반환한다.
	 */
	public String getUUID() {
		return (String)get(KEY_UUID);
	}

	/**
	 * 친구의 서비스 user ID를 반환한다.
	 */
	public long getServiceUserId() {
		// Throws if the service user id is absent or stored as another numeric type such as
		// Integer.
		return ((Long)get(KEY_SERVICE_USER_ID)).longValue();
	}

	/**
	 * 친구의 닉네임을 반환한다.
	 * @return 프로필 닉네임
	 */
	public String getProfileNickname() {
		return (String)get(KEY_PROFILE_NICKNAME);
	}

	/**
	 * 친구의 프로필 섬네일 이미지 URL을 반환한다.
	 */
	public String getProfileThumbnailImage() {
		return (String)get(KEY_PROFILE_THUMBNAIL_IMAGE);
	}

	/**
	 * 친구가 이 애플리케이션을 사용하는지 여부를 반환한다.
	 * @return 친구가 가입되어 있는 상태이면 true, 가입되어 있지 않은 상태이면 false
	 */
	public boolean isAppRegistered() {
		return ((Boolean)get(KEY_APP_REGISTERED)).booleanValue();
	}

	/**
	 * 카카오톡 메시지 전송 가능 상태 여부를 반환한다.
	 * @return 카카오톡 메시지 전송 가능 상태이면 true, 불가능 상태이면 false
	 */
	public boolean isAllowedMsg() {
		return ((Boolean)get(KEY_ALLOW_MSG)).booleanValue();
	}

	/**
	 * 친구의 카카오톡 사용 OS 정보를 반환한다.
	 */
	public String getTalkOs() {
		return (String)get(KEY_TALK_OS);
	}


	/**
	 * 친구의 ZINNY ID를 반환한다.
	 */
	public String getPlayerId() {
		return (String)get(KEY_PLAYER_ID);
	}
}
