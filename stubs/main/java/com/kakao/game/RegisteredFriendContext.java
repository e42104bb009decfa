// Stand-in for the Kakao SDK: the page (offset, limit) a friends request asks for.
package com.kakao.game;

public class RegisteredFriendContext {
	final int offset;
	final int limit;

	private RegisteredFriendContext(int offset, int limit) {
		this.offset = offset;
		this.limit = limit;
	}

	public static RegisteredFriendContext createContext(int offset, int limit) {
		return new RegisteredFriendContext(offset, limit);
	}
}
