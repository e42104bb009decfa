/*
 * Snapshots a Kakao game InvitationState into this NZObject. The constructor stores the caller's
 * player id and eight fields of the state under the key constants. Each getter reads one key back
 * with a cast. Only the user id is read as a number; the rewards, their states and the creation
 * time come back as String.
 */
package com.welrador.zinny.idp.kakao.response;

import com.kakao.game.response.model.InvitationState;
import com.welrador.zinny.NZObject;

public class NZKakaoInvitationState extends NZObject {
    private static final String TAG = "NZKakaoInvitationState";

    private static final String KEY_PLAYER_ID = "playerId";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_PROFILE_IMAGE_URL = "profileImageUrl";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_SENDER_REWARD = "senderReward";
    private static final String KEY_SENDER_REWARD_STATE = "senderRewardState";
    private static final String KEY_RECEIVER_REWARD = "receiverReward";
    private static final String KEY_RECEIVER_REWARD_STATE = "receiverRewardState";
    /**
     * The value comes from getCreatedAt but is stored under createAt, and getCreateAt reads this
     * same key, so renaming the key means changing both uses.
     */
    private static final String KEY_CREATE_AT = "createAt";

    public NZKakaoInvitationState(InvitationState data, String playerId) {
        put(KEY_PLAYER_ID, playerId);
        put(KEY_USER_ID, data.getUserId());
        put(KEY_PROFILE_IMAGE_URL, data.getProfileImageUrl());
        put(KEY_NICKNAME, data.getNickname());
        put(KEY_SENDER_REWARD, data.getSenderReward());
        put(KEY_SENDER_REWARD_STATE, data.getSenderRewardState());
        put(KEY_RECEIVER_REWARD, data.getReceiverReward());
        put(KEY_RECEIVER_REWARD_STATE, data.getReceiverRewardState());
        put(KEY_CREATE_AT, data.getCreatedAt());
    }

    public String getPlayerId() {
        return (String)get(KEY_PLAYER_ID);
    }

    /**
     * Going through Number reads the user id as a long whatever boxed numeric type was stored, so
     * an Integer 42 gives 42L.
     */
    public long getUserId() {
        return ((Number)get(KEY_USER_ID)).longValue();
    }

    public String getProfileImageUrl() {
        return (String)get(KEY_PROFILE_IMAGE_URL);
    }

    public String getNickname() {
        return (String)get(KEY_NICKNAME);
    }

    public String getSenderReward() {
        return (String)get(KEY_SENDER_REWARD);
    }

    public String getSenderRewardState() {
        return (String)get(KEY_SENDER_REWARD_STATE);
    }

    public String getReceiverReward() {
        return (String)get(KEY_RECEIVER_REWARD);
    }

    public String getReceiverRewardState() {
        return (String)get(KEY_RECEIVER_REWARD_STATE);
    }

    /**
     * The cast succeeds only if the value stored from getCreatedAt is a String or null.
     */
    public String getCreateAt() {
        return (String)get(KEY_CREATE_AT);
    }
}
