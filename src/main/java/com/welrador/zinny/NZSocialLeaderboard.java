package com.welrador.zinny;

import com.welrador.zinny.core.CoreManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 주어진 플레이어들 사이의 리더보드 순위 (소셜 랭킹)
 */
public class NZSocialLeaderboard {

	private static final String TAG = "NZSocialLeaderboard";

	/**
	 * 이번 시즌에서 주어진 플레이어들 사이의 순위를 불러온다. 호출 시 네트워크 처리가 일어나므로 별도의 쓰레드에서 실행해야 한다.
	 */
	public static NZResult<NZSocialRankingResponse> loadSocialRankings(String leaderboardId, List<String> playerIds) {
		return loadRankings(leaderboardId, playerIds, false);
	}

	/**
	 * 지난 시즌에서 주어진 플레이어들 사이의 순위를 불러온다. 호출 시 네트워크 처리가 일어나므로 별도의 쓰레드에서 실행해야 한다.
	 */
	public static NZResult<NZSocialRankingResponse> loadSocialLastSeasonRankings(String leaderboardId, List<String> playerIds) {
		return loadRankings(leaderboardId, playerIds, true);
	}

	/**
	 * Both public calls share one server API, and lastSeason selects the season. This call blocks
	 * on the network.
	 */
	private static NZResult<NZSocialRankingResponse> loadRankings(String leaderboardId, List<String> playerIds, boolean lastSeason) {
		NZLog.d(TAG, "loadRankings: " + leaderboardId + " : " + playerIds + " : " + lastSeason);

		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("leaderboardId", leaderboardId);
		params.put("playerIds", playerIds);
		params.put("lastSeason", lastSeason);

		NZResult<Map<String, Object>> result = CoreManager.getInstance().request("leaderboard/rankings", params);
		if (!result.isSuccess()) {
			return NZResult.getResult(result);
		}

		return NZResult.getSuccessResult(new NZSocialRankingResponse(result.getContent()));
	}

	/**
	 * 순위 목록과 시즌 번호
	 */
	public static class NZSocialRankingResponse {

		/**
		 * Keeps the order in which the server sent the rankings.
		 */
		private final List<NZSocialRankingInfo> socialRankingInfos = new ArrayList<NZSocialRankingInfo>();
		private final int seasonSeq;

		@SuppressWarnings("unchecked")
		private NZSocialRankingResponse(Map<String, Object> content) {
			// Throws if "rankings" is missing or an element is not a map, or if "seasonSeq" is not
			// a number. The exception propagates out of loadRankings.
			for (Object ranking : (List<Object>) content.get("rankings")) {
				socialRankingInfos.add(new NZSocialRankingInfo((Map<String, Object>) ranking));
			}
			seasonSeq = ((Number) content.get("seasonSeq")).intValue();
		}

		/**
		 * @return 순위 순서의 목록 (점수가 없는 플레이어는 빠진다)
		 */
		public List<NZSocialRankingInfo> getSocialRankingInfos() {
			// Returns the internal list, so a caller's changes alter this response.
			return socialRankingInfos;
		}

		public int getSeasonSeq() {
			return seasonSeq;
		}
	}

	/**
	 * 한 플레이어의 점수와 순위
	 */
	public static class NZSocialRankingInfo extends NZObject {

		private static final long serialVersionUID = 1L;

		private NZSocialRankingInfo(Map<String, Object> ranking) {
			super(ranking);
		}

		public long getScore() {
			// Casting through Number accepts any numeric type the parser produces. A missing field
			// throws NullPointerException.
			return ((Number) get("score")).longValue();
		}

		public int getRanking() {
			return ((Number) get("ranking")).intValue();
		}

		public String getPlayerId() {
			return (String) get("playerId");
		}
	}
}
