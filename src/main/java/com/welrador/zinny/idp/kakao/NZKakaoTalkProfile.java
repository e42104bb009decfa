package com.welrador.zinny.idp.kakao;

import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZObject;

/**
 * 카카오톡 유저 프로파일 기능을 수행합니다.
 */
public class NZKakaoTalkProfile extends NZObject {

    private static final long serialVersionUID = -970236282037393388L;
    private static final String TAG = "NZKakaoTalkProfile";

    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_PROFILE_IMAGE_URL = "profileImageUrl";
    private static final String KEY_THUMBNAIL_URL = "thumbnailUrl";
    private static final String KEY_COUNTRY_ISO = "countryISO";

    /**
     * With a null profile no keys are stored, and every getter then returns null.
     */
    NZKakaoTalkProfile(KakaoTalkProfile talkProfile) {
        NZLog.d(TAG, "NZKakaoTalkProfile: " + talkProfile);

        // Values are stored under fixed keys in the NZObject map, and the getters cast them back
        // to String.
        if (talkProfile != null) {
            put(KEY_NICKNAME, talkProfile.getNickName());
            put(KEY_PROFILE_IMAGE_URL, talkProfile.getProfileImageUrl());
            put(KEY_THUMBNAIL_URL, talkProfile.getThumbnailUrl());
            put(KEY_COUNTRY_ISO, talkProfile.getCountryISO());
        }
    }
    
    /**
     * 카카오 계정 또는 카카오톡 닉네임을 가져옵니다.
     * 
     * @return	카카오 계정 또는 카카오톡 닉네임을 가져옵니다.
     */
    public String getNickname() {
        return (String)get(KEY_NICKNAME);
    }
    
    /**
	 * 카카오 계정 또는 카카오톡의 프로필 이미지 URL을 가져옵니다.
	 * 
	 * @return 카카오 계정 또는 카카오톡의 프로필 이미지 URL을 가져옵니다.
	 */
    public String getProfileImageUrl() {
        return (String)get(KEY_PROFILE_IMAGE_URL);
    }

    /**
	 * 카카오 계정 또는 카카오톡의 프로필 썸네일 이미지 URL을 가져옵니다.
	 * 
	 * @return 카카오 계정 또는 카카오톡의 프로필 썸네일 이미지 URL을 가져옵니다. 
	 */
    public String getThumbnailUrl() {
        return (String)get(KEY_THUMBNAIL_URL);
    }

    /**
     * 카카오톡에 설정된 국가 코드를 가져옵니다.
     * 
     * @return	카카오톡에 설정된 국가 코드를 가져옵니다.
     */
    public String getCountryISO() {
        return (String)get(KEY_COUNTRY_ISO);
    }
}
