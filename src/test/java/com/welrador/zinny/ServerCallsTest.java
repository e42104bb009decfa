/*
 * Calls NZTerms, NZCoupon, NZMessage, NZSocialLeaderboard and NZKakaoFriendLeaderboard against a
 * ZinnyServerStub restarted in setUp, and checks the server's CDN range answers. setUp initializes
 * CoreManager, logs out and loads the infodesk without logging in, so each test chooses when, and
 * as whom, to log in through login. Most calls block and return an NZResult. Callback forms are
 * awaited with waitFor, which idles the main looper where their results are delivered. waitFor and
 * latestWebView are public static because UE3LoginServerTest uses them; this waitFor takes a
 * BooleanSupplier and stops after a fixed number of rounds, unlike NZAuthTest's clock-based one.
 */
package com.welrador.zinny;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.kakao.KakaoAccountStub;
import com.welrador.zinny.NZMessage.NZMessageResponse;
import com.welrador.zinny.NZMessage.NZMessageState;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.idp.kakao.KakaoManager;
import com.welrador.zinny.idp.kakao.NZKakaoFriendLeaderboard;
import com.welrador.zinny.idp.kakao.NZKakaoFriendLeaderboard.NZKakaoFriendRankingInfo;
import com.welrador.zinny.idp.kakao.NZKakaoFriendLeaderboard.NZKakaoFriendRankingResponse;
import com.welrador.zinny.server.ZinnyServerStub;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The SDK's server calls (NZTerms, coupons, mailbox, friend ranks) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

	/**
	 * Holds a copy of the server data file and a cdn folder for the range test, and is deleted
	 * after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ZinnyServerStub server;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		server = ZinnyServerStub.start();
		CoreManager.getInstance().initialize(RuntimeEnvironment.getApplication());
		CoreManager.getInstance().logout();
		assertTrue(NZInfodesk.loadInfodesk().isSuccess());
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	static NZLocalPlayer login(String kakaoId) {
		// The Kakao id gives the other account values. For example, 90000001 gives "8" + "0000001"
		// = 80000001 and uuid-90000001, with a fixed token. A failure message shows the whole
		// result.
		NZResult<NZLocalPlayer> result = CoreManager.getInstance().login(
				NZIdpAccount.createKakao2Account(kakaoId, "kakao-token", "8" + kakaoId.substring(1), "uuid-" + kakaoId));
		assertTrue(result.toString(), result.isSuccess());
		return result.getContent();
	}

	/** Idles the main looper (AsyncTask results, UI-thread posts) until done. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 2000 rounds of idle plus a 5 ms sleep before failing.
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 2000);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static WebView latestWebView() {
		// Idling first lets a dialog posted to the main thread be shown. The WebView is the first
		// child of the dialog's content view.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		return (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void termsAreSavedOnlyAfterLoginAndRefreshThePlayer() throws Exception {
		Map<String, Boolean> agreements = new LinkedHashMap<String, Boolean>();
		agreements.put(NZTerms.TERMS_CODE_SERVICE, true);
		agreements.put(NZTerms.TERMS_CODE_PUSH_NIGHT, false);
		assertEquals("2", NZTerms.getTermsVersion());
		// Before any login, saving is refused with 3002 even for the current version "2".
		assertEquals(3002, NZTerms.saveAgreement("2", agreements).getCode());

		login("90000001");
		assertTrue(NZTerms.hasNewTerms());
		// An empty version and an empty agreement map are each refused with 4000.
		assertEquals(4000, NZTerms.saveAgreement("", agreements).getCode());
		assertEquals(4000, NZTerms.saveAgreement("2", new LinkedHashMap<String, Boolean>()).getCode());

		List<NZResult<Void>> answers = new ArrayList<NZResult<Void>>();
		NZTerms.saveAgreement("2", agreements, answers::add);
		// The callback form's result arrives through the main looper, so the list fills only while
		// waitFor idles.
		waitFor(() -> !answers.isEmpty());
		assertEquals(200, answers.get(0).getCode());
		assertFalse(NZTerms.hasNewTerms());
		// The saved booleans appear in the current player's agreement map as "Y"/"N" strings keyed
		// by terms code.
		Map<?, ?> agreed = (Map<?, ?>) NZLocalPlayer.getCurrentPlayer().get("agreement");
		assertEquals("Y", agreed.get("E001"));
		assertEquals("N", agreed.get("N003"));

		// Saving the older version "1" succeeds but brings new terms back, and a fresh login
		// returns version 1 in the agreement.
		assertEquals(200, NZTerms.saveAgreement("1", agreements).getCode());
		assertTrue(NZTerms.hasNewTerms());
		assertTrue(login("90000001").get("agreement").toString().contains("\"version\":\"1\""));
	}

	@Test
	public void showTermsViewOpensTheUrlOfTheCode() {
		// Opens the web dialog synchronously; latestWebView finds it after a single idle.
		NZTerms.showTermsView(host, NZTerms.TERMS_CODE_PRIVACY);
		assertEquals("http://127.0.0.1:18650/web/terms/E002", shadowOf(latestWebView()).getLastLoadedUrl());
	}

	private static int coupon(String code) {
		return NZCoupon.useCoupon(code).getCode();
	}

	@Test
	public void couponIsUsedOnceAndEachRefusalHasItsCode() {
		// Before login, 3002. After it, each code hits a different refusal in the server's coupon
		// data, and WELCOME-ONE succeeds once per player.
		assertEquals(3002, coupon("WELCOME-ONE"));
		login("90000002");
		assertEquals(4000, coupon(""));
		assertEquals(200, coupon("WELCOME-ONE"));
		assertEquals(461, coupon("WELCOME-ONE"));
		assertEquals(465, coupon("WELCOME-AGAIN"));
		assertEquals(460, coupon("NO-SUCH-CODE"));
		assertEquals(462, coupon("SPRING-2020"));
		assertEquals(463, coupon("SUMMER-2099"));
		assertEquals(464, coupon("LAUNCH-FIRST"));
		assertEquals(200, coupon("VIP-P90000002"));

		login("90000004");
		// The VIP coupon, already used by P90000002, answers 403 for another player, while
		// WELCOME-ONE still succeeds for this new player.
		assertEquals(403, coupon("VIP-P90000002"));
		assertEquals(200, coupon("WELCOME-ONE"));
		// Setting this flag in the live data changes the next answer to 503.
		server.data().put("couponMaintenance", true);
		assertEquals(503, coupon("WELCOME-AGAIN"));
	}

	@Test
	public void mailboxPagesEndWithKeyMinusOneAndUnsetMailboxAnswers461() {
		login("90000002");
		List<NZMessageState> states = Arrays.asList(NZMessageState.UNREAD, NZMessageState.READ);
		List<Object> ids = new ArrayList<Object>();
		List<Long> keys = new ArrayList<Long>();
		// Paging starts from Long.MAX_VALUE and follows each page's next key until -1. With 10 per
		// page, the first page holds ids 26 to 17, so the key is 17. The next holds 16 to 6,
		// skipping 13, so the key is 6. The last holds 5 to 1, and the key is -1: 10 + 10 + 5 =
		// 25.
		long key = Long.MAX_VALUE;
		do {
			NZMessageResponse page = NZMessage.loadMessages("one_mailbox_test", states, key, 10).getContent();
			assertEquals(25, page.getTotalCount());
			assertEquals(100, page.getMaxCount());
			for (NZMessage message : page.getMessages()) {
				ids.add(message.get("messageId"));
			}
			key = page.getNextPageKey();
			keys.add(key);
		} while (key != -1);

		assertEquals(Arrays.asList(17L, 6L, -1L), keys);
		assertEquals(25, ids.size());
		assertEquals(26L, ids.get(0));
		assertFalse(ids.contains(13L));
		assertEquals(1L, ids.get(24));
		// Filtering to READ alone leaves a total of 8 of the 25.
		assertEquals(8, NZMessage.loadMessages("one_mailbox_test", Arrays.asList(NZMessageState.READ), Long.MAX_VALUE, 50).getContent().getTotalCount());
		// A mailbox without a setting answers 461.
		assertEquals(461, NZMessage.loadMessages("one_event_mailbox", states, Long.MAX_VALUE, 10).getCode());
	}

	/**
	 * Formats each entry as id:score:rank, separated by spaces.
	 */
	private static String ranks(List<NZSocialLeaderboard.NZSocialRankingInfo> infos) {
		StringBuilder text = new StringBuilder();
		for (NZSocialLeaderboard.NZSocialRankingInfo info : infos) {
			text.append(info.getPlayerId()).append(':').append(info.getScore()).append(':').append(info.getRanking()).append(' ');
		}
		return text.toString().trim();
	}

	@Test
	public void socialRanksAreAmongOnlyTheGivenPlayers() {
		login("90000001");
		// Only the given players are ranked, and equal scores share a rank: 5200 twice gives rank
		// 2 for both. P90000006 has an entry only in the last season.
		List<String> given = Arrays.asList("P90000001", "P90000002", "P90000003", "P90000006");
		NZSocialLeaderboard.NZSocialRankingResponse now = NZSocialLeaderboard.loadSocialRankings("one_weekly", given).getContent();
		assertEquals(12, now.getSeasonSeq());
		assertEquals("P90000002:8300:1 P90000001:5200:2 P90000003:5200:2", ranks(now.getSocialRankingInfos()));
		NZSocialLeaderboard.NZSocialRankingResponse last = NZSocialLeaderboard.loadSocialLastSeasonRankings("one_weekly", given).getContent();
		assertEquals(11, last.getSeasonSeq());
		assertEquals("P90000006:7700:1 P90000001:7000:2 P90000003:6400:3 P90000002:3100:4", ranks(last.getSocialRankingInfos()));
		// An unknown leaderboard id answers 4000.
		assertEquals(4000, NZSocialLeaderboard.loadSocialRankings("no_board", given).getCode());
	}

	private static String friendRanks(NZResult<NZKakaoFriendRankingResponse> result) {
		// Prints "season N:", then id:score:rank for each friend, with * marking the local player.
		StringBuilder text = new StringBuilder("season " + result.getContent().getSeasonSeq() + ":");
		for (NZKakaoFriendRankingInfo info : result.getContent().getFriendRankingInfos()) {
			text.append(' ').append(info.getFriendInfo().getId()).append(':').append(info.getScore()).append(':')
					.append(info.getRanking()).append(info.isLocalPlayer() ? "*" : "");
		}
		return text.toString();
	}

	@Test
	public void kakaoFriendsAndTheLocalPlayerAreRankedByTheServer() throws Exception {
		KakaoAccountStub.reset();
		KakaoAccountStub.setSignedUp(true);
		KakaoAccountStub.openSession();
		// The profile is requested before login because the local player's ranking entry needs it.
		assertTrue(KakaoManager.requestMe().isSuccess());
		login("90000001");

		List<NZResult<NZKakaoFriendRankingResponse>> answers = new ArrayList<NZResult<NZKakaoFriendRankingResponse>>();
		NZKakaoFriendLeaderboard.loadFriendRankings("one_weekly", answers::add);
		NZKakaoFriendLeaderboard.loadFriendLastSeasonRankings("one_weekly", answers::add);
		// Both callbacks may arrive in either order, so the check below uses contains rather than
		// positions.
		waitFor(() -> answers.size() == 2);
		List<String> texts = Arrays.asList(friendRanks(answers.get(0)), friendRanks(answers.get(1)));
		assertTrue(texts.toString(), texts.contains(
				"season 12: 90000005:9900:1 90000002:8300:2 90000003:5200:3 90000001:5200:3* 90000004:1200:5"));
		assertTrue(texts.toString(), texts.contains("season 11: 90000006:7700:1 90000001:7000:2* 90000003:6400:3 90000002:3100:4"));
	}

	@Test
	public void cdnAnswersRangeWithThePartialBody() throws Exception {
		// The body's bytes are 0 to 99, so any range can be checked against a slice of it.
		byte[] body = new byte[100];
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) i;
		}
		Files.copy(Paths.get("stubs/data/zinny.json"), tmp.getRoot().toPath().resolve("zinny.json"));
		Files.write(tmp.newFolder("cdn").toPath().resolve("Patch_Test.zip"), body);
		// The restarted server reads this copied data file, and the test expects Patch_Test.zip
		// from the cdn folder next to it to be served.
		System.setProperty("zinny.data", new File(tmp.getRoot(), "zinny.json").getPath());
		try {
			ZinnyServerStub.start();
			HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:18650/cdn/Patch_Test.zip").openConnection();
			// An open-ended range from byte 40 of 100 answers 206 with bytes 40-99, which is 60
			// bytes.
			conn.setRequestProperty("Range", "bytes=40-");
			assertEquals(206, conn.getResponseCode());
			assertEquals("bytes 40-99/100", conn.getHeaderField("Content-Range"));
			assertArrayEquals(Arrays.copyOfRange(body, 40, 100), conn.getInputStream().readAllBytes());
			conn = (HttpURLConnection) new URL("http://127.0.0.1:18650/cdn/Patch_Test.zip").openConnection();
			// Without a Range header, the full 100 bytes are announced.
			assertEquals(100, conn.getContentLength());
			assertEquals(404, ((HttpURLConnection) new URL("http://127.0.0.1:18650/cdn/none.zip").openConnection()).getResponseCode());
		} finally {
			System.clearProperty("zinny.data");
			// Clearing the property and restarting puts the default data back for later tests,
			// even if an assertion failed.
			ZinnyServerStub.start();
		}
	}
}
