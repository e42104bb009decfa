/*
 * Copies the fields of a Kakao game InvitationSender, together with the player id passed by the
 * caller, into this NZObject under fixed string keys. The constructor does this once. Each getter
 * then reads one key back and casts it to its return type.
 */
package com.welrador.zinny.idp.kakao.response;

import com.kakao.game.response.model.InvitationSender;
import com.welrador.zinny.NZObject;

public class NZKakaoInvitationSender extends NZObject {
    /**
     * The constructor stores each value under one of these keys and the matching getter reads it
     * back, so a key must stay the same in both places.
     */
    private static final String KEY_PLAYER_ID = "playerId";
    private static final String KEY_EVENT_ID = "eventId";
    private static final String KEY_INVITATION_URL = "invitationUrl";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_PROFILE_IMAGE_URL = "profileImageUrl";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_TOTAL_RECEIVERS_COUNT = "totalReceiversCount";

    public NZKakaoInvitationSender(InvitationSender data, String playerId) {
        put(KEY_PLAYER_ID, playerId);
        put(KEY_EVENT_ID, data.getInvitationEventId());
        put(KEY_INVITATION_URL, data.getInvitationUrl());
        put(KEY_USER_ID, data.getUserId());
        put(KEY_PROFILE_IMAGE_URL, data.getProfileImageUrl());
        put(KEY_NICKNAME, data.getNickname());
        put(KEY_TOTAL_RECEIVERS_COUNT, data.getTotalReceiversCount());
    }

    public String getPlayerId() {
        return (String)get(KEY_PLAYER_ID);
    }

    /**
     * Reads the value through Number rather than one boxed type, so an Integer 12 or a Long 12
     * both come back as int 12. A long beyond int range is narrowed by intValue.
     */
    public int getEventId() {
        return ((Number)get(KEY_EVENT_ID)).intValue();
    }

    public String getInvitationUrl() {
        return (String)get(KEY_INVITATION_URL);
    }

    public long getUserId() {
        return ((Number)get(KEY_USER_ID)).longValue();
    }

    public String getProfileImageUrl() {
        return (String)get(KEY_PROFILE_IMAGE_URL);
    }

    public String getNickname() {
        return (String)get(KEY_NICKNAME);
    }

    public int getTotalReceiversCount() {
        return ((Number)get(KEY_TOTAL_RECEIVERS_COUNT)).intValue();
    }
}
