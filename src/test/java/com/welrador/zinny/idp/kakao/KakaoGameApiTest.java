/*
 * Drives the SDK's Kakao calls against the account that KakaoAccountStub loads and checks result
 * codes, paging, message delivery and the mapping of friends to server players. Every test starts
 * from a freshly reloaded account with an open session, so each expected id, count and text below
 * comes from that data file. Synchronous overloads are checked directly, and callback overloads go
 * through await, which idles Robolectric's main looper. Tests that need player ids first log in to
 * ZinnyServerStub with the token kept from setUp.
 */
package com.welrador.zinny.idp.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.kakao.KakaoAccountStub;
import com.kakao.auth.Session;
import com.kakao.usermgmt.response.model.UserProfile;
import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZResultCallback;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.idp.kakao.response.NZKakaoInvitationSender;
import com.welrador.zinny.idp.kakao.response.NZKakaoInvitationState;
import com.welrador.zinny.server.ZinnyServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** The SDK's Kakao calls (KakaoManager, NZKakaoGameAPI, NZKakaoUserProfile) on the Kakao stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KakaoGameApiTest {
	/**
	 * Template arguments passed unchanged to every send call; the tests check receivers, template
	 * ids and counters, never these values.
	 */
	private static final Map<String, String> ARGS = Collections.singletonMap("sender_name", "Haneul");
	/**
	 * Access token of the session opened in setUp, used later for the server login.
	 */
	private String token;

	/**
	 * reset reloads the account and closes any session an earlier test left open, and openSession
	 * then opens a fresh one; the first assertions of several tests show that the loaded user
	 * starts out not signed up.
	 */
	@Before
	public void setUp() {
		KakaoAccountStub.reset();
		token = KakaoAccountStub.openSession();
	}

	@Test
	public void kakaoManagerSignsUpOnNotSignedUpAndUnlinks() {
		// 3002 is the not-signed-up answer. requestMeAndSignup(null) signs the user up, which
		// turns the account's signed_up flag true.
		assertEquals(3002, KakaoManager.requestMe().getCode());
		NZResult<UserProfile> me = KakaoManager.requestMeAndSignup(null);
		assertEquals(90000001L, me.getContent().getId());
		assertEquals(Boolean.TRUE, KakaoAccountStub.user().get("signed_up"));

		// Unlinking closes the session, so both later calls give -401, the code refuse answers
		// when no session is open.
		assertTrue(KakaoManager.unlink().isSuccess());
		assertFalse(Session.getCurrentSession().isOpened());
		assertEquals(-401, KakaoManager.requestMe().getCode());
		assertEquals(-401, KakaoManager.unlink().getCode());
	}

	@Test
	public void requestMeAndUserProfile() {
		// Before sign-up the synchronous overload gives 3002; afterwards the callback overload
		// succeeds, and the test expects getUserProfile to return the profile that request loaded.
		assertEquals(3002, NZKakaoGameAPI.requestMe().getCode());
		KakaoAccountStub.setSignedUp(true);
		NZResult<NZKakaoUserProfile> me = await((NZResultCallback<NZKakaoUserProfile> cb) -> NZKakaoGameAPI.requestMe(cb));
		assertEquals("Haneul", me.getContent().getNickname());
		NZKakaoUserProfile profile = NZKakaoUserProfile.getUserProfile();
		assertEquals(90000001L, profile.getId());
		assertEquals("uuid-90000001", profile.getUUID());
		assertFalse(profile.isMsgBlocked());

		// Closing the session without unlinking also gives -401.
		Session.getCurrentSession().close();
		assertEquals(-401, NZKakaoGameAPI.requestMe().getCode());
	}

	@Test
	public void friendListsArePagedAndParametersChecked() {
		KakaoAccountStub.setSignedUp(true);
		// Offset 10 with limit 5 over 12 invitable friends leaves only indices 10 and 11, so two
		// entries come back, while getTotalCount still reports all 12.
		NZKakaoFriendsResponse invitable = NZKakaoGameAPI.requestInvitableFriends(10, 5).getContent();
		assertEquals(12, invitable.getTotalCount());
		assertEquals("uuid-90000111", invitable.getFriendInfoList().get(0).getUUID());
		assertEquals(2, invitable.getFriendInfoList().size());
		// Offset 1 with limit 2 over 4 recommended friends returns the list starting from the
		// second recommended one.
		NZKakaoFriendsResponse recommended = NZKakaoGameAPI.requestRecommendedInvitableFriends(1, 2).getContent();
		assertEquals(4, recommended.getTotalCount());
		assertEquals("uuid-90000105", recommended.getFriendInfoList().get(0).getUUID());

		// Each paged call answers 4000 for a negative offset or a zero limit.
		assertEquals(4000, NZKakaoGameAPI.requestInvitableFriends(-1, 5).getCode());
		assertEquals(4000, NZKakaoGameAPI.requestInvitableFriends(0, 0).getCode());
		assertEquals(4000, NZKakaoGameAPI.requestRegisteredFriends(0, 0).getCode());
		assertEquals(4000, NZKakaoGameAPI.requestRecommendedInvitableFriends(-1, 1).getCode());
		assertEquals(4000, NZKakaoGameAPI.requestMultiChatList(0, 0).getCode());
	}

	@Test
	public void registeredFriendsAreMappedToPlayersAndGetGameMessages() throws Exception {
		KakaoAccountStub.setSignedUp(true);
		// Logs in to the server first, since this test checks the player ids attached to
		// registered friends.
		loginToServer();
		NZKakaoFriendsResponse registered = await((NZResultCallback<NZKakaoFriendsResponse> cb) -> NZKakaoGameAPI.requestRegisteredFriends(0, 10, cb)).getContent();
		assertEquals(5, registered.getTotalCount());
		List<String> playerIds = new ArrayList<String>();
		for (NZKakaoFriendInfo friend : registered.getFriendInfoList()) {
			playerIds.add(friend.getPlayerId());
		}
		assertEquals(Arrays.asList("P90000002", "P90000003", "P90000004", "P90000005", "P90000006"), playerIds);

		// Messages the second registered friend. Type, receiver uuid and template id of the
		// recorded delivery are joined into one string for a single comparison.
		assertTrue(NZKakaoGameAPI.requestSendGameMessage(registered.getFriendInfoList().get(1), "472", ARGS).getContent());
		Map<String, Object> sent = KakaoAccountStub.sentMessages().get(0);
		assertEquals("game uuid-90000003 472", sent.get("type") + " " + sent.get("receiver") + " " + sent.get("template_id"));
	}

	@Test
	public void messagesGoOnlyToListedFriends() {
		KakaoAccountStub.setSignedUp(true);
		List<NZKakaoFriendInfo> invitable = NZKakaoGameAPI.requestInvitableFriends(0, 20).getContent().getFriendInfoList();
		// One invite lowers remaining_invite_count to 29; inviting the third invitable friend is
		// refused with -530.
		assertTrue(NZKakaoGameAPI.requestSendInviteMessage(invitable.get(0), "470", ARGS).getContent());
		assertEquals(29L, KakaoAccountStub.user().get("remaining_invite_count"));
		assertEquals(-530, NZKakaoGameAPI.requestSendInviteMessage(invitable.get(2), "470", ARGS).getCode());

		Map<String, Object> stranger = new HashMap<String, Object>();
		stranger.put("uuid", "uuid-99999999");
		// A friend built from a bare map with an unlisted uuid gives 9999 for invite and game
		// messages alike, and a null template id or a null friend gives 4000.
		assertEquals(9999, NZKakaoGameAPI.requestSendInviteMessage(new NZKakaoFriendInfo(stranger), "470", ARGS).getCode());
		assertEquals(9999, NZKakaoGameAPI.requestSendGameMessage(new NZKakaoFriendInfo(stranger), "470", ARGS).getCode());
		assertEquals(4000, NZKakaoGameAPI.requestSendInviteMessage(invitable.get(0), null, ARGS).getCode());
		assertEquals(4000, NZKakaoGameAPI.requestSendGameMessage(null, "470", ARGS).getCode());

		List<NZKakaoFriendInfo> recommended = NZKakaoGameAPI.requestRecommendedInvitableFriends(0, 10).getContent().getFriendInfoList();
		// The recommended invite carries the friend's impression id. It is the second delivery
		// because none of the refused calls above delivered anything, which the final size of 2
		// confirms.
		assertTrue(NZKakaoGameAPI.requestSendRecommendedInviteMessage(recommended.get(1), "470", ARGS).getContent());
		assertEquals("imp-90000105-04", KakaoAccountStub.sentMessages().get(1).get("impression_id"));
		assertEquals(9999, NZKakaoGameAPI.requestSendRecommendedInviteMessage(new NZKakaoFriendInfo(stranger), "470", ARGS).getCode());
		assertEquals(4000, NZKakaoGameAPI.requestSendRecommendedInviteMessage(recommended.get(0), "", ARGS).getCode());
		assertEquals(2, KakaoAccountStub.sentMessages().size());
	}

	@Test
	public void groupChatsAndTheirMessages() {
		KakaoAccountStub.setSignedUp(true);
		// Limit 1 returns one of the two chats while the total stays 2, and offset 1 with limit 5
		// leaves only the second.
		NZKakaoChatListResponse chats = NZKakaoGameAPI.requestMultiChatList(0, 1).getContent();
		assertEquals(2, chats.getTotalCount());
		assertEquals("Guild raid night", chats.getChatInfoList().get(0).getTitle());
		assertEquals(1, NZKakaoGameAPI.requestMultiChatList(1, 5).getContent().getChatInfoList().size());

		// Sending to a group chat lowers remaining_group_msg_count to 9. A chat built from a map
		// holding only a chatId is refused with 9999.
		assertTrue(NZKakaoGameAPI.requestSendMultiChatMessage(chats.getChatInfoList().get(0), "471", ARGS).getContent());
		assertEquals(9L, KakaoAccountStub.user().get("remaining_group_msg_count"));
		Map<String, Object> direct = new HashMap<String, Object>();
		direct.put("chatId", 254000003L);
		assertEquals(9999, NZKakaoGameAPI.requestSendMultiChatMessage(new NZKakaoChatInfo(direct), "471", ARGS).getCode());

		// Once the user is no longer a KakaoTalk user, talk calls answer 4010.
		KakaoAccountStub.setTalkUser(false);
		assertEquals(4010, NZKakaoGameAPI.requestMultiChatList(0, 1).getCode());
	}

	@Test
	public void talkProfileNeedsAKakaoTalkUser() {
		// Refusals follow the order that refuse checks: not signed up (3002) first, then not a
		// KakaoTalk user (4010).
		assertEquals(3002, NZKakaoGameAPI.requestTalkProfile().getCode());
		KakaoAccountStub.setSignedUp(true);
		NZKakaoTalkProfile profile = await((NZResultCallback<NZKakaoTalkProfile> cb) -> NZKakaoGameAPI.requestTalkProfile(cb)).getContent();
		assertEquals("Haneul KR", profile.getNickname() + " " + profile.getCountryISO());
		KakaoAccountStub.setTalkUser(false);
		assertEquals(4010, NZKakaoGameAPI.requestTalkProfile().getCode());
	}

	@Test
	public void messageBlockDialogChangesTheSetting() throws Exception {
		KakaoAccountStub.setSignedUp(true);
		// A null activity is answered with 4000 at once.
		assertEquals(4000, NZKakaoGameAPI.showMessageBlockDialog(null).getCode());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AtomicReference<NZResult<Boolean>> result = new AtomicReference<NZResult<Boolean>>();
		// The dialog may appear only after the looper runs, so the test idles up to 500 rounds (at
		// least five seconds with the 10 ms sleeps) until Robolectric records it, then presses its
		// positive button.
		NZKakaoGameAPI.showMessageBlockDialog(activity, result::set);
		for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			idle();
		}
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits for the callback the same way. The positive answer turns the message block on, and
		// the profile then reports it.
		for (int i = 0; i < 500 && result.get() == null; i++) {
			idle();
		}
		assertTrue(result.get().getContent());
		assertTrue(NZKakaoUserProfile.getUserProfile().isMsgBlocked());
	}

	@Test
	public void invitationStatesAndSenderAreMappedToPlayers() throws Exception {
		KakaoAccountStub.setSignedUp(true);
		// Invitation event 1201 gives two invited players with their sender reward states, and a
		// sender with an invitation URL.
		loginToServer();
		List<String> invited = new ArrayList<String>();
		for (NZKakaoInvitationState state : NZKakaoGameAPI.requestInvitationStates(1201).getContent()) {
			invited.add(state.getPlayerId() + ":" + state.getSenderRewardState());
		}
		assertEquals(Arrays.asList("P90000002:received", "P90000004:ready"), invited);
		NZKakaoInvitationSender sender = await((NZResultCallback<NZKakaoInvitationSender> cb) -> NZKakaoGameAPI.requestInvitationSender(1201, cb)).getContent();
		assertEquals("P90000003", sender.getPlayerId());
		assertEquals("https://game.kakao.com/invite/one/1201/90000003", sender.getInvitationUrl());
		// Event 1102 has no sender: the call still succeeds, with null content.
		NZResult<?> none = NZKakaoGameAPI.requestInvitationSender(1102);
		assertTrue(none.isSuccess());
		assertNull(none.getContent());
		// An unknown event id gives -2.
		assertEquals(-2, NZKakaoGameAPI.requestInvitationStates(4242).getCode());
	}

	/**
	 * Starts the server stub and logs the core in with a Kakao account built from the test user's
	 * id, the session token and the user's uuid.
	 */
	private void loginToServer() throws Exception {
		ZinnyServerStub.start();
		CoreManager.getInstance().initialize(RuntimeEnvironment.getApplication());
		assertTrue(CoreManager.getInstance().login(NZIdpAccount.createKakao2Account("90000001", token, "80000001", "uuid-90000001")).isSuccess());
	}

	/** Runs a callback overload, idling the main looper until its answer arrives. */
	private static <T> NZResult<T> await(Consumer<NZResultCallback<T>> call) {
		// The callback only stores the result. The loop stops at the first non-null value or after
		// 500 rounds; in the second case null is returned, and the caller's getContent throws a
		// NullPointerException.
		AtomicReference<NZResult<T>> result = new AtomicReference<NZResult<T>>();
		call.accept(result::set);
		for (int i = 0; i < 500 && result.get() == null; i++) {
			idle();
		}
		return result.get();
	}

	private static void idle() {
		// Runs pending main-looper tasks, then sleeps 10 ms so work on other threads can post its
		// answer. An interrupt is re-flagged rather than swallowed.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
