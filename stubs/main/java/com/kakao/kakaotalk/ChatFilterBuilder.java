// Stand-in for the Kakao SDK: which kinds of chat a chat list holds.
package com.kakao.kakaotalk;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class ChatFilterBuilder {
	public enum ChatFilter {
		MULTI
	}

	private final Set<ChatFilter> filters = new LinkedHashSet<ChatFilter>();

	public ChatFilterBuilder addFilter(ChatFilter filter) {
		filters.add(filter);
		return this;
	}

	/** The chat types asked for, comma separated, as the chat_type of the account's chats. */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (ChatFilter filter : filters) {
			text.append(text.length() > 0 ? "," : "").append(filter.name().toLowerCase(Locale.ROOT));
		}
		return text.toString();
	}
}
