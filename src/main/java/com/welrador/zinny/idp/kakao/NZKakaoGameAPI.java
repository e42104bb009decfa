/*
 * Wraps the Kakao game SDK calls for the user profile, friend lists, group chat lists, templated
 * messages and invitation tracking so that callers get them as plain synchronous calls returning
 * NZResult values. Most synchronous methods post the SDK request to the UI thread and then wait on
 * a MutexLock until an SDK callback stores an NZResult and unlocks it. They then convert the SDK
 * models into NZKakao* types. Friend and chat lists are cached in static maps keyed by UUID or
 * chat id, and the send methods look up those cached SDK objects, so a list must be fetched before
 * anything can be sent to its entries. Registered friends, invitation states and the invitation
 * sender are joined to game player ids through PlayerService. Every synchronous method also has a
 * callback overload that runs it in an AsyncTask, and a string-keyed broker that repackages its
 * result as a map.
 */
package com.welrador.zinny.idp.kakao;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.kakao.friends.response.FriendsResponse;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.game.GameAPI;
import com.kakao.game.GameMultichatContext;
import com.kakao.game.InvitableFriendContext;
import com.kakao.game.RegisteredFriendContext;
import com.kakao.game.response.ExtendedFriendsResponse;
import com.kakao.game.response.InvitationSenderResponse;
import com.kakao.game.response.InvitationStatesResponse;
import com.kakao.game.response.model.ExtendedFriendInfo;
import com.kakao.game.response.model.InvitationSender;
import com.kakao.game.response.model.InvitationState;
import com.kakao.kakaotalk.ChatFilterBuilder;
import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.kakaotalk.response.ChatListResponse;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.kakaotalk.response.model.ChatInfo;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZResultCallback;
import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.idp.kakao.response.NZKakaoInvitationSender;
import com.welrador.zinny.idp.kakao.response.NZKakaoInvitationState;
import com.welrador.zinny.player.Player;
import com.welrador.zinny.player.PlayerService;
import com.welrador.zinny.util.MutexLock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// [BROKER_GEN_IGNORE]
@SuppressWarnings("unused")
public class NZKakaoGameAPI {
    /**
     * Log tag used by every NZLog call in this class.
     */
    private static final String TAG = "NZKakaoGameAPI";

    // 조회된 feiendInfo들을 저장만 해놓고, 초대시 참조하기 위한 map
    private static final Map<String, FriendInfo> friendInfoMap = Collections.synchronizedMap(new LinkedHashMap<String, FriendInfo>());

    /**
     * Cache of recommended invitable friends filled by requestRecommendedInvitableFriends and
     * keyed by UUID. requestSendRecommendedInviteMessage will only send to a friend found here, so
     * a recommended friend must have been listed in this process first. Entries are only added or
     * replaced in the shown code, never removed, so the map grows for the life of the process.
     */
    private static final Map<String, ExtendedFriendInfo> extendedFriendInfoMap = Collections.synchronizedMap(new LinkedHashMap<String, ExtendedFriendInfo>());

    // 조회된 chatInfo들을 저장만 해놓고, 초대시 참조하기 위한 map
    private static final Map<Long, ChatInfo> chatInfoMap = Collections.synchronizedMap(new LinkedHashMap<Long, ChatInfo>());

    /**
     * Package-level setup that does nothing but register the string-keyed brokers. The three
     * static caches need no setup: they are created with the class and start empty.
     */
    static void initialize(final Context context) {
        // InterfaceBrokerHandler 초기화 (InterfaceBroker 를 등록 함)
        initInterfaceBroker();
    }

    /**
     * Unlike most synchronous methods here, this one neither posts to the UI thread nor uses a
     * MutexLock. It delegates to KakaoManager.requestMe and wraps the returned SDK UserProfile in
     * NZKakaoUserProfile. A failed KakaoManager result is passed through with its own code and
     * message.
     */
    public static NZResult<NZKakaoUserProfile> requestMe() {
        NZLog.d(TAG, "requestMe");
        try {
            // [BROKER_GEN_SKIP]
            NZResult<UserProfile> requestMeResult = KakaoManager.requestMe();

            // [BROKER_GEN_SKIP]
            if (!requestMeResult.isSuccess()) {
                // error

                // [BROKER_GEN_SKIP]
                return NZResult.getResult(requestMeResult);
            }

            // [BROKER_GEN_SKIP]
            NZKakaoUserProfile userProfile = new NZKakaoUserProfile(requestMeResult.getContent());

            return NZResult.getSuccessResult(userProfile);

        } catch (Exception e) {
            // The full stack trace goes only to the log; the caller sees just the exception's
            // toString text in the result message.
            NZLog.e(TAG, e.toString(), e);

            // Every synchronous method in this class ends with a catch like this, so callers
            // always receive an NZResult with code 4001 instead of an exception, whatever was
            // thrown.
            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Runs the synchronous requestMe inside AsyncTask.doInBackground, on a background thread, and
     * hands the NZResult to the callback in onPostExecute, which Android runs on the UI thread. A
     * null callback is allowed: the request still runs and its result is dropped. Every callback
     * overload below follows this same shape.
     */
    public static void requestMe(final NZResultCallback<NZKakaoUserProfile> callback) {
        // execute
        final AsyncTask<Object, Integer, NZResult<NZKakaoUserProfile>> task =
                new AsyncTask<Object, Integer, NZResult<NZKakaoUserProfile>>() {
                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    protected NZResult<NZKakaoUserProfile> doInBackground(Object... params) {
                        // Because this runs off the UI thread, a blocking wait inside the
                        // synchronous method holds up only the background worker.
                        return requestMe();
                    }

                    @Override
                    protected void onPostExecute(NZResult<NZKakaoUserProfile> result) {
                        // The null check is done at delivery time rather than up front, so the
                        // work is carried out even when nobody listens.
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                };

        // The task is started through AsyncTaskManager rather than by calling execute on it, so
        // queueing and executor choice are decided there.
        AsyncTaskManager.execute(task);
    }

    /**
     * Fetches one page of friends who can be invited and caches each SDK FriendInfo by UUID in
     * friendInfoMap. requestSendInviteMessage and requestSendGameMessage later read that cache.
     * Both page arguments are checked before any SDK work: offset -1 fails on the first check
     * whatever the limit, and offset 0 with limit 0 fails on the second. Either case returns code
     * 4000 with the bad value in the message.
     */
    public static NZResult<NZKakaoFriendsResponse> requestInvitableFriends(final int offset, final int limit) {
        NZLog.d(TAG, "requestInvitableFriends: " + offset + " : " + limit);
        try {
            // param validation
            if (offset < 0) {
                return NZResult.getResult(4000, "offset is negative: " + offset);
            }
            if (limit <= 0) {
                return NZResult.getResult(4000, "limit is negative/zero: " + limit);
            }

            // The context object carries the validated offset and limit into the SDK request built
            // on the UI thread below.
            final InvitableFriendContext invitableFriendContext = InvitableFriendContext.createContext(offset, limit);

            // A fresh lock is made for each call, so concurrent calls each wait on their own
            // result. The callbacks store an NZResult with setContent and then unlock, and this
            // thread reads it with getContent once lock returns.
            final MutexLock<NZResult<FriendsResponse>> requestFriendsLock = MutexLock.<NZResult<FriendsResponse>>createLock();

            // The SDK request is issued from a Runnable posted to the UI thread, while the calling
            // thread goes on to the lock wait further down.
            UiThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameAPI.requestInvitableFriends(new ResponseCallback<FriendsResponse>() {
                        @Override
                        public void onFailure(ErrorResult errorResult) {
                            // SDK failures keep the SDK's own error code and message, so callers
                            // can receive codes other than the ones this class defines.
                            NZResult<FriendsResponse> requestResult =
                                    NZResult.<FriendsResponse>getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());

                            // setContent comes before unlock in every callback here, so the
                            // waiting thread cannot read the lock content before it has been
                            // stored.
                            requestFriendsLock.setContent(requestResult);
                            requestFriendsLock.unlock();
                        }

                        @Override
                        public void onSuccess(FriendsResponse result) {
                            // The SDK response object is carried over unchanged; conversion into
                            // NZKakao types happens later on the waiting thread, not in the
                            // callback.
                            NZResult<FriendsResponse> requestResult =
                                    NZResult.<FriendsResponse>getSuccessResult(result);

                            requestFriendsLock.setContent(requestResult);
                            requestFriendsLock.unlock();
                        }
                    }, invitableFriendContext);
                }
            });

            // 카카오 API 결과를 callback으로 받아야 하는데 wrapper proxy 구조상 동기적 함수 호출을 해야 한다.
            // 따라서, 여기서 lock!

            // lock
            requestFriendsLock.lock();

            // Reads whatever onFailure or onSuccess stored before unlocking.
            NZResult<FriendsResponse> requestResult = requestFriendsLock.getContent();

            // On failure the error is copied into a result of the outer type and returned, and no
            // cache entry is written.
            if (!requestResult.isSuccess()) {
                // error
                return NZResult.getResult(requestResult);
            }

            final FriendsResponse friendResponse = requestResult.getContent();

            // This list is what the caller gets back; the cache below keeps the raw SDK objects
            // that the send methods need.
            List<NZKakaoFriendInfo> kakaoFriendInfoList = new ArrayList<NZKakaoFriendInfo>();

            // Holding the synchronized map's own monitor makes the whole page insert atomic with
            // respect to other blocks that synchronize on friendInfoMap, such as the one in
            // requestRegisteredFriends; single get calls elsewhere rely on the wrapper's per-call
            // locking.
            synchronized (friendInfoMap) {
                // A null list yields a successful empty page with the server's total count rather
                // than an error.
                if (friendResponse.getFriendInfoList() != null) {
                    for (FriendInfo friendInfo : friendResponse.getFriendInfoList()) {
                        // A friend seen again replaces the earlier entry for the same UUID, so the
                        // cache holds the latest data, while the insertion-ordered LinkedHashMap
                        // keeps the friend at the position of its first insert.
                        friendInfoMap.put(friendInfo.getUUID(), friendInfo);

                        kakaoFriendInfoList.add(new NZKakaoFriendInfo(friendInfo));
                    }
                }
            }

            // The total count is passed on unchanged from the response and is not derived from the
            // size of kakaoFriendInfoList.
            NZKakaoFriendsResponse kakaoFriendResponse = new NZKakaoFriendsResponse(friendResponse.getTotalCount(),
                    kakaoFriendInfoList);

            return NZResult.getSuccessResult(kakaoFriendResponse);

        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);

            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Callback form of requestInvitableFriends. offset and limit are captured as final values and
     * validated only when doInBackground runs the synchronous method, so a bad argument comes back
     * through the callback as code 4000 rather than being thrown here.
     */
    public static void requestInvitableFriends(final int offset, final int limit,
                                               final NZResultCallback<NZKakaoFriendsResponse> callback) {
        // execute
        final AsyncTask<Object, Integer, NZResult<NZKakaoFriendsResponse>> task =
                new AsyncTask<Object, Integer, NZResult<NZKakaoFriendsResponse>>() {
                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    protected NZResult<NZKakaoFriendsResponse> doInBackground(Object... params) {
                        // All caching of friends happens inside this background call; it is
                        // finished by the time onPostExecute delivers the page.
                        return requestInvitableFriends(offset, limit);
                    }

                    @Override
                    protected void onPostExecute(NZResult<NZKakaoFriendsResponse> result) {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                };

        AsyncTaskManager.execute(task);
    }

    /**
     * Fetches a page of friends who already use the app, caches them in friendInfoMap just as
     * requestInvitableFriends does, then looks up their game player ids through PlayerService,
     * using the Kakao user id as the idp id. Only friends for whom PlayerService returns a player
     * appear in the result. The SDK's total count is still passed through, so it can be larger
     * than the number of entries listed even on a full page.
     */
    public static NZResult<NZKakaoFriendsResponse> requestRegisteredFriends(final int offset, final int limit) {
        NZLog.d(TAG, "requestRegisteredFriends: " + offset + " : " + limit);
        try {
            // param validation
            if (offset < 0) {
                return NZResult.getResult(4000, "offset is negative: " + offset);
            }
            if (limit <= 0) {
                return NZResult.getResult(4000, "limit is negative/zero: " + limit);
            }

            // Paging is validated exactly as in requestInvitableFriends, but the context type
            // tells the SDK to list registered friends instead of invitable ones.
            final RegisteredFriendContext registeredFriendContext = RegisteredFriendContext.createContext(offset, limit);

            final MutexLock<NZResult<FriendsResponse>> requestFriendsLock = MutexLock.<NZResult<FriendsResponse>>createLock();

            UiThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameAPI.requestRegisteredFriends(new ResponseCallback<FriendsResponse>() {
                        @Override
                        public void onFailure(ErrorResult errorResult) {
                            NZResult<FriendsResponse> requestResult =
                                    NZResult.<FriendsResponse>getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());

                            requestFriendsLock.setContent(requestResult);
                            requestFriendsLock.unlock();
                        }

                        @Override
                        public void onSuccess(FriendsResponse result) {
                            NZResult<FriendsResponse> requestResult =
                                    NZResult.<FriendsResponse>getSuccessResult(result);

                            requestFriendsLock.setContent(requestResult);
                            requestFriendsLock.unlock();
                        }
                    }, registeredFriendContext);
                }
            });

            // 카카오 API 결과를 callback 으로 받아야 하는데 wrapper proxy 구조상 동기적 함수 호출을 해야 한다.
            // 따라서, 여기서 lock!

            // lock
            requestFriendsLock.lock();

            // From here on the flow matches requestInvitableFriends until the player join that
            // follows the cache update.
            NZResult<FriendsResponse> requestResult = requestFriendsLock.getContent();

            if (!requestResult.isSuccess()) {
                // error
                return NZResult.getResult(requestResult);
            }

            final FriendsResponse friendResponse = requestResult.getContent();

            // Local map from the decimal user id string to FriendInfo, used to join PlayerService
            // results back to friends. Its insertion order fixes the order of the id list sent to
            // PlayerService.
            final Map<String, FriendInfo> kakaoFriendInfoMap = new LinkedHashMap<String, FriendInfo>();

            synchronized (friendInfoMap) {
                if (friendResponse.getFriendInfoList() != null) {
                    for (FriendInfo friendInfo : friendResponse.getFriendInfoList()) {
                        // The UUID cache entry is written for every listed friend, even one later
                        // dropped for lacking a player, so requestSendInviteMessage can still
                        // target that friend.
                        friendInfoMap.put(friendInfo.getUUID(), friendInfo);

                        // The numeric Kakao id becomes a string key; for example id 1234567
                        // becomes "1234567", the same form used for the keys of the PlayerService
                        // result looked up below.
                        final String userId = Long.toString(friendInfo.getId());
                        kakaoFriendInfoMap.put(userId, friendInfo);
                    }
                }
            }

            List<NZKakaoFriendInfo> kakaoFriendInfoList = new ArrayList<NZKakaoFriendInfo>();
            // An empty page skips the PlayerService call entirely and returns a successful empty
            // list.
            if (!kakaoFriendInfoMap.isEmpty()) {
                final List<String> idpIds = new ArrayList<String>(kakaoFriendInfoMap.keySet());

                // The third argument is passed as null. If PlayerService fails, the whole call
                // fails, even though this page's friends were already written to friendInfoMap
                // above.
                final NZResult<Map<String, Player>> playerResult = PlayerService.getListWithIdpId(NZIdpAccount.IDP_CODE_KAKAO2, idpIds, null);
                if (!playerResult.isSuccess()) {
                    return NZResult.getResult(playerResult);
                }

                // The output order follows the map PlayerService returns, not the SDK order, and
                // any friend whose id has no player is absent from the list.
                for (Map.Entry<String, Player> entry : playerResult.getContent().entrySet()) {
                    final String idpId = entry.getKey();
                    final Player player = entry.getValue();
                    final FriendInfo friendInfo = kakaoFriendInfoMap.get(idpId);
                    // This constructor pairs the SDK friend with the game player id, unlike the
                    // single-argument form used for invitable friends.
                    final NZKakaoFriendInfo kakaoFriendInfo = new NZKakaoFriendInfo(friendInfo, player.getPlayerId());
                    kakaoFriendInfoList.add(kakaoFriendInfo);
                }
            }

            return NZResult.<NZKakaoFriendsResponse>getSuccessResult(new NZKakaoFriendsResponse(friendResponse.getTotalCount(), kakaoFriendInfoList));

        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);

            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Callback form of requestRegisteredFriends; both the SDK request and the PlayerService lookup
     * run inside doInBackground.
     */
    public static void requestRegisteredFriends(final int offset, final int limit,
                                                final NZResultCallback<NZKakaoFriendsResponse> callback) {
        // execute
        final AsyncTask<Object, Integer, NZResult<NZKakaoFriendsResponse>> task =
                new AsyncTask<Object, Integer, NZResult<NZKakaoFriendsResponse>>() {
                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    protected NZResult<NZKakaoFriendsResponse> doInBackground(Object... params) {
                        return requestRegisteredFriends(offset, limit);
                    }

                    @Override
                    protected void onPostExecute(NZResult<NZKakaoFriendsResponse> result) {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                };

        AsyncTaskManager.execute(task);
    }

    /**
     * Sends a templated invite message to a friend returned earlier by requestInvitableFriends or
     * requestRegisteredFriends. The caller's NZKakaoFriendInfo is used only for its UUID; the SDK
     * receives the cached FriendInfo, so a UUID not yet cached returns code 9999 without
     * contacting the server. args is not checked and is handed to the SDK as given.
     */
    public static NZResult<Boolean> requestSendInviteMessage(final NZKakaoFriendInfo kakaoFriendInfo, final String templateId, final Map<String, String> args) {
        NZLog.d(TAG, "requestSendInviteMessage: " + kakaoFriendInfo + " : " + templateId + " : " + args);
        try {
            // param validation
            if (kakaoFriendInfo == null) {
                return NZResult.getResult(4000, "kakaoFriendInfo is null");
            }
            if (templateId == null) {
                return NZResult.getResult(4000, "templateId is null");
            }

            // The UUID is the join key between the caller's copy and the cached SDK object, so any
            // other fields the caller changed on its copy have no effect on the send.
            final FriendInfo friendInfo = friendInfoMap.get(kakaoFriendInfo.getUUID());
            if (friendInfo == null) {
                return NZResult.getResult(9999, "friendInfo is not exist");
            }

            // The lock carries a Boolean result directly, because the SDK's answer is returned
            // as-is without conversion.
            final MutexLock<NZResult<Boolean>> requestLock = MutexLock.<NZResult<Boolean>>createLock();

            UiThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The talk callback reports three outcomes besides success and failure, and
                    // each is turned into an error result: onNotKakaoTalkUser gives 4010,
                    // onNotSignedUp gives 3002, and onSessionClosed keeps the SDK's own code and
                    // message.
                    GameAPI.requestSendInviteMessage(new TalkResponseCallback<Boolean>() {
                        @Override
                        public void onNotKakaoTalkUser() {
                            NZResult<Boolean> requestResult =
                                    NZResult.<Boolean>getResult(4010,
                                            "onNotKakaoTalkUser");

                            // Every one of the five callbacks stores a result before unlocking, so
                            // the wait below always has content to read.
                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }

                        @Override
                        public void onSessionClosed(ErrorResult errorResult) {
                            // A closed session is reported with the ErrorResult's code and
                            // message, in the same way as a plain failure.
                            NZResult<Boolean> requestResult =
                                    NZResult.<Boolean>getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());

                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }

                        @Override
                        public void onNotSignedUp() {
                            NZResult<Boolean> requestResult =
                                    NZResult.<Boolean>getResult(3002, "onNotSignedUp");

                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }

                        @Override
                        public void onFailure(ErrorResult errorResult) {
                            NZResult<Boolean> requestResult =
                                    NZResult.<Boolean>getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());

                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }

                        @Override
                        public void onSuccess(Boolean result) {
                            NZResult<Boolean> requestResult =
                                    NZResult.<Boolean>getSuccessResult(result);

                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }
                    }, friendInfo, templateId, args);
                }
            });

            // 카카오 API 결과를 callback 으로 받아야 하는데 wrapper proxy 구조상 동기적 함수 호출을 해야 한다.
            // 따라서, 여기서 lock!

            // lock
            requestLock.lock();

            // The SDK's Boolean becomes the success content unchanged; failures from any callback
            // come back as they were stored.
            return requestLock.getContent();

        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);

            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Callback form of requestSendInviteMessage. The friend, template id and args are captured
     * when this is called, so the cache lookup happens later, in doInBackground.
     */
    public static void requestSendInviteMessage(final NZKakaoFriendInfo kakaoFriendInfo, final String templateId,
                                                final Map<String, String> args, final NZResultCallback<Boolean> callback) {
        // execute
        final AsyncTask<Object, Integer, NZResult<Boolean>> task =
                new AsyncTask<Object, Integer, NZResult<Boolean>>() {
                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    protected NZResult<Boolean> doInBackground(Object... params) {
                        return requestSendInviteMessage(kakaoFriendInfo, templateId, args);
                    }

                    @Override
                    protected void onPostExecute(NZResult<Boolean> result) {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                };

        AsyncTaskManager.execute(task);
    }

    /**
     * Same flow as requestSendInviteMessage, with the same argument checks, cache lookup and
     * outcome mapping, but it calls GameAPI.requestSendGameMessage instead.
     */
    public static NZResult<Boolean> requestSendGameMessage(final NZKakaoFriendInfo kakaoFriendInfo, final String templateId,
                                                           final Map<String, String> args) {
        NZLog.d(TAG, "requestSendGameMessage: " + kakaoFriendInfo + " : " + templateId + " : " + args);
        try {
            // param validation
            if (kakaoFriendInfo == null) {
                return NZResult.getResult(4000, "kakaoFriendInfo is null");
            }
            if (templateId == null) {
                return NZResult.getResult(4000, "templateId is null");
            }

            // Friends listed by either friend request qualify, since both write to friendInfoMap.
            // Recommended friends are kept in extendedFriendInfoMap and are not found here, so
            // they get 9999.
            final FriendInfo friendInfo = friendInfoMap.get(kakaoFriendInfo.getUUID());
            if (friendInfo == null) {
                return NZResult.getResult(9999, "friendInfo is not exist");
            }

            final MutexLock<NZResult<Boolean>> requestLock = MutexLock.<NZResult<Boolean>>createLock();

            UiThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The SDK call receives the cached FriendInfo, the template id and the args
                    // map, in that order after the callback.
                    GameAPI.requestSendGameMessage(new TalkResponseCallback<Boolean>() {
                        @Override
                        public void onNotKakaoTalkUser() {
                            NZResult<Boolean> requestResult =
                                    NZResult.<Boolean>getResult(4010,
                                            "onNotKakaoTalkUser");

                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }

                        @Override
                        public void onSessionClosed(ErrorResult errorResult) {
                            NZResult<Boolean> requestResult =
                                    NZResult.<Boolean>getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());

                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }

                        @Override
                        public void onNotSignedUp() {
                            NZResult<Boolean> requestResult =
                                    NZResult.<Boolean>getResult(3002, "onNotSignedUp");

                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }

                        @Override
                        public void onFailure(ErrorResult errorResult) {
                            NZResult<Boolean> requestResult =
                                    NZResult.<Boolean>getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());

                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }

                        @Override
                        public void onSuccess(Boolean result) {
                            NZResult<Boolean> requestResult =
                                    NZResult.<Boolean>getSuccessResult(result);

                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }
                    }, friendInfo, templateId, args);
                }
            });

            // 카카오 API 결과를 callback 으로 받아야 하는데 wrapper proxy 구조상 동기적 함수 호출을 해야 한다.
            // 따라서, 여기서 lock!

            // lock
            requestLock.lock();

            // Returns whichever of the five outcomes the SDK reported.
            return requestLock.getContent();

        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);

            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Callback form of requestSendGameMessage; its validation errors also reach the callback as
     * results rather than being thrown.
     */
    public static void requestSendGameMessage(final NZKakaoFriendInfo kakaoFriendInfo, final String templateId,
                                              final Map<String, String> args,
                                              final NZResultCallback<Boolean> callback) {
        // execute
        final AsyncTask<Object, Integer, NZResult<Boolean>> task =
                new AsyncTask<Object, Integer, NZResult<Boolean>>() {
                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    protected NZResult<Boolean> doInBackground(Object... params) {
                        return requestSendGameMessage(kakaoFriendInfo, templateId, args);
                    }

                    @Override
                    protected void onPostExecute(NZResult<Boolean> result) {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                };

        AsyncTaskManager.execute(task);
    }

    /**
     * Lists one page of the user's group chats and caches each SDK ChatInfo by its chat id in
     * chatInfoMap for requestSendMultiChatMessage. The paging checks match the friend requests,
     * returning 4000 for a negative offset or a limit below one.
     */
    public static NZResult<NZKakaoChatListResponse> requestMultiChatList(final int offset, final int limit) {
        NZLog.d(TAG, "requestMultiChatList: " + offset + " : " + limit);
        try {
            // param validation
            if (offset < 0) {
                return NZResult.getResult(4000, "offset is negative: " + offset);
            }
            if (limit <= 0) {
                return NZResult.getResult(4000, "limit is negative/zero: " + limit);
            }

            final ChatFilterBuilder chatFilterBuilder = new ChatFilterBuilder();
            // Only the MULTI filter is added, so the context built next asks for group chats
            // within the given page range.
            chatFilterBuilder.addFilter(ChatFilterBuilder.ChatFilter.MULTI);

            final GameMultichatContext gameMultichatContext = GameMultichatContext.createContext(chatFilterBuilder, offset, limit);

            final MutexLock<NZResult<ChatListResponse>> requestLock = MutexLock.<NZResult<ChatListResponse>>createLock();

            UiThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A talk callback is used here, so a failed chat list can also come back as
                    // 4010, 3002 or a closed-session error, not only as a plain SDK failure.
                    GameAPI.requestMultiChatList(new TalkResponseCallback<ChatListResponse>() {
                        @Override
                        public void onNotKakaoTalkUser() {
                            NZResult<ChatListResponse> requestResult =
                                    NZResult.<ChatListResponse>getResult(4010,
                                            "onNotKakaoTalkUser");

                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }

                        @Override
                        public void onSessionClosed(ErrorResult errorResult) {
                            NZResult<ChatListResponse> requestResult =
                                    NZResult.<ChatListResponse>getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());

                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }

                        @Override
                        public void onNotSignedUp() {
                            NZResult<ChatListResponse> requestResult =
                                    NZResult.<ChatListResponse>getResult(3002, "onNotSignedUp");

                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }

                        @Override
                        public void onFailure(ErrorResult errorResult) {
                            NZResult<ChatListResponse> requestResult =
                                    NZResult.<ChatListResponse>getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());

                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }

                        @Override
                        public void onSuccess(ChatListResponse result) {
                            NZResult<ChatListResponse> requestResult =
                                    NZResult.<ChatListResponse>getSuccessResult(result);

                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }
                    }, gameMultichatContext);
                }
            });

            // 카카오 API 결과를 callback으로 받아야 하는데 wrapper proxy 구조상 동기적 함수 호출을 해야 한다.
            // 따라서, 여기서 lock!

            // lock
            requestLock.lock();

            // Read only after the wait; it holds whichever of the five callback outcomes ran.
            final NZResult<ChatListResponse> requestMultiChatListResult = requestLock.getContent();

            if (!requestMultiChatListResult.isSuccess()) {
                // error
                return NZResult.getResult(requestMultiChatListResult);
            }

            final ChatListResponse response = requestMultiChatListResult.getContent();

            // The NZKakaoChatInfo list is returned to the caller, while the raw ChatInfo objects
            // stay in the cache for sending.
            List<NZKakaoChatInfo> multiChatList = new ArrayList<NZKakaoChatInfo>();

            // caching
            for (ChatInfo chatInfo : response.getChatInfoList()) {
                multiChatList.add(new NZKakaoChatInfo(chatInfo));

                // Unlike the friend caches, there is no synchronized block around this loop, so
                // each put goes through the synchronized wrapper on its own. Keys are Long chat
                // ids, for example 42L, which is what requestSendMultiChatMessage looks up through
                // getChatId.
                chatInfoMap.put(chatInfo.getChatId(), chatInfo);
            }

            // As with the friend lists, the total count comes from the response and not from the
            // size of multiChatList.
            final NZKakaoChatListResponse chatInfoResponse = new NZKakaoChatListResponse(response.getTotalCount(), multiChatList);

            return NZResult.getSuccessResult(chatInfoResponse);

        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);

            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Callback form of requestMultiChatList; the chat cache is filled in the background before the
     * callback sees the page.
     */
    public static void requestMultiChatList(final int offset, final int limit,
                                            final NZResultCallback<NZKakaoChatListResponse> callback) {
        // execute
        final AsyncTask<Object, Integer, NZResult<NZKakaoChatListResponse>> task =
                new AsyncTask<Object, Integer, NZResult<NZKakaoChatListResponse>>() {
                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    protected NZResult<NZKakaoChatListResponse> doInBackground(Object... params) {
                        return requestMultiChatList(offset, limit);
                    }

                    @Override
                    protected void onPostExecute(NZResult<NZKakaoChatListResponse> result) {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                };

        AsyncTaskManager.execute(task);
    }

    /**
     * Posts a templated message to a chat from an earlier requestMultiChatList page. The argument
     * supplies only the chat id, and the cached ChatInfo is what the SDK receives. An unknown id
     * returns 9999 before any SDK work.
     */
    public static NZResult<Boolean> requestSendMultiChatMessage(final NZKakaoChatInfo kakaoChatInfo, final String templateId,
                                                                final Map<String, String> args) {
        NZLog.d(TAG, "requestSendMultiChatMessage: " + kakaoChatInfo + " : " + templateId + " : " + args);
        try {
            // param validation
            if (kakaoChatInfo == null) {
                return NZResult.getResult(4000, "kakaoChatInfo is null");
            }
            if (templateId == null) {
                return NZResult.getResult(4000, "templateId is null");
            }

            // getChatId must yield the same Long key used when caching. A chat listed on any
            // earlier page stays available, since nothing in the shown code removes cache entries.
            final ChatInfo chatInfo = chatInfoMap.get(kakaoChatInfo.getChatId());
            if (chatInfo == null) {
                return NZResult.getResult(9999, "chatInfo is not exist");
            }

            final MutexLock<NZResult<Boolean>> requestLock = MutexLock.<NZResult<Boolean>>createLock();

            UiThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The outcome mapping is the same as for the friend send methods, with the
                    // SDK's Boolean passed back on success.
                    GameAPI.requestSendMultiChatMessage(new TalkResponseCallback<Boolean>() {
                        @Override
                        public void onNotKakaoTalkUser() {
                            NZResult<Boolean> requestResult =
                                    NZResult.<Boolean>getResult(4010,
                                            "onNotKakaoTalkUser");

                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }

                        @Override
                        public void onSessionClosed(ErrorResult errorResult) {
                            NZResult<Boolean> requestResult =
                                    NZResult.<Boolean>getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());

                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }

                        @Override
                        public void onNotSignedUp() {
                            NZResult<Boolean> requestResult =
                                    NZResult.<Boolean>getResult(3002, "onNotSignedUp");

                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }

                        @Override
                        public void onFailure(ErrorResult errorResult) {
                            NZResult<Boolean> requestResult =
                                    NZResult.<Boolean>getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());

                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }

                        @Override
                        public void onSuccess(Boolean result) {
                            NZResult<Boolean> requestResult =
                                    NZResult.<Boolean>getSuccessResult(result);

                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }
                    }, chatInfo, templateId, args);
                }
            });

            // 카카오 API 결과를 callback 으로 받아야 하는데 wrapper proxy 구조상 동기적 함수 호출을 해야 한다.
            // 따라서, 여기서 lock!

            // lock
            requestLock.lock();

            return requestLock.getContent();

        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);

            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Callback form of requestSendMultiChatMessage, running the lookup and the send on the
     * background thread.
     */
    public static void requestSendMultiChatMessage(final NZKakaoChatInfo kakaoChatInfo, final String templateId,
                                                   final Map<String, String> args,
                                                   final NZResultCallback<Boolean> callback) {
        // execute
        final AsyncTask<Object, Integer, NZResult<Boolean>> task =
                new AsyncTask<Object, Integer, NZResult<Boolean>>() {
                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    protected NZResult<Boolean> doInBackground(Object... params) {
                        return requestSendMultiChatMessage(kakaoChatInfo, templateId, args);
                    }

                    @Override
                    protected void onPostExecute(NZResult<Boolean> result) {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                };

        AsyncTaskManager.execute(task);
    }

    /**
     * Opens the SDK's message block dialog on the given activity and waits for its callback. After
     * the dialog succeeds it calls KakaoManager.requestMe, and only if that also succeeds does it
     * return the isMsgBlocked flag read from NZKakaoUserProfile.getUserProfile(). A null activity
     * returns 4000, and a dialog failure or profile failure is passed through as an error.
     */
    public static NZResult<Boolean> showMessageBlockDialog(final Activity activity) {
        NZLog.d(TAG, "showMessageBlockDialog");
        try {
            // param validation
            if (activity == null) {
                return NZResult.getResult(4000, "activity is null");
            }

            // The lock carries a Void result, because only success or failure of the dialog
            // matters at this step.
            final MutexLock<NZResult<Void>> resultLock = MutexLock.<NZResult<Void>>createLock();

            UiThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is tied to the caller's activity and is opened from the UI
                    // thread.
                    GameAPI.showMessageBlockDialog(activity, new ResponseCallback<Boolean>() {
                        @Override
                        public void onFailure(final ErrorResult errorResult) {
                            final NZResult<Void> resultData = NZResult.<Void>getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());

                            resultLock.setContent(resultData);
                            resultLock.unlock();
                        }

                        @Override
                        public void onSuccess(Boolean result) {
                            // The Boolean passed to onSuccess is not kept; the value returned
                            // later is read from the profile instead.
                            final NZResult<Void> resultData = NZResult.<Void>getSuccessResult();

                            resultLock.setContent(resultData);
                            resultLock.unlock();
                        }
                    });
                }
            });

            // 카카오 API 결과를 callback 으로 받아야 하는데 wrapper proxy 구조상 동기적 함수 호출을 해야 한다.
            // 따라서, 여기서 lock!

            // lock
            resultLock.lock();

            final NZResult<Void> lockedResult = resultLock.getContent();

            // A dialog failure is returned before any profile request is made.
            if (!lockedResult.isSuccess()) {
                // error

                // [BROKER_GEN_SKIP]
                return NZResult.<Boolean>getResult(lockedResult);
            }

            // [BROKER_GEN_SKIP]
            final NZResult<UserProfile> requestMeResult = KakaoManager.requestMe();

            // [BROKER_GEN_SKIP]
            if (!requestMeResult.isSuccess()) {
                // error

                // [BROKER_GEN_SKIP]
                return NZResult.<Boolean>getResult(requestMeResult);
            }

            // [BROKER_GEN_SKIP]
            final boolean isMsgBlocked = NZKakaoUserProfile.getUserProfile().isMsgBlocked();

            return NZResult.getSuccessResult(isMsgBlocked);

        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);

            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Callback form of showMessageBlockDialog. The activity is captured by the task, and the
     * result arrives on the UI thread after the dialog and the profile request have both finished.
     */
    public static void showMessageBlockDialog(final Activity activity,
                                              final NZResultCallback<Boolean> callback) {
        // execute
        final AsyncTask<Object, Integer, NZResult<Boolean>> task =
                new AsyncTask<Object, Integer, NZResult<Boolean>>() {
                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    protected NZResult<Boolean> doInBackground(Object... params) {
                        return showMessageBlockDialog(activity);
                    }

                    @Override
                    protected void onPostExecute(NZResult<Boolean> result) {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                };

        AsyncTaskManager.execute(task);
    }

    /**
     * Fetches the talk profile. It takes no arguments, so there is no validation step, and it uses
     * the same UI-thread post and lock wait as the other SDK calls. The SDK KakaoTalkProfile is
     * wrapped in NZKakaoTalkProfile on success.
     */
    public static NZResult<NZKakaoTalkProfile> requestTalkProfile() {
        NZLog.d(TAG, "requestTalkProfile");
        try {
            final MutexLock<NZResult<KakaoTalkProfile>> resultLock = MutexLock.<NZResult<KakaoTalkProfile>>createLock();

            UiThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The talk callback's extra outcomes map to 4010, 3002 or the SDK error in the
                    // same way as in the send methods.
                    GameAPI.requestTalkProfile(new TalkResponseCallback<KakaoTalkProfile>() {
                        @Override
                        public void onNotKakaoTalkUser() {
                            NZResult<KakaoTalkProfile> requestResult =
                                    NZResult.<KakaoTalkProfile>getResult(4010,
                                            "onNotKakaoTalkUser");

                            resultLock.setContent(requestResult);
                            resultLock.unlock();
                        }

                        @Override
                        public void onSessionClosed(ErrorResult errorResult) {
                            NZResult<KakaoTalkProfile> requestResult =
                                    NZResult.<KakaoTalkProfile>getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());

                            resultLock.setContent(requestResult);
                            resultLock.unlock();
                        }

                        @Override
                        public void onNotSignedUp() {
                            NZResult<KakaoTalkProfile> requestResult =
                                    NZResult.<KakaoTalkProfile>getResult(3002, "onNotSignedUp");

                            resultLock.setContent(requestResult);
                            resultLock.unlock();
                        }

                        @Override
                        public void onFailure(ErrorResult errorResult) {
                            NZResult<KakaoTalkProfile> requestResult =
                                    NZResult.<KakaoTalkProfile>getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());

                            resultLock.setContent(requestResult);
                            resultLock.unlock();
                        }

                        @Override
                        public void onSuccess(KakaoTalkProfile result) {
                            NZResult<KakaoTalkProfile> requestResult =
                                    NZResult.<KakaoTalkProfile>getSuccessResult(result);

                            resultLock.setContent(requestResult);
                            resultLock.unlock();
                        }
                    });
                }
            });

            // lock
            resultLock.lock();

            final NZResult<KakaoTalkProfile> lockedResult = resultLock.getContent();
            // The result and its content are both logged before the success check; string
            // concatenation prints a null content as the text null.
            NZLog.d(TAG, "requestTalkProfile: " + lockedResult + " : " + lockedResult.getContent());

            if (!lockedResult.isSuccess()) {
                // error
                return NZResult.getResult(lockedResult);
            }

            final KakaoTalkProfile talkProfile = lockedResult.getContent();

            // [BROKER_GEN_SKIP]
            return NZResult.getSuccessResult(new NZKakaoTalkProfile(talkProfile));

        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);

            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Callback form of requestTalkProfile; the profile and any error reach the callback on the UI
     * thread.
     */
    public static void requestTalkProfile(final NZResultCallback<NZKakaoTalkProfile> callback) {
        // execute
        final AsyncTask<Object, Integer, NZResult<NZKakaoTalkProfile>> task =
                new AsyncTask<Object, Integer, NZResult<NZKakaoTalkProfile>>() {
                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    protected NZResult<NZKakaoTalkProfile> doInBackground(Object... params) {
                        return requestTalkProfile();
                    }

                    @Override
                    protected void onPostExecute(NZResult<NZKakaoTalkProfile> result) {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                };

        AsyncTaskManager.execute(task);
    }

    /**
     * Fetches a page of recommended invitable friends, which come back as ExtendedFriendInfo
     * objects, and caches them by UUID in extendedFriendInfoMap for
     * requestSendRecommendedInviteMessage. Paging is validated exactly as in
     * requestInvitableFriends, and the same InvitableFriendContext type describes the page.
     */
    public static NZResult<NZKakaoFriendsResponse> requestRecommendedInvitableFriends(final int offset, final int limit) {
        NZLog.d(TAG, "requestRecommendedInvitableFriends: " + offset + " : " + limit);
        try {
            // param validation
            if (offset < 0) {
                return NZResult.getResult(4000, "offset is negative: " + offset);
            }
            if (limit <= 0) {
                return NZResult.getResult(4000, "limit is negative/zero: " + limit);
            }

            final InvitableFriendContext invitableFriendContext = InvitableFriendContext.createContext(offset, limit);

            final MutexLock<NZResult<ExtendedFriendsResponse>> requestFriendsLock = MutexLock.<NZResult<ExtendedFriendsResponse>>createLock();

            UiThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This request takes a plain ResponseCallback, so only onFailure and onSuccess
                    // can fill the lock.
                    GameAPI.requestRecommendedInvitableFriends(new ResponseCallback<ExtendedFriendsResponse>() {
                        @Override
                        public void onFailure(ErrorResult errorResult) {
                            NZResult<ExtendedFriendsResponse> requestResult =
                                    NZResult.<ExtendedFriendsResponse>getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());

                            requestFriendsLock.setContent(requestResult);
                            requestFriendsLock.unlock();
                        }

                        @Override
                        public void onSuccess(ExtendedFriendsResponse result) {
                            NZResult<ExtendedFriendsResponse> requestResult =
                                    NZResult.<ExtendedFriendsResponse>getSuccessResult(result);

                            requestFriendsLock.setContent(requestResult);
                            requestFriendsLock.unlock();
                        }
                    }, invitableFriendContext);
                }
            });

            // 카카오 API 결과를 callback 으로 받아야 하는데 wrapper proxy 구조상 동기적 함수 호출을 해야 한다.
            // 따라서, 여기서 lock!

            // lock
            requestFriendsLock.lock();

            final NZResult<ExtendedFriendsResponse> requestResult = requestFriendsLock.getContent();

            if (!requestResult.isSuccess()) {
                // error
                return NZResult.getResult(requestResult);
            }

            final ExtendedFriendsResponse friendResponse = requestResult.getContent();

            final List<NZKakaoFriendInfo> kakaoFriendInfoList = new ArrayList<NZKakaoFriendInfo>();

            synchronized (friendInfoMap) {
                if (friendResponse.getFriendInfoList() != null) {
                    // Each ExtendedFriendInfo is stored under its UUID, replacing any earlier
                    // entry for the same friend, and its NZKakaoFriendInfo goes into the returned
                    // page.
                    for (final ExtendedFriendInfo extendedFriendInfo : friendResponse.getExtendedFriendInfoList()) {

                        // UUID
                        extendedFriendInfoMap.put(extendedFriendInfo.getUUID(), extendedFriendInfo);

                        // 조합해서 사용할 정보만 따로 저장한다.
                        kakaoFriendInfoList.add(new NZKakaoFriendInfo(extendedFriendInfo));
                    }
                }
            }

            // The caller receives NZKakaoFriendInfo objects, the same type the other friend lists
            // return, built here from the extended SDK info.
            NZKakaoFriendsResponse kakaoFriendResponse = new NZKakaoFriendsResponse(friendResponse.getTotalCount(),
                    kakaoFriendInfoList);

            return NZResult.getSuccessResult(kakaoFriendResponse);

        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);

            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Callback form of requestRecommendedInvitableFriends; the extended cache is filled in the
     * background before the callback runs.
     */
    public static void requestRecommendedInvitableFriends(final int offset, final int limit,
                                                          final NZResultCallback<NZKakaoFriendsResponse> callback) {
        // execute
        final AsyncTask<Object, Integer, NZResult<NZKakaoFriendsResponse>> task =
                new AsyncTask<Object, Integer, NZResult<NZKakaoFriendsResponse>>() {
                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    protected NZResult<NZKakaoFriendsResponse> doInBackground(Object... params) {
                        return requestRecommendedInvitableFriends(offset, limit);
                    }

                    @Override
                    protected void onPostExecute(NZResult<NZKakaoFriendsResponse> result) {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                };

        AsyncTaskManager.execute(task);
    }

    /**
     * Sends a recommended-invite message to a friend found in extendedFriendInfoMap. The checks
     * run in a different order from the other send methods: the cache lookup comes first,
     * returning 9999 on a miss, and then templateId is tested with TextUtils.isEmpty, so both null
     * and "" give 4000.
     */
    public static NZResult<Boolean> requestSendRecommendedInviteMessage(final NZKakaoFriendInfo kakaoFriendInfo, final String templateId,
                                                                        final Map<String, String> args) {
        NZLog.d(TAG, "requestSendRecommendedInviteMessage: " + kakaoFriendInfo + " : " + templateId + " : " + args);
        try {
            final ExtendedFriendInfo extendedFriendInfo = extendedFriendInfoMap.get(kakaoFriendInfo.getUUID());

            if (extendedFriendInfo == null) {
                return NZResult.getResult(9999, "extendedFriendInfo is not exist");
            }
            // TextUtils.isEmpty is stricter than the null-only checks used by the other send
            // methods.
            if (TextUtils.isEmpty(templateId)) {
                return NZResult.getResult(4000, "templateId is null: " + templateId);
            }

            final MutexLock<NZResult<Boolean>> requestLock = MutexLock.<NZResult<Boolean>>createLock();

            UiThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The SDK receives the cached ExtendedFriendInfo, and its talk outcomes map to
                    // results exactly as in the other send methods.
                    GameAPI.requestSendRecommendedInviteMessage(new TalkResponseCallback<Boolean>() {
                        @Override
                        public void onNotKakaoTalkUser() {
                            NZResult<Boolean> requestResult =
                                    NZResult.<Boolean>getResult(4010,
                                            "onNotKakaoTalkUser");

                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }

                        @Override
                        public void onSessionClosed(ErrorResult errorResult) {
                            NZResult<Boolean> requestResult =
                                    NZResult.<Boolean>getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());

                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }

                        @Override
                        public void onNotSignedUp() {
                            NZResult<Boolean> requestResult =
                                    NZResult.<Boolean>getResult(3002, "onNotSignedUp");

                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }

                        @Override
                        public void onFailure(ErrorResult errorResult) {
                            NZResult<Boolean> requestResult =
                                    NZResult.<Boolean>getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());

                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }

                        @Override
                        public void onSuccess(Boolean result) {
                            NZResult<Boolean> requestResult =
                                    NZResult.<Boolean>getSuccessResult(result);

                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }
                    }, extendedFriendInfo, templateId, args);
                }
            });

            // 카카오 API 결과를 callback 으로 받아야 하는데 wrapper proxy 구조상 동기적 함수 호출을 해야 한다.
            // 따라서, 여기서 lock!

            // lock
            requestLock.lock();

            return requestLock.getContent();

        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);

            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Callback form of requestSendRecommendedInviteMessage; any error, including one raised by the
     * lookup, returns through the callback.
     */
    public static void requestSendRecommendedInviteMessage(final NZKakaoFriendInfo kakaoFriendInfo, final String templateId,
                                                           final Map<String, String> args,
                                                           final NZResultCallback<Boolean> callback
    ) {
        // execute
        final AsyncTask<Object, Integer, NZResult<Boolean>> task =
                new AsyncTask<Object, Integer, NZResult<Boolean>>() {
                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    protected NZResult<Boolean> doInBackground(Object... params) {
                        return requestSendRecommendedInviteMessage(kakaoFriendInfo, templateId, args);
                    }

                    @Override
                    protected void onPostExecute(NZResult<Boolean> result) {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                };

        AsyncTaskManager.execute(task);
    }

    /**
     * Lists the invitation states for an event id and attaches the game player id of each invited
     * user found through PlayerService. eventId is passed to the SDK as given, with no range
     * check.
     */
    public static NZResult<List<NZKakaoInvitationState>> requestInvitationStates(final int eventId) {
        NZLog.d(TAG, "requestInvitationStates: " + eventId);
        try {
            final MutexLock<NZResult<InvitationStatesResponse>> requestLock = MutexLock.<NZResult<InvitationStatesResponse>>createLock();

            UiThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The event id is the only request argument, passed after the callback.
                    GameAPI.requestInvitationStates(new ResponseCallback<InvitationStatesResponse>() {
                        @Override
                        public void onFailure(ErrorResult errorResult) {
                            NZResult<InvitationStatesResponse> requestResult =
                                    NZResult.<InvitationStatesResponse>getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());

                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }

                        @Override
                        public void onSuccess(InvitationStatesResponse result) {
                            NZResult<InvitationStatesResponse> requestResult =
                                    NZResult.<InvitationStatesResponse>getSuccessResult(result);

                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }
                    }, eventId);
                }
            });

            // 카카오 API 결과를 callback 으로 받아야 하는데 wrapper proxy 구조상 동기적 함수 호출을 해야 한다.
            // 따라서, 여기서 lock!

            // lock
            requestLock.lock();

            final NZResult<InvitationStatesResponse> requestResult = requestLock.getContent();

            if (!requestResult.isSuccess()) {
                // error
                return NZResult.getResult(requestResult);
            }

            final InvitationStatesResponse response = requestResult.getContent();
            final List<InvitationState> stateList = response.getInvitationStates();
            // Stays empty unless the SDK returns states whose users map to players.
            final List<NZKakaoInvitationState> kakaoStateList = new ArrayList<>();


            // A null or empty state list gives a successful empty list without calling
            // PlayerService.
            if (stateList != null && !stateList.isEmpty()) {
                // All user ids go to PlayerService in one call; for example, three states for
                // users 11, 12 and 13 send ["11", "12", "13"].
                List<String> idpIds = new ArrayList<String>();
                for (final InvitationState state : stateList) {
                    idpIds.add(Long.toString(state.getUserId()));
                }

                // A PlayerService failure fails the whole call, even though the SDK request itself
                // succeeded.
                final NZResult<Map<String, Player>> playerResult = PlayerService.getListWithIdpId(NZIdpAccount.IDP_CODE_KAKAO2, idpIds, null);
                if (!playerResult.isSuccess()) {
                    return NZResult.getResult(playerResult);
                }

                final Map<String, Player> playerMap = playerResult.getContent();

                // Iterating stateList keeps the SDK order. A state whose user has no player is
                // left out: if only 11 and 13 come back, two entries remain.
                for (final InvitationState state : stateList) {
                    final Player player = playerMap.get(Long.toString(state.getUserId()));

                    if (player != null) {
                        final NZKakaoInvitationState kakaoState = new NZKakaoInvitationState(state, player.getPlayerId());
                        kakaoStateList.add(kakaoState);
                    }
                }
            }

            return NZResult.getSuccessResult(kakaoStateList);

        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);

            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Callback form of requestInvitationStates; both the SDK request and the player lookup run in
     * doInBackground.
     */
    public static void requestInvitationStates(final int eventId,
                                               final NZResultCallback<List<NZKakaoInvitationState>> callback) {
        // execute
        final AsyncTask<Object, Integer, NZResult<List<NZKakaoInvitationState>>> task =
                new AsyncTask<Object, Integer, NZResult<List<NZKakaoInvitationState>>>() {
                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    protected NZResult<List<NZKakaoInvitationState>> doInBackground(Object... params) {
                        return requestInvitationStates(eventId);
                    }

                    @Override
                    protected void onPostExecute(NZResult<List<NZKakaoInvitationState>> result) {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                };

        AsyncTaskManager.execute(task);
    }

    /**
     * Finds the user who invited the current user to the given event and pairs that sender with
     * their game player id. It uses the same lock pattern with a plain ResponseCallback.
     */
    public static NZResult<NZKakaoInvitationSender> requestInvitationSender(final int eventId) {
        NZLog.d(TAG, "requestInvitationSender: " + eventId);
        try {
            final MutexLock<NZResult<InvitationSenderResponse>> requestLock = MutexLock.<NZResult<InvitationSenderResponse>>createLock();

            UiThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameAPI.requestInvitationSender(new ResponseCallback<InvitationSenderResponse>() {
                        @Override
                        public void onFailure(ErrorResult errorResult) {
                            NZResult<InvitationSenderResponse> requestResult =
                                    NZResult.<InvitationSenderResponse>getResult(errorResult.getErrorCode(), errorResult.getErrorMessage());

                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }

                        @Override
                        public void onSuccess(InvitationSenderResponse result) {
                            NZResult<InvitationSenderResponse> requestResult =
                                    NZResult.<InvitationSenderResponse>getSuccessResult(result);

                            requestLock.setContent(requestResult);
                            requestLock.unlock();
                        }
                    }, eventId);
                }
            });

            // 카카오 API 결과를 callback 으로 받아야 하는데 wrapper proxy 구조상 동기적 함수 호출을 해야 한다.
            // 따라서, 여기서 lock!

            // lock
            requestLock.lock();

            final NZResult<InvitationSenderResponse> requestResult = requestLock.getContent();

            if (!requestResult.isSuccess()) {
                // error
                return NZResult.getResult(requestResult);
            }

            final InvitationSenderResponse response = requestResult.getContent();
            final InvitationSender sender = response.getInvitationSender();

            // Having no sender counts as success with null content, not as an error, so callers
            // must check the content before using it.
            if (sender == null) {
                return NZResult.<NZKakaoInvitationSender>getSuccessResult(null);
            }

            // The sender's numeric id becomes the decimal string used both for the request and as
            // the key to read back the player.
            final String userId = Long.toString(sender.getUserId());
            // Arrays.asList gives a fixed-size, one-element list, which is all this single lookup
            // needs.
            List<String> idpIds = Arrays.asList(userId);

            final NZResult<Map<String, Player>> playerResult = PlayerService.getListWithIdpId(NZIdpAccount.IDP_CODE_KAKAO2, idpIds, null);
            if (!playerResult.isSuccess()) {
                return NZResult.getResult(playerResult);
            }

            final Map<String, Player> playerMap = playerResult.getContent();

            final Player player = playerMap.get(userId);
            // A sender who is found but has no game player is reported as code 4002 instead of
            // being returned without a player id.
            if (player == null) {
                return NZResult.getResult(4002, "invitation sender's player id is not exist");
            }

            final NZKakaoInvitationSender invitationSender = new NZKakaoInvitationSender(sender, player.getPlayerId());

            return NZResult.getSuccessResult(invitationSender);

        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);

            return NZResult.getResult(4001, e.toString());
        }
    }

    /**
     * Callback form of requestInvitationSender; a success with null content reaches the callback
     * unchanged.
     */
    public static void requestInvitationSender(final int eventId,
                                               final NZResultCallback<NZKakaoInvitationSender> callback) {
        // execute
        final AsyncTask<Object, Integer, NZResult<NZKakaoInvitationSender>> task =
                new AsyncTask<Object, Integer, NZResult<NZKakaoInvitationSender>>() {
                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    protected NZResult<NZKakaoInvitationSender> doInBackground(Object... params) {
                        return requestInvitationSender(eventId);
                    }

                    @Override
                    protected void onPostExecute(NZResult<NZKakaoInvitationSender> result) {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                };

        AsyncTaskManager.execute(task);
    }

    /**
     * Registers one handler per synchronous method under a string key. Each handler reads its
     * parameters from the request, calls the synchronous method directly, and on success wraps the
     * content in a LinkedHashMap with fixed key names.
     */
    private static void initInterfaceBroker() {
        // KakaoGameAPI
        {
            // The profile is returned under the key userProfile.
            InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoGameAPI.requestMe", new InterfaceBrokerHandler.InterfaceBroker() {
                @Override
                public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                    final NZResult<NZKakaoUserProfile> requestMeResult = NZKakaoGameAPI.requestMe();
                    if (!requestMeResult.isSuccess()) {
                        return NZResult.getResult(requestMeResult);
                    }

                    final NZKakaoUserProfile userProfile = requestMeResult.getContent();

                    final Map<String, Object> content = new LinkedHashMap<String, Object>();
                    content.put("userProfile", userProfile);

                    return NZResult.getSuccessResult(content);
                }
            });

            InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoGameAPI.requestInvitableFriends", new InterfaceBrokerHandler.InterfaceBroker() {
                @Override
                public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                    // Numeric parameters are read as Number and narrowed with intValue, so 10, 10L
                    // and 10.0 all give 10, and a fractional 10.7 is truncated to 10.
                    final int offset = ((Number) request.getParameter("offset")).intValue();
                    final int limit = ((Number) request.getParameter("limit")).intValue();

                    NZResult<NZKakaoFriendsResponse> result = NZKakaoGameAPI.requestInvitableFriends(offset, limit);
                    if (result.isSuccess()) {
                        NZKakaoFriendsResponse friendsResponse = result.getContent();
                        Map<String, Object> content = new LinkedHashMap<String, Object>();
                        // On success the page is returned as totalCount plus friendInfoList.
                        content.put("totalCount", friendsResponse.getTotalCount());
                        content.put("friendInfoList", friendsResponse.getFriendInfoList());
                        return NZResult.<Map<String, Object>>getSuccessResult(content);
                    }
                    // On failure this broker returns the typed result object itself, while most of
                    // the later brokers rebuild it through NZResult.getResult.
                    return result;
                }
            });

            InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoGameAPI.requestRegisteredFriends", new InterfaceBrokerHandler.InterfaceBroker() {
                @Override
                public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                    final int offset = ((Number) request.getParameter("offset")).intValue();
                    final int limit = ((Number) request.getParameter("limit")).intValue();

                    // The player-id join in requestRegisteredFriends runs inside this broker call,
                    // so the map returned here holds only friends who have players.
                    NZResult<NZKakaoFriendsResponse> result = NZKakaoGameAPI.requestRegisteredFriends(offset, limit);

                    if (result.isSuccess()) {
                        NZKakaoFriendsResponse friendsResponse = result.getContent();
                        Map<String, Object> content = new LinkedHashMap<String, Object>();
                        content.put("totalCount", friendsResponse.getTotalCount());
                        content.put("friendInfoList", friendsResponse.getFriendInfoList());
                        return NZResult.<Map<String, Object>>getSuccessResult(content);
                    }
                    return result;
                }
            });

            InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoGameAPI.requestSendInviteMessage", new InterfaceBrokerHandler.InterfaceBroker() {
                @Override
                public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                    // The friend arrives as a map and is rebuilt as an NZKakaoFriendInfo.
                    // requestSendInviteMessage uses only its UUID, so the friend must already be
                    // cached by an earlier friend list call in this process.
                    final NZKakaoFriendInfo kakaoFriendInfo = new NZKakaoFriendInfo((Map<String, Object>) request.getParameter("kakaoFriendInfo"));
                    final String templateId = (String) request.getParameter("templateId");
                    final Map<String, String> args = (Map<String, String>) request.getParameter("args");

                    NZResult<Boolean> result = NZKakaoGameAPI.requestSendInviteMessage(kakaoFriendInfo, templateId, args);

                    if (result.isSuccess()) {
                        Map<String, Object> content = new LinkedHashMap<String, Object>();
                        // The SDK's Boolean is placed under the key result.
                        content.put("result", result.getContent());
                        return NZResult.<Map<String, Object>>getSuccessResult(content);
                    }
                    return result;
                }
            });

            InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoGameAPI.requestSendGameMessage", new InterfaceBrokerHandler.InterfaceBroker() {
                @Override
                public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                    // Same rebuild as the invite broker; a friend from the recommended list is not
                    // in friendInfoMap and gets 9999 here.
                    final NZKakaoFriendInfo kakaoFriendInfo = new NZKakaoFriendInfo((Map<String, Object>) request.getParameter("kakaoFriendInfo"));
                    final String templateId = (String) request.getParameter("templateId");
                    final Map<String, String> args = (Map<String, String>) request.getParameter("args");

                    NZResult<Boolean> result = NZKakaoGameAPI.requestSendGameMessage(kakaoFriendInfo, templateId, args);

                    if (result.isSuccess()) {
                        Map<String, Object> content = new LinkedHashMap<String, Object>();
                        content.put("result", result.getContent());
                        return NZResult.<Map<String, Object>>getSuccessResult(content);
                    }
                    return result;
                }
            });

            InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoGameAPI.requestMultiChatList", new InterfaceBrokerHandler.InterfaceBroker() {
                @Override
                public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                    final int offset = ((Number) request.getParameter("offset")).intValue();
                    final int limit = ((Number) request.getParameter("limit")).intValue();

                    // Chat paging reuses the offset and limit parsing of the friend brokers.
                    NZResult<NZKakaoChatListResponse> result = NZKakaoGameAPI.requestMultiChatList(offset, limit);

                    if (!result.isSuccess()) {
                        return NZResult.getResult(result);
                    }

                    final NZKakaoChatListResponse response = result.getContent();

                    final Map<String, Object> content = new LinkedHashMap<String, Object>();
                    content.put("totalCount", response.getTotalCount());
                    // Chats are returned as totalCount plus chatInfoList.
                    content.put("chatInfoList", response.getChatInfoList());

                    return NZResult.<Map<String, Object>>getSuccessResult(content);
                }
            });

            InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoGameAPI.requestSendMultiChatMessage", new InterfaceBrokerHandler.InterfaceBroker() {
                @Override
                public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                    // The chat arrives as a map and is rebuilt as an NZKakaoChatInfo, whose chat
                    // id must match one cached by an earlier chat list call.
                    final NZKakaoChatInfo kakaoChatInfo = new NZKakaoChatInfo((Map<String, Object>) request.getParameter("kakaoChatInfo"));
                    final String templateId = (String) request.getParameter("templateId");
                    final Map<String, String> args = (Map<String, String>) request.getParameter("args");

                    final NZResult<Boolean> result = NZKakaoGameAPI.requestSendMultiChatMessage(kakaoChatInfo, templateId, args);

                    if (!result.isSuccess()) {
                        return NZResult.getResult(result);
                    }

                    final Map<String, Object> content = new LinkedHashMap<String, Object>();
                    content.put("result", result.getContent());

                    return NZResult.<Map<String, Object>>getSuccessResult(content);
                }
            });

            InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoGameAPI.showMessageBlockDialog", new InterfaceBrokerHandler.InterfaceBroker() {
                @Override
                public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                    // The activity comes from InterfaceBrokerHandler rather than from the request
                    // parameters; if it is null, showMessageBlockDialog returns 4000.
                    final NZResult<Boolean> result = NZKakaoGameAPI.showMessageBlockDialog(activity);

                    if (!result.isSuccess()) {
                        return NZResult.getResult(result);
                    }

                    final Map<String, Object> content = new LinkedHashMap<String, Object>();
                    // The blocked flag read from the profile is returned under the key result.
                    content.put("result", result.getContent());

                    return NZResult.<Map<String, Object>>getSuccessResult(content);
                }
            });

            InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoGameAPI.requestTalkProfile", new InterfaceBrokerHandler.InterfaceBroker() {
                @Override
                public NZResult<?> request(final Activity activity, final InterfaceBrokerHandler.InterfaceRequest request) {
                    final NZResult<NZKakaoTalkProfile> result = NZKakaoGameAPI.requestTalkProfile();

                    if (!result.isSuccess()) {
                        return NZResult.getResult(result);
                    }

                    final Map<String, Object> content = new LinkedHashMap<String, Object>();
                    // The whole NZKakaoTalkProfile goes under the key result, not split into
                    // separate fields.
                    content.put("result", result.getContent());

                    return NZResult.<Map<String, Object>>getSuccessResult(content);
                }
            });

            InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoGameAPI.requestInvitationStates", new InterfaceBrokerHandler.InterfaceBroker() {
                @Override
                public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                    // eventId is narrowed from a Number in the same way as offset and limit.
                    final int eventId = ((Number) request.getParameter("eventId")).intValue();

                    final NZResult<List<NZKakaoInvitationState>> result = NZKakaoGameAPI.requestInvitationStates(eventId);

                    if (!result.isSuccess()) {
                        return NZResult.getResult(result);
                    }

                    final Map<String, Object> content = new LinkedHashMap<String, Object>();
                    // The list of states, possibly empty, goes under invitationStates.
                    content.put("invitationStates", result.getContent());

                    return NZResult.<Map<String, Object>>getSuccessResult(content);
                }
            });

            InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoGameAPI.requestInvitationSender", new InterfaceBrokerHandler.InterfaceBroker() {
                @Override
                public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                    final int eventId = ((Number) request.getParameter("eventId")).intValue();

                    final NZResult<NZKakaoInvitationSender> result = NZKakaoGameAPI.requestInvitationSender(eventId);

                    if (!result.isSuccess()) {
                        return NZResult.getResult(result);
                    }

                    final Map<String, Object> content = new LinkedHashMap<String, Object>();
                    // The content can be null here, since a missing sender is still a success in
                    // requestInvitationSender.
                    content.put("invitationSender", result.getContent());

                    return NZResult.<Map<String, Object>>getSuccessResult(content);
                }
            });


            InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoGameAPI.requestRecommendedInvitableFriends", new InterfaceBrokerHandler.InterfaceBroker() {
                @Override
                public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                    final int offset = ((Number) request.getParameter("offset")).intValue();
                    final int limit = ((Number) request.getParameter("limit")).intValue();

                    NZResult<NZKakaoFriendsResponse> result = NZKakaoGameAPI.requestRecommendedInvitableFriends(offset, limit);
                    if (!result.isSuccess()) {
                        return NZResult.getResult(result);
                    }

                    final NZKakaoFriendsResponse friendsResponse = result.getContent();

                    final Map<String, Object> content = new LinkedHashMap<String, Object>();
                    content.put("totalCount", friendsResponse.getTotalCount());
                    // Unlike the other friend brokers, the list key here is
                    // recommendedInvitableFriends rather than friendInfoList.
                    content.put("recommendedInvitableFriends", friendsResponse.getFriendInfoList());

                    return NZResult.<Map<String, Object>>getSuccessResult(content);
                }
            });

            InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoGameAPI.requestSendRecommendedInviteMessage",
                    new InterfaceBrokerHandler.InterfaceBroker() {
                        @Override
                        public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                            // The rebuilt friend's UUID must already be in extendedFriendInfoMap,
                            // filled by requestRecommendedInvitableFriends.
                            final NZKakaoFriendInfo kakaoFriendInfo = new NZKakaoFriendInfo((Map<String, Object>) request.getParameter("kakaoFriendInfo"));
                            final String templateId = (String) request.getParameter("templateId");
                            final Map<String, String> args = (Map<String, String>) request.getParameter("args");

                            final NZResult<Boolean> result = NZKakaoGameAPI.requestSendRecommendedInviteMessage(kakaoFriendInfo, templateId, args);
                            if (!result.isSuccess()) {
                                return NZResult.getResult(result);
                            }

                            final Map<String, Object> content = new LinkedHashMap<String, Object>();
                            content.put("result", result.getContent());

                            return NZResult.<Map<String, Object>>getSuccessResult(content);
                        }
                    }
            );
        }
    }
}
