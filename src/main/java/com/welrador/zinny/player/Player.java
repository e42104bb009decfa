/*
 * Wraps a player map sent by the server. The constructor is package-private, so only this package
 * creates instances.
 */
package com.welrador.zinny.player;

import com.welrador.zinny.NZObject;

import java.util.Map;

/**
 * 서버의 플레이어 정보
 */
public class Player extends NZObject {

	private static final long serialVersionUID = 1L;

	Player(Map<String, Object> player) {
		super(player);
	}

	public String getPlayerId() {
		return (String) get("playerId");
	}
}
