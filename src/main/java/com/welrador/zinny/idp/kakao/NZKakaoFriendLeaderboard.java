package com.welrador.zinny.idp.kakao;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZResultCallback;
import com.welrador.zinny.NZSocialLeaderboard;
import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.log.APILogManager;
import com.welrador.zinny.util.Stopwatch;
import com.welrador.zinny.util.json.JSONAware;
import com.welrador.zinny.util.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 카카오 친구 리더보드 관련 기능을 수행합니다.
 */
public class NZKakaoFriendLeaderboard {

	private static final String TAG = "NZKakaoFriendLeaderboard";

	/**
	 * The context is not read; the call only registers the broker endpoints built in
	 * initInterfaceBroker.
	 */
	static void initialize(Context context) {
		initInterfaceBroker();
	}

	/**
	 * 카카오 친구들의 랭킹을 불러옵니다.
	 * 
	 * @param leaderboardId	MAI의 리더보드 ID
	 * @param callback		수행 결과를 콜백으로 받을 경우 지정합니다. (비동기)
	 */
	public static void loadFriendRankings(final String leaderboardId, final NZResultCallback<NZKakaoFriendRankingResponse> callback) {

		// doInBackground runs the synchronous loader, and onPostExecute passes its result to the
		// callback.
		@SuppressWarnings("unchecked")
		AsyncTask<Object, Integer, NZResult<NZKakaoFriendRankingResponse>> task = new AsyncTask<Object, Integer, NZResult<NZKakaoFriendRankingResponse>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<NZKakaoFriendRankingResponse> doInBackground(Object... params) {
				return NZKakaoFriendLeaderboard.loadFriendRankings(leaderboardId);
			}

			@Override
			protected void onPostExecute(NZResult<NZKakaoFriendRankingResponse> result) {
				// With a null callback the request is still sent and logged, but the result is
				// dropped.
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};

		AsyncTaskManager.execute(task);
	}

	/**
	 * 카카오 친구들의 랭킹을 불러옵니다.
	 * 
	 * @param leaderboardId MAI의 리더보드 ID
	 * 
	 * @return NZResult&lt;NZKakaoFriendRankingResponse&gt; 객체를 반환합니다.
	 */
	public static NZResult<NZKakaoFriendRankingResponse> loadFriendRankings(final String leaderboardId) {
		NZLog.d(TAG, "loadFriendRankings: " + leaderboardId);

		NZResult<NZKakaoFriendRankingResponse> result = null;

		Stopwatch stopwatch = Stopwatch.start("NZKakaoFriendLeaderboard.loadFriendRankings");
		try {
			// The arguments 0 and 2000 are fixed, so every call sends the same friends request
			// whatever the leaderboard.
			NZResult<NZKakaoFriendsResponse> requestFriendsResult = NZKakaoGameAPI.requestRegisteredFriends(0, 2000);
			NZLog.d(TAG, "requestFriendsResult: " + requestFriendsResult);

			// On failure, the friends result is converted and returned. The finally block still
			// runs, so the failure is logged with its duration.
			if (!requestFriendsResult.isSuccess()) {
				result = NZResult.getResult(requestFriendsResult);
				return result;
			}

			NZKakaoFriendsResponse kakaoFriendsResponse = requestFriendsResult.getContent();

			// NZKakaoFriendsResponse returns its own list field, so the add below changes that
			// list rather than a copy.
			List<NZKakaoFriendInfo> kakaoFriendInfoList = kakaoFriendsResponse.getFriendInfoList();

			// 나의 정보 추가
			NZKakaoFriendInfo meInfo = new NZKakaoFriendInfo(NZKakaoUserProfile.getUserProfile());
			// The local user is appended last so their own score is ranked among the friends.
			kakaoFriendInfoList.add(meInfo);

			// 리더보드 요청에 사용되는 playerId와 해당되는 NZKakaoFriendInfo 매핑
			Map<String, NZKakaoFriendInfo> kakaoFriendMap = new LinkedHashMap<String, NZKakaoFriendInfo>();
			// A null or empty playerId is skipped because TextUtils.isEmpty covers both. A
			// repeated playerId keeps its first position in the LinkedHashMap but takes the later
			// value. For example, friends "a", "", "b" plus the local user "c" give the keys [a,
			// b, c].
			for (NZKakaoFriendInfo friendInfo : kakaoFriendInfoList) {
				String playerId = friendInfo.getPlayerId();
				NZLog.d(TAG, "NZKakaoFriendInfo: " + friendInfo + " : " + playerId);

				if (!TextUtils.isEmpty(playerId)) {
					kakaoFriendMap.put(playerId, friendInfo);
				}
			}

			List<String> playerIds = new ArrayList<String>(kakaoFriendMap.keySet());
			// Only players in this ID list are ranked, so friends without a playerId never appear
			// in the response.
			NZResult<NZSocialLeaderboard.NZSocialRankingResponse> loadRankingsResult = NZSocialLeaderboard.loadSocialRankings(leaderboardId, playerIds);

			if (!loadRankingsResult.isSuccess()) {
				result = NZResult.getResult(loadRankingsResult);
				return result;
			}

			// 카카오 리더보드 정보 세팅
			NZKakaoFriendRankingResponse response = new NZKakaoFriendRankingResponse(kakaoFriendMap, loadRankingsResult.getContent());

			result = NZResult.getSuccessResult(response);

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			// Any exception thrown after the stopwatch starts, including a null content or
			// profile, becomes code 4001 carrying the exception text.
			result = NZResult.getResult(4001, e.toString());
		} finally {
			// This runs on the early failure returns as well, so each call writes exactly one API
			// log entry with the final result.
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}

		return result;
	}
	
	/**
	 * 카카오 친구들의 이전 시즌 랭킹을 불러옵니다.
	 * 
	 * @param leaderboardId MAI의 이전 시즌 리더보드 ID
	 * @param callback		수행 결과를 콜백으로 받을 경우 지정합니다. (비동기)
	 */
	public static void loadFriendLastSeasonRankings(final String leaderboardId, final NZResultCallback<NZKakaoFriendRankingResponse> callback) {

		@SuppressWarnings("unchecked")
		AsyncTask<Object, Integer, NZResult<NZKakaoFriendRankingResponse>> task = new AsyncTask<Object, Integer, NZResult<NZKakaoFriendRankingResponse>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<NZKakaoFriendRankingResponse> doInBackground(Object... params) {
				return NZKakaoFriendLeaderboard.loadFriendLastSeasonRankings(leaderboardId);
			}

			@Override
			protected void onPostExecute(NZResult<NZKakaoFriendRankingResponse> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};

		AsyncTaskManager.execute(task);
	}
	
	/**
	 * 카카오 친구들의 이전 시즌 랭킹을 불러옵니다.
	 * 
	 * @param leaderboardId MAI의 이전 시즌 리더보드 ID
	 * 
	 * @return NZResult&lt;NZKakaoFriendRankingResponse&gt; 객체를 반환합니다.
	 */
	public static NZResult<NZKakaoFriendRankingResponse> loadFriendLastSeasonRankings(final String leaderboardId) {
		// The body matches loadFriendRankings step for step. The only difference is the call to
		// loadSocialLastSeasonRankings below, so any change to the friend mapping must be made in
		// both methods.
		NZLog.d(TAG, "loadFriendLastSeasonRankings: " + leaderboardId);

		NZResult<NZKakaoFriendRankingResponse> result = null;

		Stopwatch stopwatch = Stopwatch.start("NZKakaoFriendLeaderboard.loadFriendLastSeasonRankings");
		try {
			NZResult<NZKakaoFriendsResponse> requestFriendsResult = NZKakaoGameAPI.requestRegisteredFriends(0, 2000);
			NZLog.d(TAG, "requestFriendsResult: " + requestFriendsResult);

			if (!requestFriendsResult.isSuccess()) {
				result = NZResult.getResult(requestFriendsResult);
				return result;
			}

			NZKakaoFriendsResponse kakaoFriendsResponse = requestFriendsResult.getContent();

			List<NZKakaoFriendInfo> kakaoFriendInfoList = kakaoFriendsResponse.getFriendInfoList();

			// 나의 정보 추가
			NZKakaoFriendInfo meInfo = new NZKakaoFriendInfo(NZKakaoUserProfile.getUserProfile());
			kakaoFriendInfoList.add(meInfo);

			// 리더보드 요청에 사용되는 playerId와 해당되는 NZKakaoFriendInfo 매핑
			Map<String, NZKakaoFriendInfo> kakaoFriendMap = new LinkedHashMap<String, NZKakaoFriendInfo>();
			for (NZKakaoFriendInfo friendInfo : kakaoFriendInfoList) {
				String playerId = friendInfo.getPlayerId();
				NZLog.d(TAG, "NZKakaoFriendInfo: " + friendInfo + " : " + playerId);

				if (!TextUtils.isEmpty(playerId)) {
					kakaoFriendMap.put(playerId, friendInfo);
				}
			}

			List<String> playerIds = new ArrayList<String>(kakaoFriendMap.keySet());
			// The same player ID list is sent, but the previous season's rankings are requested.
			NZResult<NZSocialLeaderboard.NZSocialRankingResponse> loadRankingsResult = NZSocialLeaderboard.loadSocialLastSeasonRankings(leaderboardId, playerIds);

			if (!loadRankingsResult.isSuccess()) {
				result = NZResult.getResult(loadRankingsResult);
				return result;
			}

			// 카카오 리더보드 정보 세팅
			NZKakaoFriendRankingResponse response = new NZKakaoFriendRankingResponse(kakaoFriendMap, loadRankingsResult.getContent());

			result = NZResult.getSuccessResult(response);

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			result = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}

		return result;
	}
	
	/**
	 * 카카오 친구들의 랭킹을 나타냅니다.
	 */
	public static class NZKakaoFriendRankingInfo implements JSONAware {

		private final NZKakaoFriendInfo kakaoFriendInfo;
		/**
		 * Score, rank and playerId are read from this entry on each call rather than copied when
		 * the object is built.
		 */
		private final NZSocialLeaderboard.NZSocialRankingInfo socialRankingInfo;

		private NZKakaoFriendRankingInfo(NZKakaoFriendInfo kakaoFriendInfo, NZSocialLeaderboard.NZSocialRankingInfo socialRankingInfo) {
			this.kakaoFriendInfo = kakaoFriendInfo;
			this.socialRankingInfo = socialRankingInfo;
		}

		/**
		 * 카카오 친구의 정보를 가져옵니다.
		 */
		public NZKakaoFriendInfo getFriendInfo() {
			return kakaoFriendInfo;
		}

		/**
		 * 카카오 친구의 점수를 가져옵니다.
		 * 
		 * @return 해당 카카오 친구의 점수를 반환합니다.
		 */
		public long getScore() {
			return socialRankingInfo.getScore();
		}
		
		/**
		 * 카카오 친구의 랭킹을 가져옵니다.
		 * 
		 * @return 해당 카카오 친구의 랭킹을 반환합니다.
		 */
		public int getRanking() {
			return socialRankingInfo.getRanking();
		}

		/**
		 * 내 카카오 정보인지 여부를 가져옵니다.
		 * 
		 * @return 내 카카오 정보인지 여부를 반환합니다.
		 */
		public boolean isLocalPlayer() {
			String localPlayerId = CoreManager.getInstance().getPlayerId();
			String friendPlayerId = socialRankingInfo.getPlayerId();
			// Both IDs are compared ignoring case. A null local ID gives false, because
			// equalsIgnoreCase returns false for a null argument.
			return friendPlayerId.equalsIgnoreCase(localPlayerId);
		}

		@Override
		public String toJSONString() {
			// isLocalPlayer is evaluated when the object is serialized, so the flag reflects the
			// core player ID at that moment.
			JSONObject object = new JSONObject();

			object.put("friendInfo", kakaoFriendInfo);
			object.put("score", getScore());
			object.put("rank", getRanking());
			object.put("isLocalPlayer", isLocalPlayer());

			return object.toJSONString();
		}
	}

	/**
	 * 카카오 친구들의 랭킹 요청에 대한 응답을 처리하는 클래스입니다.
	 */
	public static class NZKakaoFriendRankingResponse {

		private final NZSocialLeaderboard.NZSocialRankingResponse response;
		/**
		 * The list is filled once in the constructor and never rebuilt.
		 */
		private final List<NZKakaoFriendRankingInfo> friendRankingInfos = new ArrayList<NZKakaoFriendRankingInfo>();

		private NZKakaoFriendRankingResponse(Map<String, NZKakaoFriendInfo> kakaoFriendMap, NZSocialLeaderboard.NZSocialRankingResponse response) {
			this.response = response;

			// Entries are kept in the order the social response gives them, and only those whose
			// playerId is in the friend map are kept. For example, rankings for a, x and c with
			// map keys a, b and c yield [a, c]: x is dropped, and b has no entry.
			List<NZSocialLeaderboard.NZSocialRankingInfo> socialRankingInfos = response.getSocialRankingInfos();
			for (NZSocialLeaderboard.NZSocialRankingInfo socialRankingInfo : socialRankingInfos) {
				NZKakaoFriendInfo kakaoFriendInfo = kakaoFriendMap.get(socialRankingInfo.getPlayerId());

				if (kakaoFriendInfo != null) {
					NZKakaoFriendRankingInfo friendRankingInfo = new NZKakaoFriendRankingInfo(kakaoFriendInfo, socialRankingInfo);
					friendRankingInfos.add(friendRankingInfo);
				}
			}
		}
		
		/**
		 * 카카오 친구들의 랭킹 리스트를 가져옵니다.
		 * 
		 * @return 카카오 친구들의 랭킹 리스트를 반환합니다.
		 */
		public List<NZKakaoFriendRankingInfo> getFriendRankingInfos() {
			// The internal list itself is returned, so changes made by the caller show up in later
			// calls.
			return friendRankingInfos;
		}

		/**
		 * 시즌 ID를 가져옵니다.
		 * 
		 * @return 시즌 ID를 반환합니다.
		 */
		public int getSeasonSeq() {
			return response.getSeasonSeq();
		}
	}

	/**
	 * 인터페이스 브로커를 초기화 합니다.
	 */
	private static void initInterfaceBroker() {
		// The "leaderboardId" parameter is cast to String, and the synchronous loader runs on
		// whatever thread invokes request. A failure is passed on unchanged. A success returns
		// friendRankingInfos and seasonSeq in that order.
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoFriendLeaderboard.loadFriendRankings", new InterfaceBrokerHandler.InterfaceBroker() {

			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				String leaderboardId = (String) request.getParameter("leaderboardId");

				NZResult<NZKakaoFriendRankingResponse> result = NZKakaoFriendLeaderboard.loadFriendRankings(leaderboardId);
				if (!result.isSuccess()) {
					return NZResult.getResult(result);
				}

				NZKakaoFriendRankingResponse response = result.getContent();

				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("friendRankingInfos", response.getFriendRankingInfos());
				content.put("seasonSeq", response.getSeasonSeq());

				return NZResult.getSuccessResult(content);
			}
		});
		
		// This endpoint reads the same "leaderboardId" parameter name but routes it to the
		// previous-season loader, and builds its content the same way as the endpoint above.
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoFriendLeaderboard.loadFriendLastSeasonRankings", new InterfaceBrokerHandler.InterfaceBroker() {

			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				String lastSeasonLeaderboardId = (String) request.getParameter("leaderboardId");

				NZResult<NZKakaoFriendRankingResponse> result = NZKakaoFriendLeaderboard.loadFriendLastSeasonRankings(lastSeasonLeaderboardId);
				if (!result.isSuccess()) {
					return NZResult.getResult(result);
				}

				NZKakaoFriendRankingResponse response = result.getContent();

				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("friendRankingInfos", response.getFriendRankingInfos());
				content.put("seasonSeq", response.getSeasonSeq());

				return NZResult.getSuccessResult(content);
			}
		});
	}
}
