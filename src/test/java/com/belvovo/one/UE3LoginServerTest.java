/*
 * Drives UE3Login's server-backed calls against a ZinnyServerStub that starts fresh in each setUp,
 * and checks both the fields UE3Login fills and what the server's live data records afterwards.
 * setUp fixes the order: start the server, initialize CoreManager, load the infodesk, log in
 * player 90000002, then give UE3Login a UE3JavaApp and a host activity before OnInit. Asynchronous
 * calls are awaited with ServerCallsTest.waitFor, mostly by counting UE3-tagged log lines with
 * printed. Tests that edit server.data() change what the server answers to the calls that follow.
 */
package com.belvovo.one;

import static com.welrador.zinny.ServerCallsTest.latestWebView;
import static com.welrador.zinny.ServerCallsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;

import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZInfodesk;
import com.welrador.zinny.NZPush;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.server.ZinnyServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

/** The server jobs of UE3Login (infodesk, mailbox, promotions, coupons, CS/notice, push), player P90000002. */
@RunWith(RobolectricTestRunner.class)
public class UE3LoginServerTest {

	/**
	 * Kept so tests can read and edit the server's data map between calls.
	 */
	private ZinnyServerStub server;
	private UE3Login login;

	@Before
	public void setUp() throws Exception {
		server = ZinnyServerStub.start();
		CoreManager.getInstance().initialize(RuntimeEnvironment.getApplication());
		// Both results are asserted so that a broken setup fails here, not later as a waitFor
		// timeout.
		assertTrue(NZInfodesk.loadInfodesk().isSuccess());
		assertTrue(CoreManager.getInstance().login(NZIdpAccount.createKakao2Account("90000002", "kakao-token", "80000002", "uuid-90000002")).isSuccess());
		// The host goes through setup(), the full lifecycle, while the UE3JavaApp below is only
		// built and never created.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		login = new UE3Login();
		// SetUp must run before OnInit.
		login.SetUp(Robolectric.buildActivity(UE3JavaApp.class).get(), host);
		login.OnInit();
	}

	/** Count of the lines UE3JavaApp.Print wrote that hold every part. */
	private static long printed(String... parts) {
		// Counts log entries under the "UE3" tag whose message contains every part. For example, a
		// line matches printed("useCoupon(WELCOME-ONE)", "\"code\":200") only if it holds both
		// substrings. With no parts, every line counts. Logs accumulate for the whole test, so
		// each wait uses parts that an earlier call could not have matched.
		return ShadowLog.getLogsForTag("UE3").stream().filter(log -> {
			for (String part : parts) {
				if (!log.msg.contains(part)) {
					return false;
				}
			}
			return true;
		}).count();
	}

	/**
	 * latestWebView idles the looper and asserts that the dialog is showing before its WebView is
	 * read.
	 */
	private static String latestWebViewUrl() {
		return shadowOf(latestWebView()).getLastLoadedUrl();
	}

	@Test
	public void currentInfodeskGivesTheServerAndCdnAddresses() {
		// Synchronous: the three address fields are set on return, with no wait.
		login.GetCurrentInfodesk();
		assertEquals("http://127.0.0.1:18650/game", login.m_szAuthIpAddress);
		assertEquals("http://127.0.0.1:18650/cdn", login.m_szDownLoadAddress);
		assertEquals("http://127.0.0.1:18650/cdn", login.m_szCDN2);
	}

	@Test
	public void messagesAreLoadedPageByPageThenAMailboxWithoutSettingAnswers461() throws Exception {
		login.loadMessages();
		// A next-page key of -1 marks the last page. By then, three page loads together hold 25
		// messages.
		waitFor(() -> printed("getNextPageKey: -1") == 1);
		assertEquals(3, printed("NZMessage.loadMessages: "));
		assertEquals(25, login.m_listPostMessage.size());

		((Map<?, ?>) ((Map<?, ?>) server.data().get("mailboxes")).get("one_mailbox_test")).remove("setting");
		login.loadMessages();
		waitFor(() -> printed("No Setting Message!") == 1);
		assertTrue(login.m_listPostMessage.isEmpty());
	}

	@Test
	public void onlyStartingPromotionsAreListedAndTheEndingOneKeptApart() throws Exception {
		login.OnLoadPromotion();
		waitFor(() -> login.m_listStartPromotion.size() == 2 && login.m_listEndPromotion.size() == 1);
		String list = login.GetPromotionListString();
		// The list string wraps each starting promotion in brackets and joins them with no
		// separator.
		assertEquals("[" + login.m_listStartPromotion.get(0) + "][" + login.m_listStartPromotion.get(1) + "]", list);
		assertTrue(list.contains("\"promotionId\":101") && list.contains("\"promotionId\":102") && !list.contains("\"promotionId\":201"));
		assertTrue(login.GetEndPromotion().contains("\"promotionId\":201"));
	}

	@Test
	public void couponIsUsedByCodeAndThroughThePopup() throws Exception {
		login.OnUseCoupon("WELCOME-ONE");
		waitFor(() -> printed("useCoupon(WELCOME-ONE)", "\"code\":200") == 1);
		// The second use of the same code is expected to log 461. The wait matches on the code,
		// because the first call's 200 line is still in the log.
		login.OnUseCoupon("WELCOME-ONE");
		waitFor(() -> printed("useCoupon(WELCOME-ONE)", "\"code\":461") == 1);

		login.OnShowCouponPopup();
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(popup).getView()).setText(" VIP-P90000002 ");
		popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> printed("showCouponPopup", "\"code\":200") == 1);
		Map<?, ?> vip = (Map<?, ?>) ((List<?>) server.data().get("coupons")).stream()
				.filter(c -> "VIP-P90000002".equals(((Map<?, ?>) c).get("code"))).findFirst().get();
		assertEquals("[\"P90000002\"]", vip.get("usedBy").toString());

		login.OnShowCouponPopup();
		// Cancelling the popup sends no coupon, and a 9001 line is expected instead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> printed("showCouponPopup", "\"code\":9001") == 1);
	}

	@Test
	public void csAndNoticePagesOpenInTheWebDialog() throws Exception {
		login.OnShowCS();
		assertEquals("http://127.0.0.1:18650/web/cs", latestWebViewUrl());
		// The CS dialog is closed first so that the notice dialog is the only one showing.
		ShadowDialog.getLatestDialog().dismiss();

		login.OnShowNotice();
		assertEquals("http://127.0.0.1:18650/web/notice", latestWebViewUrl());
		WebView notice = latestWebView();
		// A true return means the view does not load the custom-scheme link, and UE3Login logs it
		// as a deep link instead.
		assertTrue(shadowOf(notice).getWebViewClient().shouldOverrideUrlLoading(notice, "belvovoone://event/season12"));
		waitFor(() -> printed("showNoticeView(deepLinkUrl): belvovoone://event/season12") == 1);
	}

	@Test
	public void pushOptionsAreReadFromThePlayerAndStoredOnTheServer() throws Exception {
		// Read synchronously from the logged-in player's push options.
		login.GetAllNZPushStatus();
		assertTrue(login.m_flagPush);
		assertFalse(login.m_flagPushNight);

		login.OnSetPush(false);
		login.OnSetPushNight(true);
		// Both setters are asynchronous. The wait ends once NZPush reports both new values.
		waitFor(() -> !NZPush.isEnablePush("player") && NZPush.isEnablePush("night"));
		login.GetAllNZPushStatus();
		assertFalse(login.m_flagPush);
		assertTrue(login.m_flagPushNight);
		// The first server player is checked to be P90000002, so the stored pushOption values
		// belong to the logged-in player.
		Map<?, ?> player = (Map<?, ?>) ((List<?>) server.data().get("players")).get(0);
		assertEquals("P90000002", player.get("playerId"));
		assertEquals(false, ((Map<?, ?>) player.get("pushOption")).get("player"));
		assertEquals(true, ((Map<?, ?>) player.get("pushOption")).get("night"));
	}
}
