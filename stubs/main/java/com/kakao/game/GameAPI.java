// Stand-in for the Kakao SDK: the game API (friends, messages, chats, invitation events) computed
// from the account KakaoAccountStub holds. Every callback runs on the calling thread.
package com.kakao.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.kakao.KakaoAccountStub;
import com.kakao.friends.response.FriendsResponse;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.game.response.ExtendedFriendsResponse;
import com.kakao.game.response.InvitationEventListResponse;
import com.kakao.game.response.InvitationEventResponse;
import com.kakao.game.response.InvitationSenderResponse;
import com.kakao.game.response.InvitationStatesResponse;
import com.kakao.game.response.model.ExtendedFriendInfo;
import com.kakao.game.response.model.InvitationEvent;
import com.kakao.game.response.model.InvitationSender;
import com.kakao.game.response.model.InvitationState;
import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.kakaotalk.response.ChatListResponse;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.kakaotalk.response.model.ChatInfo;
import com.kakao.network.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GameAPI {
	private GameAPI() {
	}

	public static void requestRegisteredFriends(ResponseCallback<FriendsResponse> callback, final RegisteredFriendContext context) {
		KakaoAccountStub.answer(callback, true, false, () -> friendsPage("registered", true, context.offset, context.limit));
	}

	public static void requestInvitableFriends(ResponseCallback<FriendsResponse> callback, final InvitableFriendContext context) {
		KakaoAccountStub.answer(callback, true, false, () -> friendsPage("invitable", false, context.offset, context.limit));
	}

	/** Invitable friends the service recommends (those with an impression id). */
	public static void requestRecommendedInvitableFriends(ResponseCallback<ExtendedFriendsResponse> callback, final InvitableFriendContext context) {
		KakaoAccountStub.answer(callback, true, false, () -> {
			List<Map<String, Object>> all = KakaoAccountStub.friends(false, true);
			List<ExtendedFriendInfo> page = new ArrayList<ExtendedFriendInfo>();
			for (Map<String, Object> friend : KakaoAccountStub.page(all, context.offset, context.limit)) {
				page.add(new ExtendedFriendInfo(friend));
			}
			return new ExtendedFriendsResponse("recommended-" + context.offset + "-" + context.limit, all.size(), page);
		});
	}

	/** Uses one of the user's remaining invites. */
	public static void requestSendInviteMessage(TalkResponseCallback<Boolean> callback, FriendInfo friendInfo, String templateId, Map<String, String> args) {
		sendToFriend(callback, "invite", friendInfo, templateId, args, "remaining_invite_count");
	}

	public static void requestSendGameMessage(TalkResponseCallback<Boolean> callback, FriendInfo friendInfo, String templateId, Map<String, String> args) {
		sendToFriend(callback, "game", friendInfo, templateId, args, null);
	}

	/** Uses one of the user's remaining invites; the recommendation's impression id goes along. */
	public static void requestSendRecommendedInviteMessage(TalkResponseCallback<Boolean> callback, ExtendedFriendInfo friendInfo, String templateId, Map<String, String> args) {
		sendToFriend(callback, "recommended_invite", friendInfo, templateId, args, "remaining_invite_count");
	}

	public static void requestMultiChatList(TalkResponseCallback<ChatListResponse> callback, final GameMultichatContext context) {
		KakaoAccountStub.answer(callback, true, true, () -> {
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> chat : KakaoAccountStub.chats()) {
				if (context.chatTypes.contains(String.valueOf(chat.get("chat_type")))) {
					all.add(chat);
				}
			}
			List<ChatInfo> page = new ArrayList<ChatInfo>();
			for (Map<String, Object> chat : KakaoAccountStub.page(all, context.offset, context.limit)) {
				page.add(new ChatInfo(chat));
			}
			return new ChatListResponse(all.size(), page);
		});
	}

	/** Uses one of the user's remaining group messages. */
	public static void requestSendMultiChatMessage(TalkResponseCallback<Boolean> callback, final ChatInfo chatInfo, final String templateId, final Map<String, String> args) {
		KakaoAccountStub.answer(callback, true, true, () -> {
			if (KakaoAccountStub.find(KakaoAccountStub.chats(), "id", chatInfo.getChatId()) == null) {
				throw KakaoAccountStub.fail(-2, "no such chat: " + chatInfo.getChatId());
			}
			return deliver("multichat", chatInfo.getChatId(), templateId, args, "remaining_group_msg_count", null);
		});
	}

	/**
	 * Shows the dialog where the user blocks or allows game messages: its positive button switches
	 * the user's msg_blocked property and answers true, closing it answers false.
	 */
	@SuppressWarnings("unchecked")
	public static void showMessageBlockDialog(Activity activity, final ResponseCallback<Boolean> callback) {
		if (KakaoAccountStub.refuse(callback, true, false)) {
			return;
		}
		final Map<String, Object> properties = (Map<String, Object>) KakaoAccountStub.user().get("properties");
		final boolean blocked = "true".equals(properties.get("msg_blocked"));
		new AlertDialog.Builder(activity)
				.setTitle("Game messages")
				.setMessage(blocked ? "Messages from games are blocked." : "Messages from games are allowed.")
				.setPositiveButton(blocked ? "Allow" : "Block", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						synchronized (KakaoAccountStub.class) {
							properties.put("msg_blocked", String.valueOf(!blocked));
						}
						callback.onSuccess(true);
					}
				})
				.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onSuccess(false);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						callback.onSuccess(false);
					}
				})
				.show();
	}

	public static void requestTalkProfile(TalkResponseCallback<KakaoTalkProfile> callback) {
		KakaoAccountStub.answer(callback, true, true, () -> new KakaoTalkProfile(KakaoAccountStub.user()));
	}

	public static void requestInvitationEventList(ResponseCallback<InvitationEventListResponse> callback) {
		KakaoAccountStub.answer(callback, true, false, () -> {
			List<InvitationEvent> events = new ArrayList<InvitationEvent>();
			for (Map<String, Object> event : KakaoAccountStub.invitationEvents()) {
				events.add(new InvitationEvent(event));
			}
			return new InvitationEventListResponse(events);
		});
	}

	public static void requestInvitationEvent(ResponseCallback<InvitationEventResponse> callback, final int invitationEventId) {
		KakaoAccountStub.answer(callback, true, false, () -> new InvitationEventResponse(new InvitationEvent(event(invitationEventId))));
	}

	/** The users the account invited in an event. */
	@SuppressWarnings("unchecked")
	public static void requestInvitationStates(ResponseCallback<InvitationStatesResponse> callback, final int invitationEventId) {
		KakaoAccountStub.answer(callback, true, false, () -> {
			List<InvitationState> states = new ArrayList<InvitationState>();
			List<Map<String, Object>> all = (List<Map<String, Object>>) event(invitationEventId).get("states");
			if (all != null) {
				for (Map<String, Object> state : all) {
					states.add(new InvitationState(state));
				}
			}
			return new InvitationStatesResponse(states.size(), states);
		});
	}

	/** Who invited the account to an event; the response holds none when nobody did. */
	@SuppressWarnings("unchecked")
	public static void requestInvitationSender(ResponseCallback<InvitationSenderResponse> callback, final int invitationEventId) {
		KakaoAccountStub.answer(callback, true, false, () -> {
			Map<String, Object> sender = (Map<String, Object>) event(invitationEventId).get("sender");
			return new InvitationSenderResponse(sender == null ? null : new InvitationSender(sender, invitationEventId));
		});
	}

	private static FriendsResponse friendsPage(String kind, boolean registered, int offset, int limit) {
		List<Map<String, Object>> all = KakaoAccountStub.friends(registered, false);
		List<FriendInfo> page = new ArrayList<FriendInfo>();
		for (Map<String, Object> friend : KakaoAccountStub.page(all, offset, limit)) {
			page.add(new FriendInfo(friend));
		}
		return new FriendsResponse(kind + "-" + offset + "-" + limit, all.size(), page);
	}

	private static Map<String, Object> event(int invitationEventId) {
		Map<String, Object> event = KakaoAccountStub.find(KakaoAccountStub.invitationEvents(), "id", invitationEventId);
		if (event == null) {
			throw KakaoAccountStub.fail(-2, "no such invitation event: " + invitationEventId);
		}
		return event;
	}

	private static void sendToFriend(TalkResponseCallback<Boolean> callback, final String type, final FriendInfo friendInfo,
									 final String templateId, final Map<String, String> args, final String counter) {
		KakaoAccountStub.answer(callback, true, true, () -> {
			Map<String, Object> friend = KakaoAccountStub.find(KakaoAccountStub.friends(), "uuid", friendInfo.getUUID());
			if (friend == null) {
				throw KakaoAccountStub.fail(-2, "no such friend: " + friendInfo.getUUID());
			}
			if (!KakaoAccountStub.flag(friend, "allowed_msg")) {
				throw KakaoAccountStub.fail(-530, "the friend does not allow messages: " + friendInfo.getUUID());
			}
			return deliver(type, friendInfo.getUUID(), templateId, args, counter, friend.get("impression_id"));
		});
	}

	/** Records a delivered message, using one of the user's counter when one is named. */
	private static Boolean deliver(String type, Object receiver, String templateId, Map<String, String> args, String counter, Object impressionId) {
		if (templateId == null || templateId.isEmpty()) {
			throw KakaoAccountStub.fail(-2, "template_id is missing");
		}
		if (counter != null) {
			long remaining = ((Number) KakaoAccountStub.user().get(counter)).longValue();
			if (remaining <= 0) {
				throw KakaoAccountStub.fail(-10, "no " + counter + " left");
			}
			KakaoAccountStub.user().put(counter, remaining - 1);
		}
		Map<String, Object> message = new LinkedHashMap<String, Object>();
		message.put("type", type);
		message.put("receiver", receiver);
		message.put("template_id", templateId);
		message.put("args", args);
		if (impressionId != null) {
			message.put("impression_id", impressionId);
		}
		// Nothing is sent over the network here, unlike the SDK, whose message calls go through
		// Kakao's servers: the message is only appended to the stub's list of sent messages, after
		// the named counter, if any, has been lowered by one.
		KakaoAccountStub.sentMessages().add(message);
		return true;
	}
}
