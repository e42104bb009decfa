/*
 * Turns the Kakao SDK's callback-based user calls (fetch profile, sign up, unlink) into blocking
 * calls that return an NZResult. Each call creates its own MutexLock and posts the SDK request to
 * the UI thread through UiThreadManager. Whichever callback fires stores a result in the lock and
 * unlocks it, while the calling thread waits in lock() and then reads that result.
 * requestMeAndSignup chains these steps: fetch the profile, sign up on code 3002, then fetch
 * again. A successful fetch also caches the profile in a static field for getUserProfile.
 */
package com.welrador.zinny.idp.kakao;

import android.app.Activity;
import android.content.Context;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.util.MutexLock;

public class KakaoManager {
    private static final String TAG = "KakaoManager";

    /**
     * Last profile from a successful requestMe; null until the first success, and only requestMe's
     * success callback writes it.
     */
    private static UserProfile userProfile;

    /**
     * Runs the three package initializers in this order with the same context.
     */
    public static void initialize(Context context) {
        NZKakaoUserProfile.initialize(context);
        NZKakaoGameAPI.initialize(context);
        NZKakaoFriendLeaderboard.initialize(context);
    }

    /**
     * Package-private access to the cached profile; may be null if requestMe has never succeeded.
     */
    static UserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * Example: requestMe fails with 3002, so signup runs; if signup fails with code E, E is
     * returned with the UserProfile type; if it succeeds, a second requestMe supplies the final
     * result. Any other failure code from the first requestMe is returned unchanged.
     */
    public static NZResult<UserProfile> requestMeAndSignup(Activity activity) {
        NZLog.d(TAG, "requestMeAndSignup");
        NZResult<UserProfile> result;
        try {
            result = requestMe();
            if (!result.isSuccess()) {
                // 3002 is the code the callbacks here assign to "not signed up", so only that
                // failure triggers a signup.
                if ((result.getCode() == 3002)) {
                    NZResult<Void> signupResult = signup();
                    if (!signupResult.isSuccess()) {
                        // Copies the failed Void result into a UserProfile-typed result so it can
                        // be returned.
                        result = NZResult.getResult(signupResult);
                    } else {
                        result = requestMe();
                    }
                }
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            // Any exception thrown during the chain is reported as code 4001 with the exception
            // text.
            result = NZResult.getResult(4001, e.toString());
        }
        return result;
    }

    /**
     * Blocks the calling thread until one of the four callbacks reports; success also refreshes
     * the cached userProfile.
     */
    public static NZResult<UserProfile> requestMe() {
        NZLog.d(TAG, "requestMe");
        NZResult<UserProfile> content;
        try {
            // A new lock for each call, so concurrent requestMe calls do not share results.
            final MutexLock<NZResult<UserProfile>> requestMeLock = MutexLock.createLock();
            // The SDK request is issued from the UI thread, while this method's own thread waits
            // below.
            UiThreadManager.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    UserManagement.requestMe(new MeResponseCallback() {
                        @Override
                        public void onSuccess(UserProfile userProfile) {
                            NZLog.d(TAG, "requestMe.onSuccess: " + userProfile);
                            // Caches the profile before unlocking, so getUserProfile already
                            // returns it when requestMe returns.
                            KakaoManager.userProfile = userProfile;
                            NZResult<UserProfile> requestMeResult = NZResult.getSuccessResult(userProfile);
                            // Content must be set before unlock, or the waiting thread could read
                            // it before it is filled.
                            requestMeLock.setContent(requestMeResult);
                            requestMeLock.unlock();
                        }

                        @Override
                        public void onNotSignedUp() {
                            NZLog.d(TAG, "requestMe.onNotSignedUp");

                            // Maps the SDK's not-signed-up case to the local code 3002 that
                            // requestMeAndSignup checks for.
                            NZResult<UserProfile> requestMeResult = NZResult.getResult(3002, "NotSignedUp");
                            requestMeLock.setContent(requestMeResult);
                            requestMeLock.unlock();
                        }

                        @Override
                        public void onSessionClosed(ErrorResult errorResult) {
                            NZLog.d(TAG, "requestMe.onSessionClosed: " + errorResult);

                            // Session-closed and failure both pass the SDK's error code and
                            // message through unchanged.
                            NZResult<UserProfile> requestMeResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
                            requestMeLock.setContent(requestMeResult);
                            requestMeLock.unlock();
                        }

                        @Override
                        public void onFailure(ErrorResult errorResult) {
                            NZLog.d(TAG, "requestMe.onFailure: " + errorResult);

                            NZResult<UserProfile> requestMeResult = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
                            requestMeLock.setContent(requestMeResult);
                            requestMeLock.unlock();
                        }
                    });
                }
            });
            // Waits here until a callback calls unlock, then reads whatever that callback stored.
            requestMeLock.lock();
            content = requestMeLock.getContent();
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            // Exceptions from locking or posting become code 4001 instead of propagating.
            content = NZResult.getResult(4001, e.toString());
        }
        return content;
    }

    /**
     * Unlinks the account with the same post-and-wait pattern; success carries no payload.
     */
    public static NZResult<Void> unlink() {
        NZResult<Void> content;
        try {
            final MutexLock<NZResult<Void>> unlinkLock = MutexLock.createLock();
            UiThreadManager.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    UserManagement.requestUnlink(new UnLinkResponseCallback() {
                        @Override
                        public void onSessionClosed(ErrorResult errorResult) {
                            NZLog.d(TAG, "requestUnlink.onSessionClosed: " + errorResult);

                            NZResult<Void> result = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
                            unlinkLock.setContent(result);
                            unlinkLock.unlock();
                        }

                        @Override
                        public void onNotSignedUp() {
                            NZLog.d(TAG, "requestUnlink.onNotSignedUp");

                            NZResult<Void> result = NZResult.getResult(3002, "Not Signed Up");
                            unlinkLock.setContent(result);
                            unlinkLock.unlock();
                        }

                        @Override
                        public void onSuccess(Long resultLong) {
                            // The returned Long is only logged; the result is a plain success.
                            NZLog.d(TAG, "requestUnlink.onSuccess: " + resultLong);

                            NZResult<Void> result = NZResult.getSuccessResult();
                            unlinkLock.setContent(result);
                            unlinkLock.unlock();
                        }

                        @Override
                        public void onFailure(ErrorResult errorResult) {
                            NZLog.d(TAG, "requestUnlink.onFailure: " + errorResult);

                            NZResult<Void> result = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
                            unlinkLock.setContent(result);
                            unlinkLock.unlock();
                        }
                    });
                }
            });
            // Blocks until one of the unlink callbacks reports.
            unlinkLock.lock();
            content = unlinkLock.getContent();
            NZLog.d(TAG, "unlinkResult: " + content);
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            content = NZResult.getResult(4001, e.toString());
        }
        return content;
    }

    /**
     * Private, and used only by requestMeAndSignup after a 3002 from requestMe.
     */
    private static NZResult<Void> signup() {
        NZLog.d(TAG, "signup");
        NZResult<Void> content;
        try {
            final MutexLock<NZResult<Void>> signupLock = MutexLock.createLock();
            UiThreadManager.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Signup callbacks map to results the same way: 3002 for not signed up, SDK
                    // code and message for failure or closed session.
                    UserManagement.requestSignup(new ApiResponseCallback<Long>() {
                        @Override
                        public void onNotSignedUp() {
                            NZLog.d(TAG, "requestSignup.onNotSignedUp");
                            NZResult<Void> result = NZResult.getResult(3002, "onNotSignedUp");
                            signupLock.setContent(result);
                            signupLock.unlock();
                        }

                        @Override
                        public void onSuccess(Long result) {
                            NZLog.d(TAG, "requestSignup.onSuccess: " + result);

                            // The Long from the SDK is dropped, so callers learn only success or
                            // failure.
                            NZResult<Void> signupResult = NZResult.getSuccessResult();
                            signupLock.setContent(signupResult);
                            signupLock.unlock();
                        }

                        @Override
                        public void onFailure(ErrorResult errorResult) {
                            NZLog.d(TAG, "requestSignup.onFailure: " + errorResult);

                            NZResult<Void> result = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
                            signupLock.setContent(result);
                            signupLock.unlock();
                        }

                        @Override
                        public void onSessionClosed(ErrorResult errorResult) {
                            NZLog.d(TAG, "requestSignup.onSessionClosed: " + errorResult);

                            NZResult<Void> result = NZResult.getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());
                            signupLock.setContent(result);
                            signupLock.unlock();
                        }
                    }, null);
                }
            });
            // Waits for the signup callback; 4001 below covers any exception raised before or
            // while waiting.
            signupLock.lock();
            content = signupLock.getContent();
            NZLog.d(TAG, "signupResult: " + content);
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            content = NZResult.getResult(4001, e.toString());
        }
        return content;
    }

}
