package com.welrador.zinny.idp.kakao;

import android.app.Activity;
import android.content.Context;

import com.kakao.usermgmt.response.model.UserProfile;
import com.welrador.zinny.NZObject;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.broker.InterfaceBrokerHandler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 카카오 유저 프로파일 기능을 수행합니다.
 */
public class NZKakaoUserProfile extends NZObject {
    
    private static final long serialVersionUID = 6708103974555181171L;
    private static final String TAG = "NZKakaoUserProfile";
    
    /**
     * 연결된 사용자 ID
     */
    private static final String KEY_ID = "id";
    
    /**
     * 연결된 사용자 serviceUserId
     */
    private static final String KEY_SERVICE_USER_ID = "serviceUserId";

    /**
     * 카카오 계정 UUID
     */
    private static final String KEY_UUID = "uuid";

    /**
     * 닉네임
     */
	private static final String KEY_NICKNAME = "nickname";

	/**
	 * 프로필 이미지 URL
	 */
	private static final String KEY_PROFILE_IMAGE_PATH = "profileImagePath";

	/**
	 * 프로필 썸네일 이미지 URL
	 */
	private static final String KEY_THUMBNAIL_IMAGE_PATH = "thumbnailImagePath";

	/**
	 * 해당 유저가 사용할 수 있는 '초대하기' 메시지 갯수
	 */
	private static final String KEY_REMAINING_INVITE_COUNT = "remainingInviteCount";

	/**
	 * 해당 유저가 사용할 수 있는 '나에게 보내기' 메시지 갯수
	 */
	private static final String KEY_REMAINING_GROUP_MSG_COUNT = "remainingGroupMsgCount";

	/**
	 * 메시지 수신 차단여부
	 */
	private static final String KEY_MSG_BLOCKED = "msgBlocked";

	/**
	 * Properties
	 */
	private static final String KEY_PROPERTIES = "properties";

	static void initialize(Context context) {
		initInterfaceBroker();
	}
    
    /**
     * userProfile must not be null, because the first put dereferences it.
     */
    NZKakaoUserProfile(UserProfile userProfile) {
    	put(KEY_ID, userProfile.getId());
        put(KEY_UUID, userProfile.getUUID());
    	put(KEY_SERVICE_USER_ID, userProfile.getServiceUserId());
        put(KEY_NICKNAME, userProfile.getNickname());
        put(KEY_PROFILE_IMAGE_PATH, userProfile.getProfileImagePath());
        put(KEY_THUMBNAIL_IMAGE_PATH, userProfile.getThumbnailImagePath());
        put(KEY_REMAINING_INVITE_COUNT, userProfile.getRemainingInviteCount());
        put(KEY_REMAINING_GROUP_MSG_COUNT, userProfile.getRemainingGroupMsgCount());
        put(KEY_PROPERTIES, userProfile.getProperties());
        
        // msg_blocked arrives as a string property; only a case-insensitive "true" counts, and a
        // missing property, a null map or a non-string value (through the swallowed
        // ClassCastException) leaves it false.
        boolean msgBlocked = false;
        try {
			if(userProfile.getProperties() != null) {
				String msgBlockedStr = (String)userProfile.getProperties().get("msg_blocked");
				if("true".equalsIgnoreCase(msgBlockedStr)) {
					msgBlocked = true;
				}
			}
		} catch(Exception e) {
		}
        
        // Always stored, so isMsgBlocked never unboxes null.
        put(KEY_MSG_BLOCKED, msgBlocked);
    }
    
    /**
     * 카카오톡 계정의 아이디(회원번호)를 가져옵니다.
     * 
     * @return 카카오톡 계정의 아이디(회원번호)를 반환합니다.
     */
    public long getId() {
    	// Unboxing throws if the stored id is null; the same applies to the other primitive
    	// getters.
    	return (Long)get(KEY_ID);
    }
    
    /**
     * 카카오톡 계정의 UUID를 가져옵니다.
     *
     * @return 카카오톡 계정의 UUID를 반환합니다.
     */
    public String getUUID() {
        return (String)get(KEY_UUID);
    }

    /**
     * 카카오톡 계정의 serviceUserId를 가져옵니다.
     * @return 연결된 사용자 serviceUserId
     */
    public long getServiceUserId() {
        return (Long)get(KEY_SERVICE_USER_ID);
    }
    
    /**
     * 카카오 계정 또는 카카오톡 프로필 닉네임을 가져옵니다.
     * 
     * @return 카카오 계정 또는 카카오톡 프로필 닉네임을 반환합니다.
     */
    public String getNickname() {
        return (String)get(KEY_NICKNAME);
    }
    
    /**
	 * 카카오 계정 또는 카카오톡 프로필 원본 이미지의 URL 주소를 가져옵니다.
	 * 
	 * @return 카카오 계정 또는 카카오톡 프로필 원본 이미지의 URL 주소를 반환합니다.
	 */
    public String getProfileImagePath() {
        return (String)get(KEY_PROFILE_IMAGE_PATH);
    }
    
    /**
	 * 카카오 계정 또는 카카오톡 프로필 썸네일 이미지의 URL 주소를 가져옵니다.
	 * 
	 * @return 카카오 계정 또는 카카오톡 프로필 썸네일 이미지의 URL 주소를 반환합니다.
	 */
    public String getThumbnailImagePath() {
        return (String)get(KEY_THUMBNAIL_IMAGE_PATH);
    }
    
    /**
	 * 해당 유저가 사용할 수 있는 초대 메시지 갯수를 가져옵니다.
	 * 
	 * @return 해당 유저가 사용할 수 있는 초대 메시지 갯수를 반환합니다.
	 */
    public int getRemainingInviteCount() {
        return (Integer)get(KEY_REMAINING_INVITE_COUNT);
    }
    
    /**
	 * 해당 유저가 사용할 수 있는 나에게 보내기 메시지 갯수를 가져옵니다.
	 * 
	 * @return 해당 유저가 사용할 수 있는 나에게 보내기 메시지 갯수를 반환합니다.
	 */
    public int getRemainingGroupMsgCount() {
        return (Integer)get(KEY_REMAINING_GROUP_MSG_COUNT);
    }
    
    /**
     * 카카오 계정 또는 카카오톡의 메시지 수신 차단 여부를 가져옵니다.
     * 
     * @return 카카오 계정 또는 카카오톡의 메시지 수신 차단 여부를 반환합니다.
     */
    public boolean isMsgBlocked() {
    	return (Boolean)get(KEY_MSG_BLOCKED);
    }
    
    /**
     * 계정 상태 Custom Property를 가져옵니다.
     * 
     * @return 계정 상태 Custom Property를 반환합니다.
     */
    public Map<String, String> getProperties() {
        // The cast is unchecked; the map is whatever the Kakao SDK returned and may be null.
        return (Map<String, String>)get(KEY_PROPERTIES);
    }

    /**
     * 계정 상태에 지정한 Custom Property를 가져옵니다.
     * 
     * @param key	프로퍼티 키
     * @return 지정한 Custom Property를 반환합니다.
     */
    public String getProperty(String key) {
    	Map<String, String> properties = getProperties();
    	return (properties == null ? null : properties.get(key));
    }

    /**
     * 카카오 유저 프로파일을 가져옵니다.
     * 
     * @return 카카오 유저의 프로파일 정보.
     */
	public static NZKakaoUserProfile getUserProfile() {
		UserProfile userProfile = KakaoManager.getUserProfile();
		
		// Returns null when KakaoManager holds no profile, which callers must check for.
		if (userProfile == null) {
			return null;
		}
		
		return new NZKakaoUserProfile(userProfile);
	}
	
	/**
	 * 인터페이스 브로커를 초기화 합니다.
	 */
	private static void initInterfaceBroker() {
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoUserProfile.getUserProfile", new InterfaceBrokerHandler.InterfaceBroker() {
            
            @Override
            public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				NZKakaoUserProfile userProfile = NZKakaoUserProfile.getUserProfile();

				NZResult result = null;
				if (userProfile != null) {
					Map<String, Object> content = new LinkedHashMap<String, Object>();
					content.put("userProfile", userProfile);
					result = NZResult.getSuccessResult(content);
				} else {
					// A missing profile is reported to broker callers as result code 3002.
					result = NZResult.getResult(3002);
				}

                return result;
            }
	    });
	}
}
