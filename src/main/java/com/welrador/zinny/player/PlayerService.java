package com.welrador.zinny.player;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.core.CoreManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 플레이어 조회 서비스
 */
public class PlayerService {

	private static final String TAG = "PlayerService";

	/**
	 * IDP ID로 플레이어를 조회한다. 호출 시 네트워크 처리가 일어나므로 별도의 쓰레드에서 실행해야 한다.
	 *
	 * @param idpCode IDP 코드 (예: "kakao2")
	 * @param idpIds 조회할 IDP ID 목록
	 * @param fields 받을 플레이어 항목 (null이면 전체)
	 * @return IDP ID별 플레이어. 플레이어가 없는 IDP ID는 빠진다.
	 */
	@SuppressWarnings("unchecked")
	public static NZResult<Map<String, Player>> getListWithIdpId(String idpCode, List<String> idpIds, List<String> fields) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("idpCode", idpCode);
		params.put("idpIds", idpIds);
		params.put("fields", fields);

		NZResult<Map<String, Object>> result = CoreManager.getInstance().request("player/listWithIdpId", params);
		NZLog.d(TAG, "getListWithIdpId: " + result);
		if (!result.isSuccess()) {
			return NZResult.getResult(result);
		}

		// A success without "players" throws NullPointerException in the loop below, as does a
		// null idpIds.
		Map<String, Object> players = (Map<String, Object>) result.getContent().get("players");
		Map<String, Player> playerMap = new LinkedHashMap<String, Player>();
		// Output follows the order of idpIds. A duplicate id appears once, and server entries that
		// were not requested are ignored.
		for (String idpId : idpIds) {
			if (players.get(idpId) != null) {
				playerMap.put(idpId, new Player((Map<String, Object>) players.get(idpId)));
			}
		}

		return NZResult.getSuccessResult(playerMap);
	}
}
