// Stand-in for the Kakao SDK: the chat types and page (offset, limit) a chat list request asks for.
package com.kakao.game;

import com.kakao.kakaotalk.ChatFilterBuilder;

import java.util.Arrays;
import java.util.List;

public class GameMultichatContext {
	final List<String> chatTypes;
	final int offset;
	final int limit;

	private GameMultichatContext(List<String> chatTypes, int offset, int limit) {
		this.chatTypes = chatTypes;
		this.offset = offset;
		this.limit = limit;
	}

	public static GameMultichatContext createContext(ChatFilterBuilder chatFilterBuilder, int offset, int limit) {
		return new GameMultichatContext(Arrays.asList(chatFilterBuilder.toString().split(",")), offset, limit);
	}
}
