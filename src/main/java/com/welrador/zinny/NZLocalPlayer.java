/*
 * Wraps the server's player map. A static field holds the current player, and NZAuth.isAuthorized
 * treats a non-null one as logged in.
 */
package com.welrador.zinny;

import java.util.Map;

/**
 * 로그인한 플레이어. 서버가 보낸 플레이어 정보를 그대로 가진다.
 */
public class NZLocalPlayer extends NZObject {

	private static final long serialVersionUID = 1L;

	private static NZLocalPlayer currentPlayer;

	public NZLocalPlayer(Map<String, Object> player) {
		super(player);
	}

	public static NZLocalPlayer getCurrentPlayer() {
		return currentPlayer;
	}

	public static void setCurrentPlayer(NZLocalPlayer player) {
		currentPlayer = player;
	}

	public String getPlayerId() {
		return (String) get("playerId");
	}
}
