package com.belvovo.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.kakao.KakaoAccountStub;
import com.kakao.auth.Session;
import com.welrador.zinny.idp.kakao.KakaoManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Issue 5: the Kakao jobs of UE3Login, on the Kakao stand-in's account. */
@RunWith(RobolectricTestRunner.class)
public class UE3LoginKakaoTest {
	private UE3Login login;
	/** The requests UE3Login hands to the HTTP handler: url, verb, body, first header, number. */
	private final List<String[]> requests = new ArrayList<String[]>();

	@Before
	public void setUp() {
		KakaoAccountStub.reset();
		KakaoAccountStub.setSignedUp(true);
		UE3Login.m_szKakaopAccessToken = KakaoAccountStub.openSession();
		ShadowUE3JavaApp.calls.clear();
		UE3JavaApp app = Robolectric.buildActivity(UE3JavaApp.class).get();
		login = new UE3Login();
		login.SetUp(app, app);
		login.OnInit();
		UE3JavaHttpRequestHandler.Instance = new UE3JavaHttpRequestHandler(app) {
			@Override
			public boolean ProcessRequest(String url, String verb, String content, String[] names, String[] values, int number, boolean image) {
				requests.add(new String[] {url, verb, content, names[0] + ": " + values[0], String.valueOf(number)});
				return true;
			}
		};
	}

	@Test
	public void registeredFriendsArePagedToTheTotalWithoutDuplicates() {
		login.OnRequestRegisteredFriends(0, 2);
		assertEquals(5, login.GetFriendInfoCount(true));
		assertEquals(5, login.GetListFriendInfo(true).size());

		for (int i = 0; i < 200; i++) {
			Map<String, Object> friend = new HashMap<String, Object>(KakaoAccountStub.friends().get(0));
			friend.put("id", 91000000L + i);
			friend.put("uuid", "uuid-" + (91000000 + i));
			KakaoAccountStub.friends().add(friend);
		}
		login.OnRequestRegisteredFriends(0, 100);
		assertEquals(205, login.GetFriendInfoCount(true));
		assertEquals(205, login.GetListFriendInfo(true).size());
		login.OnRequestRegisteredFriends(0, 100);
		assertEquals(205, login.GetListFriendInfo(true).size());
		assertEquals(91000199L, login.GetFriendInfo(true, 204).getId());
	}

	@Test
	public void invitableAndRecommendedFriendsAreKeptApart() {
		login.OnRequestInvitableFriends(0, 5);
		login.OnRequestRecommendedInvitableFriends(0, 2);
		assertEquals(12, login.GetFriendInfoCount(false));
		assertEquals(12, login.GetListFriendInfo(false).size());
		assertEquals(4, login.GetRecommandedFriendInfoCount());
		assertEquals("imp-90000105-04", login.SearchRecommandFriendInfo("uuid-90000105").getImpressionId());
		assertNull(login.SearchRecommandFriendInfo("uuid-90000101"));
	}

	@Test
	public void friendLookups() throws Exception {
		login.OnRequestRegisteredFriends(0, 100);
		login.OnRequestInvitableFriends(0, 100);
		login.OnRequestRecommendedInvitableFriends(0, 100);
		assertEquals("uuid-90000103", login.FindFriendInfo(false, "80000103").getUUID());
		assertNull(login.FindFriendInfo(true, "80000103"));
		assertEquals("Jiho", login.SearchFriendInfo(true, "uuid-90000004").getProfileNickname());
		assertNull(login.SearchFriendInfo(false, "uuid-90000004"));
		assertEquals(90000101L, login.GetFriendInfo(false, 0).getId());
		assertNull(login.GetFriendInfo(false, 12));

		JSONObject registered = new JSONObject(login.GetFriendInfoString(1, 0));
		assertEquals("uuid-90000002", registered.getString("uuid"));
		assertTrue(registered.getBoolean("isAppRegistered"));
		JSONObject recommended = new JSONObject(login.GetFriendInfoString(2, 0));
		assertEquals("imp-90000102-01", recommended.getString("impression_id"));
		assertEquals(1, recommended.getInt("recommend_rank"));
		JSONObject invitable = new JSONObject(login.GetFriendInfoString(0, 2));
		assertEquals("80000103", invitable.getString("serviceUserId"));
		assertFalse(invitable.getBoolean("isAllowedMsg"));
		assertEquals("", login.GetFriendInfoString(2, 4));
		assertEquals("", login.GetFriendInfoString(1, 5));
	}

	@Test
	public void myProfile() throws Exception {
		login.SetMyProfile(KakaoManager.requestMe().getContent());
		JSONObject profile = new JSONObject(login.GetMyProfileString());
		assertEquals("Haneul", profile.getString("nickname"));
		assertEquals("uuid-90000001", profile.getString("code"));
		assertEquals("80000001", profile.getString("serviceUserId"));
		assertEquals(30, profile.getInt("remainingInviteCount"));
		assertEquals(profile.toString(), new JSONObject(UE3Login.m_szMyProfileString).toString());
		assertEquals("Haneul", login.GetKakaoNickName());
		assertEquals("uuid-90000001", login.GetKakaoUUID());
	}

	@Test
	public void invitationEventsWithStatesAndSender() {
		assertEquals(0, login.GetInvitationEventID());
		assertEquals("", login.GetInvitationEventURL());
		login.OnRequestInvitationEventList();
		assertEquals(2, login.m_listInvitationEvent.size());
		assertEquals(1201, login.GetInvitationEventID());
		assertEquals("https://game.kakao.com/invite/one/1201", login.GetInvitationEventURL());
		// only the enabled event asks for its states: the disabled one (no states) does not reset the count
		assertEquals(3, login.m_nInvitationTotalCount);
		assertEquals("90000003", login.m_szInvitationKakaoGameID);
	}

	@Test
	public void recommendFriendsLoadedFromTheGameApiDropZeroIds() throws Exception {
		login.OnLoadRecommendFriend();
		String[] request = requests.get(0);
		assertTrue(request[0].startsWith("https://game-api.kakao.com/playgame/v2/friends/recommend?"));
		assertEquals("GET", request[1]);
		assertEquals("Authorization: Bearer " + Session.getCurrentSession().getAccessToken(), request[3]);
		assertEquals("10000", request[4]);

		JSONArray elements = new JSONArray();
		for (Map<String, Object> friend : KakaoAccountStub.friends()) {
			if (friend.get("impression_id") != null) {
				elements.put(new JSONObject().put("uuid", friend.get("uuid")).put("service_user_id", friend.get("service_user_id"))
						.put("impression_id", friend.get("impression_id")));
			}
		}
		elements.put(new JSONObject().put("uuid", "uuid-left").put("service_user_id", 0));
		String reply = new JSONObject().put("total_count", elements.length()).put("elements", elements).toString();
		UE3Login.OnReceiveHttpData(10000, 500, reply);
		assertEquals(0, UE3Login.m_listRecommendFriend.size());
		UE3Login.OnReceiveHttpData(10000, 200, reply);
		assertEquals(4, UE3Login.m_listRecommendFriend.size());
		assertNull(login.GetRecommendFriendJson("uuid-left"));
		assertEquals("80000105", login.GetRecommendFriendJson("uuid-90000105").get("service_user_id"));
	}

	@Test
	public void sendMessageWithoutAndWithAnEvent() throws Exception {
		login.SetMyProfile(KakaoManager.requestMe().getContent());
		login.RequestKakaoSendMessage("uuid-90000101", "470", "");
		login.OnRequestInvitationEventList();
		login.RequestKakaoSendMessage("uuid-90000102", "470", "imp-90000102-01");

		String[] plain = requests.get(0);
		assertEquals("https://game-api.kakao.com/playgame/v2/message/send", plain[0]);
		assertEquals("POST", plain[1]);
		assertEquals("10001", plain[4]);
		assertEquals("receiver_id_type=uuid\nreceiver_id=uuid-90000101\ntemplate_id=470\nargs={\"sender_name\":\"Haneul\"}", plain[2]);

		String[] event = requests.get(1);
		assertTrue(event[2].contains("template_id=468\nimpression_id=imp-90000102-01\n"));
		JSONObject args = new JSONObject(event[2].substring(event[2].indexOf("args=") + 5));
		assertEquals("1201", args.getString("invitation_event_id"));
		assertEquals("Haneul", args.getString("sender_name"));
	}

	@Test
	public void sendMessageRepliesReachTheEngine() {
		UE3Login.OnReceiveHttpData(10001, 200, "{\"result_code\":0}");
		UE3Login.OnReceiveHttpData(10001, 500, "");
		UE3Login.OnReceiveHttpData(10001, 200, "<html>busy</html>");
		assertEquals("[SendMessageResult(2, 0), SendMessageResult(2, 9), SendMessageResult(2, 2)]", ShadowUE3JavaApp.calls.toString());
	}
}
