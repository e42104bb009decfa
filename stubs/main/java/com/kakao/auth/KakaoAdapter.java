// Stand-in for the Kakao SDK.
package com.kakao.auth;

public abstract class KakaoAdapter {
	public abstract ISessionConfig getSessionConfig();

	public abstract IApplicationConfig getApplicationConfig();
}
