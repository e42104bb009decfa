package com.welrador.zinny;

import static com.welrador.zinny.NZAuthTest.background;
import static com.welrador.zinny.NZAuthTest.finish;
import static com.welrador.zinny.NZAuthTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kakao.KakaoAccountStub;
import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.idp.kakao.KakaoManager;
import com.welrador.zinny.server.ZinnyServerStub;

import org.json.simple.JSONValue;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

/**
 * NZUtility.showInAppWebView (web dialog) and the broker dispatch, a route of each registering file.
 */
@RunWith(RobolectricTestRunner.class)
public class BrokerWebTest {

	/**
	 * The page loaded into the web dialog. Its http scheme keeps it in the view.
	 */
	private static final String PAGE = "http://127.0.0.1/web/notice";

	private Activity host;
	private ZinnyServerStub server;

	@Before
	public void setUp() throws Exception {
		server = ZinnyServerStub.start();
		KakaoAccountStub.reset();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// Initialization runs off the test thread, and finish pumps the main looper until it
		// returns.
		assertEquals(200, finish(background(() -> NZSdk.initialize(host))).getCode());
	}

	/** Dispatches the JSON request off the UI thread and parses the answer. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> dispatch(String json) throws Exception {
		// The request runs on a worker thread while finish idles the main looper, so routes that
		// wait for UI-thread work can complete.
		return (Map<String, Object>) JSONValue.parse(finish(background(() -> InterfaceBrokerHandler.request(host, json))));
	}

	@SuppressWarnings("unchecked")
	private static <T> T content(Map<String, Object> answer, String key) {
		// Asserts code 200 first, with the whole answer as the failure message, then returns
		// content[key] cast to the caller's type. A key that is absent or set to null both give
		// null.
		assertEquals(answer.toString(), 200L, answer.get("code"));
		return (T) ((Map<String, Object>) answer.get("content")).get(key);
	}

	private static WebView webViewOf(Dialog dialog) {
		// The dialog's content view holds the WebView as its first child.
		return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Kakao user signed up with an open session, player logged in on the server. */
	private void login() {
		KakaoAccountStub.setSignedUp(true);
		String token = KakaoAccountStub.openSession();
		NZResult<NZLocalPlayer> result = CoreManager.getInstance().login(NZIdpAccount.createKakao2Account("90000001", token, "80000001", "uuid-90000001"));
		assertEquals(200, result.getCode());
	}

	@Test
	public void showInAppWebView() throws Exception {
		List<NZResult<String>> answers = new ArrayList<NZResult<String>>();
		// Each of the two calls is refused with 4000 and opens no dialog: the first has no
		// activity, the second an empty URL. The idle lets their callbacks run.
		NZUtility.showInAppWebView(null, PAGE, answers::add);
		NZUtility.showInAppWebView(host, "", answers::add);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4000, answers.get(0).getCode());
		assertEquals(4000, answers.get(1).getCode());
		assertNull(ShadowDialog.getLatestDialog());

		NZUtility.showInAppWebView(host, PAGE, answers::add);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView webView = webViewOf(dialog);
		assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

		WebViewClient client = shadowOf(webView).getWebViewClient();
		// An http(s) link returns false and loads in the view. A custom-scheme link returns true,
		// closes the dialog and answers 200 with the link as content, which becomes the third
		// answer.
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://127.0.0.1/web/next"));
		assertTrue(client.shouldOverrideUrlLoading(webView, "oneapp://reward?item=7"));
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(dialog.isShowing());
		assertEquals(3, answers.size());
		assertEquals(200, answers.get(2).getCode());
		assertEquals("oneapp://reward?item=7", answers.get(2).getContent());
	}

	@Test
	public void brokerUtilityRouteWaitsForTheDialogToClose() throws Exception {
		String route = "{\"uri\":\"Zinny://Utility.showInAppWebView\",\"parameters\":{\"url\":\"" + PAGE + "\"}}";
		// The route blocks until the dialog closes, so it runs in the background while waitFor
		// polls for the dialog to appear.
		FutureTask<String> request = background(() -> InterfaceBrokerHandler.request(host, route));
		Dialog dialog = waitFor(ShadowDialog::getLatestDialog);
		dialog.cancel();   // back key: closed without a link

		@SuppressWarnings("unchecked")
		Map<String, Object> answer = (Map<String, Object>) JSONValue.parse(finish(request));
		// Closing without a link still puts the deepLinkUrl key in content, with a null value.
		assertTrue(((Map<?, ?>) answer.get("content")).containsKey("deepLinkUrl"));
		assertNull(content(answer, "deepLinkUrl"));

		// an activity not yet created cannot hold the dialog: the route answers instead of waiting
		Activity notCreated = new Activity();
		assertEquals(4001L, ((Map<?, ?>) JSONValue.parse(finish(background(() -> InterfaceBrokerHandler.request(notCreated, route))))).get("code"));
	}

	@Test
	public void brokerTermsRoutesTakeJsonMapsAndAnswerJson() throws Exception {
		login();
		// A newly logged-in player has new terms until an agreement for the current version is
		// saved.
		assertEquals(true, content(dispatch("{\"uri\":\"Zinny://Terms.hasNewTerms\"}"), "hasNewTerms"));

		// The parameters carry agreements as a JSON object mapping terms codes to booleans, and
		// the version comes from NZTerms so that it matches the current terms.
		Map<String, Object> saved = dispatch("{\"uri\":\"Zinny://Terms.saveAgreement\",\"parameters\":{\"termsVersion\":\""
				+ NZTerms.getTermsVersion() + "\",\"agreements\":{\"E001\":true,\"E002\":true,\"N002\":false}}}");
		assertEquals(200L, saved.get("code"));

		assertEquals(false, content(dispatch("{\"uri\":\"Zinny://Terms.hasNewTerms\"}"), "hasNewTerms"));
	}

	@Test
	public void brokerKakaoRoutesCarryTheObjectsFields() throws Exception {
		login();

		// Both profile routes answer the same userProfile map. Its id arrives as a Long.
		Map<String, Object> me = content(dispatch("{\"uri\":\"Zinny://KakaoGameAPI.requestMe\"}"), "userProfile");
		assertEquals(90000001L, me.get("id"));
		Map<String, Object> profile = content(dispatch("{\"uri\":\"Zinny://KakaoUserProfile.getUserProfile\"}"), "userProfile");
		assertEquals(me, profile);

		// With offset 0 and limit 2, exactly two registered friends come back, and P90000002 comes
		// first.
		List<Map<String, Object>> friends = content(dispatch(
				"{\"uri\":\"Zinny://KakaoGameAPI.requestRegisteredFriends\",\"parameters\":{\"offset\":0,\"limit\":2}}"), "friendInfoList");
		assertEquals(2, friends.size());
		assertEquals("P90000002", friends.get(0).get("playerId"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void brokerLeaderboardRouteRanksFriendsAndMe() throws Exception {
		login();
		finish(background(KakaoManager::requestMe));   // the local player's own ranking entry needs the Kakao profile
		((Map<String, Object>) server.data().get("leaderboards")).put("LB_BROKER",
				JSONValue.parse("{\"seasonSeq\":3,\"scores\":{\"P90000001\":500,\"P90000002\":300,\"P90000003\":800}}"));

		Map<String, Object> answer = dispatch("{\"uri\":\"Zinny://KakaoFriendLeaderboard.loadFriendRankings\",\"parameters\":{\"leaderboardId\":\"LB_BROKER\"}}");

		// The Object cast makes assertEquals compare two Longs, as the json-simple value is a
		// Long.
		assertEquals(3L, (Object) content(answer, "seasonSeq"));
		List<Map<String, Object>> rankings = content(answer, "friendRankingInfos");
		assertEquals(3, rankings.size());
		assertEquals(800L, rankings.get(0).get("score"));
		assertEquals(2L, rankings.get(1).get("rank"));
		assertEquals(true, rankings.get(1).get("isLocalPlayer"));
		assertEquals("P90000001", ((Map<?, ?>) rankings.get(1).get("friendInfo")).get("playerId"));
	}

	@Test
	public void brokerUnknownUriAndBadRequestsAreErrorResults() throws Exception {
		// An unknown uri answers 4000 with the uri named in the description. Unparseable text and
		// requestInvitableFriends sent without parameters also answer 4000.
		Map<String, Object> unknown = dispatch("{\"uri\":\"Zinny://Nothing.here\",\"parameters\":{}}");
		assertEquals(4000L, unknown.get("code"));
		assertTrue(((String) unknown.get("description")).contains("Zinny://Nothing.here"));
		assertEquals(4000L, dispatch("not json").get("code"));
		assertEquals(4000L, dispatch("{\"uri\":\"Zinny://KakaoGameAPI.requestInvitableFriends\"}").get("code"));
	}
}
