// Stand-in for the Kakao SDK.
package com.kakao.auth;

public interface ISessionConfig {
	AuthType[] getAuthTypes();

	boolean isUsingWebviewTimer();

	ApprovalType getApprovalType();

	boolean isSaveFormData();
}
