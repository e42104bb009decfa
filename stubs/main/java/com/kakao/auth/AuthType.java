// Stand-in for the Kakao SDK.
package com.kakao.auth;

public enum AuthType {
	KAKAO_TALK
}
