/*
 * Tests UE3Login's Kakao friend, profile, invitation and message calls against KakaoAccountStub's
 * account and ZinnyServerStub. Each test builds a fresh UE3Login on a built activity, puts an open
 * session's token in UE3Login's static field, and sets UE3JavaHttpRequestHandler.Instance to a
 * handler on that activity. Friends are loaded in pages into a registered list, an invitable list
 * and a separate recommended list, and read back by index, uuid or service user id. Message
 * results reach the engine as SendMessageResult calls recorded in ShadowUE3JavaApp.calls.
 */
package com.belvovo.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.welrador.zinny.ServerCallsTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.kakao.KakaoAccountStub;
import com.welrador.zinny.idp.kakao.KakaoManager;
import com.welrador.zinny.server.ZinnyServerStub;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The Kakao jobs of UE3Login, on the Kakao stand-in's account and the Kakao game API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UE3LoginKakaoTest {
	private UE3Login login;

	@Before
	public void setUp() throws Exception {
		ZinnyServerStub.start();
		KakaoAccountStub.reset();
		KakaoAccountStub.setSignedUp(true);
		// The token is static on UE3Login, so it is set before any request in the test reads it.
		UE3Login.m_szKakaopAccessToken = KakaoAccountStub.openSession();
		ShadowUE3JavaApp.calls.clear();
		UE3JavaApp app = Robolectric.buildActivity(UE3JavaApp.class).get();
		login = new UE3Login();
		login.SetUp(app, app);
		login.OnInit();
		// The shared instance is set so code that reaches UE3JavaHttpRequestHandler.Instance finds
		// a handler bound to this activity.
		UE3JavaHttpRequestHandler.Instance = new UE3JavaHttpRequestHandler(app);
	}

	@Test
	public void registeredFriendsArePagedToTheTotalWithoutDuplicates() {
		// A page size of 2 still yields all 5 registered friends, so the loader keeps requesting
		// pages up to the total.
		login.OnRequestRegisteredFriends(0, 2);
		assertEquals(5, login.GetFriendInfoCount(true));
		assertEquals(5, login.GetListFriendInfo(true).size());

		for (int i = 0; i < 200; i++) {
			// Each added friend is a copy of the first with a new id and uuid, from 91000000 to
			// 91000199.
			Map<String, Object> friend = new HashMap<String, Object>(KakaoAccountStub.friends().get(0));
			friend.put("id", 91000000L + i);
			friend.put("uuid", "uuid-" + (91000000 + i));
			KakaoAccountStub.friends().add(friend);
		}
		login.OnRequestRegisteredFriends(0, 100);
		assertEquals(205, login.GetFriendInfoCount(true));
		assertEquals(205, login.GetListFriendInfo(true).size());
		// A second full load must not append the same friends again.
		login.OnRequestRegisteredFriends(0, 100);
		assertEquals(205, login.GetListFriendInfo(true).size());
		// The last index, 204, holds the last friend added, so the list follows the account's
		// order.
		assertEquals(91000199L, login.GetFriendInfo(true, 204).getId());
	}

	@Test
	public void invitableAndRecommendedFriendsAreKeptApart() {
		login.OnRequestInvitableFriends(0, 5);
		// The recommended load fills its own list of 4 and leaves the invitable count at 12.
		login.OnRequestRecommendedInvitableFriends(0, 2);
		assertEquals(12, login.GetFriendInfoCount(false));
		assertEquals(12, login.GetListFriendInfo(false).size());
		assertEquals(4, login.GetRecommandedFriendInfoCount());
		assertEquals("imp-90000105-04", login.SearchRecommandFriendInfo("uuid-90000105").getImpressionId());
		// uuid-90000101 is invitable but not recommended, so the search returns null.
		assertNull(login.SearchRecommandFriendInfo("uuid-90000101"));
	}

	@Test
	public void friendLookups() throws Exception {
		// Quotes and a backslash in the nickname check that GetFriendInfoString escapes the JSON
		// it builds.
		KakaoAccountStub.friends().get(0).put("profile_nickname", "Min \"MJ\" \\jun");
		login.OnRequestRegisteredFriends(0, 100);
		login.OnRequestInvitableFriends(0, 100);
		login.OnRequestRecommendedInvitableFriends(0, 100);
		// FindFriendInfo matches the service user id and SearchFriendInfo matches the uuid, each
		// only within the list the flag chooses.
		assertEquals("uuid-90000103", login.FindFriendInfo(false, "80000103").getUUID());
		assertNull(login.FindFriendInfo(true, "80000103"));
		assertEquals("Jiho", login.SearchFriendInfo(true, "uuid-90000004").getProfileNickname());
		assertNull(login.SearchFriendInfo(false, "uuid-90000004"));
		assertEquals(90000101L, login.GetFriendInfo(false, 0).getId());
		assertNull(login.GetFriendInfo(false, 12));

		// The first argument of GetFriendInfoString picks the list, as the assertions show: 1 is
		// registered, 2 recommended and 0 invitable. The second argument is the index.
		JSONObject registered = new JSONObject(login.GetFriendInfoString(1, 0));
		assertEquals("uuid-90000002", registered.getString("uuid"));
		assertTrue(registered.getBoolean("isAppRegistered"));
		assertEquals("Min \"MJ\" \\jun", registered.getString("profileNickname"));
		JSONObject recommended = new JSONObject(login.GetFriendInfoString(2, 0));
		assertEquals("imp-90000102-01", recommended.getString("impression_id"));
		assertEquals(1, recommended.getInt("recommend_rank"));
		JSONObject invitable = new JSONObject(login.GetFriendInfoString(0, 2));
		assertEquals("80000103", invitable.getString("serviceUserId"));
		assertFalse(invitable.getBoolean("isAllowedMsg"));
		// Past the end of a list, index 4 of 4 recommended or index 5 of 5 registered, the result
		// is an empty string.
		assertEquals("", login.GetFriendInfoString(2, 4));
		assertEquals("", login.GetFriendInfoString(1, 5));
	}

	@Test
	public void myProfile() throws Exception {
		// The profile comes from the Kakao account's me request.
		login.SetMyProfile(KakaoManager.requestMe().getContent());
		JSONObject profile = new JSONObject(login.GetMyProfileString());
		assertEquals("Haneul", profile.getString("nickname"));
		assertEquals("uuid-90000001", profile.getString("code"));
		assertEquals("80000001", profile.getString("serviceUserId"));
		assertEquals(30, profile.getInt("remainingInviteCount"));
		// The static m_szMyProfileString must hold the same profile, compared as reparsed JSON.
		assertEquals(profile.toString(), new JSONObject(UE3Login.m_szMyProfileString).toString());
		assertEquals("Haneul", login.GetKakaoNickName());
		assertEquals("uuid-90000001", login.GetKakaoUUID());
	}

	@Test
	public void invitationEventsWithStatesAndSender() {
		// Before the list is loaded, the event id is 0 and the URL is empty.
		assertEquals(0, login.GetInvitationEventID());
		assertEquals("", login.GetInvitationEventURL());
		login.OnRequestInvitationEventList();
		assertEquals(2, login.m_listInvitationEvent.size());
		// Of the two loaded events, the enabled one is taken.
		assertEquals(1201, login.GetInvitationEventID());
		assertEquals("https://game.kakao.com/invite/one/1201", login.GetInvitationEventURL());
		// only the enabled event asks for its states: the disabled one (no states) does not reset the count
		assertEquals(3, login.m_nInvitationTotalCount);
		assertEquals("90000003", login.m_szInvitationKakaoGameID);
	}

	@Test
	public void recommendFriendsLoadFromTheGameApiDroppingZeroIds() throws Exception {
		Map<String, Object> zero = new HashMap<String, Object>(KakaoAccountStub.friends().get(6));
		zero.put("uuid", "uuid-zero");
		// This is a copy of the seventh friend with its own uuid and service user id 0, which the
		// loader must drop.
		zero.put("service_user_id", 0L);
		KakaoAccountStub.friends().add(zero);
		login.OnLoadRecommendFriend();
		// The load completes asynchronously, so the test waits until the list has entries.
		waitFor(() -> !UE3Login.m_listRecommendFriend.isEmpty());
		assertEquals(4, UE3Login.m_listRecommendFriend.size());
		assertNull(login.GetRecommendFriendJson("uuid-zero"));
		JSONObject friend = login.GetRecommendFriendJson("uuid-90000105");
		// The service user id comes back as a string in the JSON.
		assertEquals("80000105", friend.get("service_user_id"));
		assertEquals("imp-90000105-04", friend.get("impression_id"));
		assertEquals("Jiwoo", friend.get("profile_nickname"));
	}

	@Test
	public void twoSendsInARowReachTheGameApiOnceEach() throws Exception {
		login.SetMyProfile(KakaoManager.requestMe().getContent());
		// The first send goes out before the invitation events are loaded and the second after
		// them, so only the second message carries event 1201.
		login.RequestKakaoSendMessage("uuid-90000103", "470", "");
		login.OnRequestInvitationEventList();
		login.RequestKakaoSendMessage("uuid-90000102", "470", "imp-90000102-01");
		waitFor(() -> ShadowUE3JavaApp.calls.size() >= 2);
		Thread.sleep(300);	// a send started twice would answer twice
		shadowOf(Looper.getMainLooper()).idle();
		// the friend who blocks messages, then the one who takes them
		assertEquals("[SendMessageResult(2, -530), SendMessageResult(2, 0)]", ShadowUE3JavaApp.calls.toString());

		// Only the second send left a message on the account; the first was answered with -530 and
		// no message was recorded.
		assertEquals(1, KakaoAccountStub.sentMessages().size());
		Map<String, Object> sent = KakaoAccountStub.sentMessages().get(0);
		assertEquals("uuid-90000102", sent.get("receiver_id"));
		assertEquals("468", sent.get("template_id"));
		assertEquals("imp-90000102-01", sent.get("impression_id"));
		assertEquals("Haneul", ((Map<?, ?>) sent.get("args")).get("sender_name"));
		assertEquals("1201", ((Map<?, ?>) sent.get("args")).get("invitation_event_id"));
	}

	@Test
	public void sendMessageRepliesReachTheEngine() {
		// As in HttpRequestTest, code 10001 leads to SendMessageResult. A 200 with result_code 0
		// gives 0, a 500 with an empty body gives 9, and a 200 whose body is not JSON gives 2.
		UE3Login.OnReceiveHttpData(10001, 200, "{\"result_code\":0}");
		UE3Login.OnReceiveHttpData(10001, 500, "");
		UE3Login.OnReceiveHttpData(10001, 200, "<html>busy</html>");
		assertEquals("[SendMessageResult(2, 0), SendMessageResult(2, 9), SendMessageResult(2, 2)]", ShadowUE3JavaApp.calls.toString());
	}
}
