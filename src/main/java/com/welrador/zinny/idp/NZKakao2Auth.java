/*
 * Adapts the Kakao SDK session to the IdpAuthHandler interface by turning its asynchronous
 * callbacks into blocking calls that each return an NZResult. initialize checks manifest entries
 * before starting KakaoManager. idpLogin, checkAuth and onActivityResultAndIdpLogin install a
 * KakaoSDKAdapter when none exists, register a session callback, then wait on a MutexLock until
 * that callback stores a result and releases it. A successful token is then followed by a user
 * profile request through KakaoManager, and the profile ids plus the token become an NZIdpAccount.
 * The adapter's activity field is shared SDK-wide state, and idpLogin and refreshAccessToken
 * overwrite it so the SDK presents its UI over the latest caller. Exceptions are caught rather
 * than thrown: most public methods report them as 4001, onActivityResult as 3001.
 */
package com.welrador.zinny.idp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.kakao.auth.ApprovalType;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.ISessionConfig;
import com.kakao.auth.KakaoAdapter;
import com.kakao.auth.KakaoSDK;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;
import com.welrador.zinny.NZAuthActivity;
import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.idp.kakao.KakaoManager;
import com.welrador.zinny.util.AndroidManifestUtil;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.NetworkUtil;

/**
 * Holds no instance fields; each call builds its own lock and callback, and the only state carried
 * between calls is the SDK-wide adapter and current session.
 */
public class NZKakao2Auth implements IdpAuthHandler {
    private static final String TAG = "NZKakao2Auth";

    @Override
    public NZResult<Void> initialize(Activity activity) {
        NZLog.d(TAG, "intialize");

        NZResult<Void> result = null;
        try {
            NZResult<Void> checkMetaDataResult = AndroidManifestUtil.checkMetaData(activity, "com.kakao.sdk.AppKey");
            if (!checkMetaDataResult.isSuccess()) {
                result = NZResult.getResult(checkMetaDataResult);
            } else {
                NZResult<Void> checkActivityResult = AndroidManifestUtil.checkActivity(activity, NZAuthActivity.class.getName());
                if (!checkActivityResult.isSuccess()) {
                    result = NZResult.getResult(checkActivityResult);
                } else {
                    KakaoManager.initialize(activity);
                    result = NZResult.getSuccessResult();
                }
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            // A check that throws, rather than returning a failed result, ends up here as 4001
            // with the exception text.
            result = NZResult.getResult(4001, e.toString());
        }

        return result;
    }

    @Override
    public NZResult<NZIdpAccount> idpLogin(Activity activity) {
        NZLog.d(TAG, "idpLogin: " + activity);

        NZResult<NZIdpAccount> result = null;
        try {
            try {
                // The SDK is initialised lazily with an adapter bound to this activity. Once an
                // adapter exists it is kept, and this activity becomes its top activity.
                if (KakaoSDK.getAdapter() == null) {
                    KakaoSDK.init(new KakaoSDKAdapter(activity, activity.getApplicationContext()));
                }
                ((KakaoSDKAdapter) KakaoSDK.getAdapter()).activity = activity;
            } catch (Exception e) {
                // Any failure while creating the adapter or casting the installed one stops the
                // login with 4010 before a callback is registered, so nothing needs removing.
                NZLog.e(TAG, e.toString());
                return NZResult.getResult(4010, "Session init failed");
            }

            // One-shot hand-off between threads: whichever session callback fires first stores its
            // result and unlocks; the same lock is given to NZAuthActivity and later used to
            // finish it.
            final MutexLock<NZResult<String>> idpLoginLock = MutexLock.createLock();
            final Session session = Session.getCurrentSession();
            final ISessionCallback loginCallback = new ISessionCallback() {
                @Override
                public void onSessionOpened() {
                    NZLog.d(TAG, "onSessionOpened");
                    // Reading the token can throw; the catch still stores 4001 and unlocks so the
                    // waiting thread is not left holding an unreleased lock.
                    try {
                        String accessToken = session.getAccessToken();
                        NZResult<String> idpLoginResult = NZResult.getSuccessResult(accessToken);
                        idpLoginLock.setContent(idpLoginResult);
                        idpLoginLock.unlock();
                    } catch (Exception e) {
                        NZResult<String> exceptionResult = NZResult.getResult(4001, e.toString());
                        idpLoginLock.setContent(exceptionResult);
                        idpLoginLock.unlock();
                    }
                }

                @Override
                public void onSessionOpenFailed(KakaoException exception) {
                    NZLog.d(TAG, "onSessionOpenFailed: " + exception);
                    try {
                        NZResult<String> idpLoginResult = null;
                        // Maps the SDK error type to a result code: a cancel gives 9001,
                        // misconfiguration or an illegal argument gives 4000, and any other type
                        // gives 4010. A null exception is also reported as 4010.
                        if (exception != null) {
                            if (exception.getErrorType() == KakaoException.ErrorType.CANCELED_OPERATION) {
                                idpLoginResult = NZResult.getResult(9001, exception.toString());
                            } else if (exception.getErrorType() == KakaoException.ErrorType.MISS_CONFIGURATION ||
                                    exception.getErrorType() == KakaoException.ErrorType.ILLEGAL_ARGUMENT) {
                                idpLoginResult = NZResult.getResult(4000, exception.toString());
                            } else {
                                idpLoginResult = NZResult.getResult(4010, exception.toString());
                            }
                        } else {
                            idpLoginResult = NZResult.getResult(4010, "onSessionClosed");
                        }
                        idpLoginLock.setContent(idpLoginResult);
                        idpLoginLock.unlock();
                    } catch (Exception e) {
                        NZResult<String> exceptionResult = NZResult.getResult(4001, e.toString());
                        idpLoginLock.setContent(exceptionResult);
                        idpLoginLock.unlock();
                    }
                }
            };

            // The callback is registered before the session is opened so that an open which
            // completes at once still reaches this lock.
            session.addCallback(loginCallback);

            // NZAuthActivity에서 authorization code를 받아오는 처리를 함.
            NZAuthActivity.start(activity, new NZAuthActivity.NZActivityAction() {
                @Override
                public void onActivityAction(Activity activity) {
                    NZLog.i(TAG, "NZAuthActivity.onActivityAction");
                    // Runs with the auth activity as host; KAKAO_TALK matches the only auth type
                    // the adapter's session config offers.
                    session.open(AuthType.KAKAO_TALK, activity);
                }
            }, idpLoginLock);

            // This thread waits here until a callback or the auth activity releases the lock.
            idpLoginLock.lock();
            // The auth activity is finished through the same lock it was started with, then the
            // callback is removed so a later session event cannot write into this finished lock.
            NZAuthActivity.finishActivity(idpLoginLock);

            session.removeCallback(loginCallback);

            NZResult<String> idpLoginResult = idpLoginLock.getContent();
            NZLog.d(TAG, "idpLoginResult: " + idpLoginResult);
            // A null content means the lock was released without either session callback storing a
            // result; the code treats that as the auth activity having been destroyed, closes the
            // session and reports 4010.
            if (idpLoginResult == null) {
                session.close();
                result = NZResult.getResult(4010, "activity is destroyed");
            } else if (!idpLoginResult.isSuccess()) {
                result = NZResult.getResult(idpLoginResult);
            } else {
                String accessToken = idpLoginResult.getContent();

                // Signup is attempted only after a token was obtained, and its failure is passed
                // through unchanged rather than mapped to a login code.
                NZResult<UserProfile> requestMeResult = KakaoManager.requestMeAndSignup(activity);
                NZLog.d(TAG, "requestMeResult: " + requestMeResult);
                if (!requestMeResult.isSuccess()) {
                    result = NZResult.getResult(requestMeResult);
                } else {
                    UserProfile userProfile = requestMeResult.getContent();

                    // The numeric ids are stored as decimal strings; for example an id of 12345
                    // becomes "12345".
                    String idpId = Long.toString(userProfile.getId());
                    String serviceUserId = Long.toString(userProfile.getServiceUserId());
                    NZIdpAccount authData = NZIdpAccount.createKakao2Account(idpId, accessToken, serviceUserId, userProfile.getUUID());
                    result = NZResult.getSuccessResult(authData);
                }
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        }

        return result;
    }

    @Override
    public NZResult<NZIdpAccount> checkAuth(Activity activity, NZIdpAccount authData) {
        NZLog.d(TAG, "checkAuth");

        NZResult<NZIdpAccount> result = null;
        try {
            NZResult<String> refreshAccessTokenResult = refreshAccessToken(activity);
            NZLog.d(TAG, "refreshAccessTokenResult: " + refreshAccessTokenResult);

            if (!refreshAccessTokenResult.isSuccess()) {
                // A failed refresh is returned as is and authData is left unchanged.
                result = NZResult.getResult(refreshAccessTokenResult);
            } else {
                String accessToken = refreshAccessTokenResult.getContent();

                // 해제된 accessToken 대신 새로 받은 것을 저장해야 함.
                authData.put("accessToken", accessToken);
                result = NZResult.getSuccessResult(authData);
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        }

        return result;
    }

    @Override
    public NZResult<Void> logout() {
        NZLog.d(TAG, "logout");

        NZResult<Void> result = null;
        try {
            Session session = Session.getCurrentSession();
            if (!session.isOpened()) {
                NZResult.getResult(4010, "Session is not open");
            }

            final MutexLock<NZResult<Void>> logoutLock = MutexLock.createLock();

            // Only the request itself runs on the UI thread; the wait on logoutLock below stays on
            // the calling thread.
            UiThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 로그아웃 요청을 한다.
                    UserManagement.requestLogout(new LogoutResponseCallback() {

                        @Override
                        public void onCompleteLogout() {
                            NZResult<Void> result = NZResult.getSuccessResult();
                            logoutLock.setContent(result);
                            logoutLock.unlock();
                        }

                        @Override
                        public void onFailure(ErrorResult errorResult) {
                            // 로그아웃이 실패한 경우에 대해서는 상황별로 세분화하여 처리가 필요하다.
                            NZResult<Void> result = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
                            logoutLock.setContent(result);
                            logoutLock.unlock();
                        }
                    });
                }
            });

            logoutLock.lock();

            // Whatever the callback stored is returned directly, so the error code here can be one
            // from the SDK rather than one of this class's codes.
            result = logoutLock.getContent();
            NZLog.d(TAG, "logoutResult: " + result);
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        }

        return result;
    }

    @Override
    public NZResult<Void> unregister() {
        NZLog.d(TAG, "unregister");

        NZResult<Void> result = null;
        try {
            result = KakaoManager.unlink();
            NZLog.d(TAG, "unlinkResult: " + result);
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        }

        return result;
    }

    @Override
    public NZResult<Void> onActivityResult(int requestCode, int resultCode, Intent data) {
        NZLog.d(TAG, "onActivityResult: " + requestCode + " : " + resultCode);

        try {
            Session session = Session.getCurrentSession();
            if (session != null) {
                boolean handleResult = session.handleActivityResult(requestCode, resultCode, data);
                NZLog.d(TAG, "onActivityResult: handleResult: " + handleResult);
                return NZResult.getSuccessResult();
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }

        return NZResult.getResult(3001);
    }

    @Override
    public NZResult<NZIdpAccount> onActivityResultAndIdpLogin(Activity activity, int requestCode, int resultCode, Intent data) {
        NZLog.d(TAG, "onActivityResultAndIdpLogin: " + requestCode + " : " + resultCode + " : " + data);

        NZResult<NZIdpAccount> result = null;
        try {
            if (!NetworkUtil.isNetworkConnected(activity)) {
                result = NZResult.getResult(1001);
            } else {
                // Unlike idpLogin, the adapter's activity is not updated here before
                // handleActivityResult; refreshAccessToken sets it just after.
                if (KakaoSDK.getAdapter() == null) {
                    KakaoSDK.init(new KakaoSDKAdapter(activity, activity.getApplicationContext()));
                }

                // 전달받은 데이터로 비교
                Session session = Session.getCurrentSession();
                session.handleActivityResult(requestCode, resultCode, data);

                // The token comes from a silent session reopen rather than from a login callback,
                // so a refresh failure is what reports an unusable activity result.
                NZResult<String> refreshAccessTokenResult = refreshAccessToken(activity);
                NZLog.d(TAG, "refreshAccessTokenResult: " + refreshAccessTokenResult);

                if (!refreshAccessTokenResult.isSuccess()) {
                    result = NZResult.getResult(refreshAccessTokenResult);
                } else {
                    String accessToken = refreshAccessTokenResult.getContent();

                    // Uses the signup variant, unlike refreshAccessToken, which only calls
                    // requestMe.
                    NZResult<UserProfile> requestMeResult = KakaoManager.requestMeAndSignup(activity);
                    NZLog.d(TAG, "requestMeResult: " + requestMeResult);

                    if (!requestMeResult.isSuccess()) {
                        result = NZResult.getResult(requestMeResult);
                    } else {
                        UserProfile userProfile = requestMeResult.getContent();

                        String idpId = Long.toString(userProfile.getId());
                        String serviceUserId = Long.toString(userProfile.getServiceUserId());
                        NZIdpAccount authData = NZIdpAccount.createKakao2Account(idpId, accessToken, serviceUserId, userProfile.getUUID());
                        result = NZResult.getSuccessResult(authData);
                    }
                }
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
        }

        return result;
    }

    /**
     * Reopens the session silently from stored state and confirms it with a profile request; it
     * returns the access token only when both the open and requestMe succeed.
     */
    private NZResult<String> refreshAccessToken(Activity activity) {
        if (KakaoSDK.getAdapter() == null) {
            KakaoSDK.init(new KakaoSDKAdapter(activity, activity.getApplicationContext()));
        }
        ((KakaoSDKAdapter) KakaoSDK.getAdapter()).activity = activity;

        final MutexLock<NZResult<String>> idpLoginLock = MutexLock.createLock();
        final Session session = Session.getCurrentSession();
        final ISessionCallback loginCallback = new ISessionCallback() {
            @Override
            public void onSessionOpened() {
                try {
                    String accessToken = session.getAccessToken();
                    NZResult<String> idpLoginResult = NZResult.getSuccessResult(accessToken);
                    idpLoginLock.setContent(idpLoginResult);
                    idpLoginLock.unlock();
                } catch (Exception e) {
                    NZResult<String> exceptionResult = NZResult.getResult(4001, e.toString());
                    idpLoginLock.setContent(exceptionResult);
                    idpLoginLock.unlock();
                }
            }

            @Override
            public void onSessionOpenFailed(KakaoException exception) {
                NZResult<String> idpLoginResult = null;
                // Only AUTHORIZATION_FAILED maps to 4010; every other error type, and a null
                // exception, maps to 9999, with the exception text appended to the message.
                if (exception != null && exception.getErrorType() == KakaoException.ErrorType.AUTHORIZATION_FAILED) {
                    idpLoginResult = NZResult.getResult(4010, "onSessionClosed: " + exception);
                } else {
                    idpLoginResult = NZResult.getResult(9999, "onSessionClosed: " + exception);
                }
                idpLoginLock.setContent(idpLoginResult);
                idpLoginLock.unlock();
            }
        };

        NZResult<String> result = null;
        session.addCallback(loginCallback);

        // When implicitOpen returns false there is nothing to refresh, so the method removes the
        // callback added above and returns 4010 without waiting.
        boolean tryRefreshToken = session.implicitOpen();
        NZLog.d(TAG, "checkAuth(tryRefreshToken): " + tryRefreshToken);
        if (tryRefreshToken) {
            // Waits until one of the callbacks above unlocks; the callback is removed only
            // afterwards so the result cannot be missed.
            idpLoginLock.lock();
            session.removeCallback(loginCallback);

            NZResult<String> idpLoginResult = idpLoginLock.getContent();
            NZLog.d(TAG, "idpLoginResult: " + idpLoginResult);
            if (!idpLoginResult.isSuccess()) {
                result = NZResult.getResult(idpLoginResult);
            } else {
                String accessToken = idpLoginResult.getContent();

                // Plain requestMe is used, so a refresh checks that the profile can still be read
                // but performs no signup.
                NZResult<UserProfile> requestMeResult = KakaoManager.requestMe();
                if (!requestMeResult.isSuccess()) {
                    result = NZResult.getResult(requestMeResult);
                } else {
                    result = NZResult.getSuccessResult(accessToken);
                }
            }
        } else {
            session.removeCallback(loginCallback);
            // 4010 without a message signals that no stored session could be reopened.
            result = NZResult.getResult(4010);
        }

        return result;
    }

    /**
     * Supplies the SDK with a session config, the context captured when the adapter was first
     * created and the activity of the latest login.
     */
    private class KakaoSDKAdapter extends KakaoAdapter {
        /**
         * Not final: idpLogin and refreshAccessToken replace it so getTopActivity returns the
         * latest caller.
         */
        private Activity activity;
        /**
         * Set once: a new adapter is only created when none is installed, so this stays the
         * application context of the first caller.
         */
        private final Context context;

        private KakaoSDKAdapter(Activity activity, Context context) {
            this.activity = activity;
            this.context = context;
        }

        @Override
        public ISessionConfig getSessionConfig() {
            // A new config object is built on each call, but its values are constants, so every
            // instance behaves the same.
            return new ISessionConfig() {
                @Override
                public AuthType[] getAuthTypes() {
                    /**
                     * 카카오톡이 설치되어 있는 사용자들은,
                     * KAKAO_TALK 타입만 선언한다
                     * 그러면 카카오톡으로 로그인 하지 않으면, 다음 단계로 넘어갈 수 없다.
                     */
                    return new AuthType[]{AuthType.KAKAO_TALK};
                }

                // The webview timer off, individual approval and saved form data are fixed
                // settings applied to every session this adapter configures.
                @Override
                public boolean isUsingWebviewTimer() {
                    return false;
                }

                @Override
                public ApprovalType getApprovalType() {
                    return ApprovalType.INDIVIDUAL;
                }

                @Override
                public boolean isSaveFormData() {
                    return true;
                }
            };
        }

        @Override
        public IApplicationConfig getApplicationConfig() {
            return new IApplicationConfig() {
                @Override
                public Activity getTopActivity() {
                    // Reads the field at call time, so the SDK sees whichever activity the most
                    // recent login assigned.
                    return activity;
                }

                @Override
                public Context getApplicationContext() {
                    return context;
                }
            };
        }
    }
}
