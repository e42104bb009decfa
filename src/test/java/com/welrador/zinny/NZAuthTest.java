/*
 * Runs NZSdk.initialize and NZAuth's login, logout and unregister paths with KakaoAccountStub and
 * ZinnyServerStub, the test acting as the app: it starts SDK calls on worker threads and pumps the
 * main looper while they wait. setUp starts the server, resets the Kakao account, logs out any
 * player CoreManager still holds, and initializes the SDK, asserting that a current infodesk
 * exists. firstLogin plays a full first login. NZAuth.login makes the host start NZAuthActivity,
 * which starts a Kakao login for a result; the test builds that activity and feeds RESULT_OK back.
 * background, waitFor and finish are shared with BrokerWebTest.
 */
package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.kakao.KakaoAccountStub;
import com.kakao.auth.Session;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.server.ZinnyServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Supplier;

/**
 * SDK start and Kakao login, through the Kakao stand-in and the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NZAuthTest {

	private Activity host;
	private ZinnyServerStub server;

	@Before
	public void setUp() throws Exception {
		server = ZinnyServerStub.start();
		KakaoAccountStub.reset();
		// The CoreManager instance outlives a single test, so a player from an earlier test is
		// cleared here and isAuthorized starts false.
		CoreManager.getInstance().logout();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(200, finish(background(() -> NZSdk.initialize(host))).getCode());
		assertNotNull(NZInfodesk.getCurrentInfodesk());
	}

	// ---- the test plays the host: threads, the main looper, activities ----

	static <T> FutureTask<T> background(Callable<T> call) {
		// Each call gets its own new thread. The FutureTask keeps the call's result or exception
		// for finish.
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		return task;
	}

	static <T> T waitFor(Supplier<T> supplier) throws InterruptedException {
		// Polls until the supplier gives a value that is neither null nor Boolean.FALSE, idling
		// the main looper each round, and fails after 15 seconds. Any other value, such as an
		// Intent or a Dialog, is returned, so it also waits for objects.
		long end = System.currentTimeMillis() + 15000;
		T value;
		while ((value = supplier.get()) == null || Boolean.FALSE.equals(value)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(2);
		}
		// One more idle runs whatever the last change posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		return value;
	}

	static <T> T finish(FutureTask<T> task) throws Exception {
		// get rethrows a failure of the call wrapped in ExecutionException.
		waitFor(task::isDone);
		return task.get();
	}

	/** Starts the login and returns NZAuthActivity once created (it has opened the Kakao session). */
	private ActivityController<NZAuthActivity> startAuthActivity() throws Exception {
		// getNextStartedActivity removes the intent it returns, so each started activity is seen
		// once. setup() drives the built NZAuthActivity through create, start and resume.
		Intent intent = waitFor(() -> shadowOf(host).getNextStartedActivity());
		assertEquals(NZAuthActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(NZAuthActivity.class, intent).setup();
	}

	/** First login: KakaoTalk answers RESULT_OK to the login screen NZAuthActivity started. */
	private NZLocalPlayer firstLogin() throws Exception {
		FutureTask<NZResult<NZLocalPlayer>> login = background(() -> NZAuth.login(host));
		NZAuthActivity authActivity = startAuthActivity().get();
		// NZAuthActivity started the Kakao login for a result. Feeding RESULT_OK with an empty
		// intent back to it lets NZAuth.login finish.
		IntentForResult talkLogin = shadowOf(authActivity).getNextStartedActivityForResult();
		assertEquals(KakaoAccountStub.LOGIN_ACTION, talkLogin.intent.getAction());
		shadowOf(authActivity).receiveResult(talkLogin.intent, Activity.RESULT_OK, new Intent());
		NZResult<NZLocalPlayer> result = finish(login);
		assertEquals(200, result.getCode());
		assertTrue(authActivity.isFinishing());
		shadowOf(host).clearNextStartedActivities();   // the started-activity list is shared by all activities
		return result.getContent();
	}

	@SuppressWarnings("unchecked")
	private long serverPlayers(String playerId) {
		// Counts server player records with this id. The tests expect 0 or 1.
		return ((List<Map<String, Object>>) server.data().get("players")).stream()
				.filter(p -> playerId.equals(p.get("playerId"))).count();
	}

	// ---- jobs ----

	@Test
	public void firstLoginSignsUpCreatesThePlayerAndShowsItsAgreement() throws Exception {
		assertFalse(NZAuth.isAuthorized());
		assertEquals(false, KakaoAccountStub.user().get("signed_up"));
		assertEquals(0, serverPlayers("P90000001"));

		assertEquals("P90000001", firstLogin().getPlayerId());
		assertTrue(NZAuth.isAuthorized());
		assertTrue(Session.getCurrentSession().isOpened());
		assertEquals(true, KakaoAccountStub.user().get("signed_up"));
		assertEquals(1, serverPlayers("P90000001"));
		assertNotNull(CoreManager.getInstance().getAccessToken());

		// the new player has agreed to nothing; once it agrees, NZTerms sees the local player's agreement
		assertTrue(NZTerms.hasNewTerms());
		String version = NZTerms.getTermsVersion();
		// saveAgreement blocks, so it runs in the background. Agreeing to the service terms alone
		// is enough for hasNewTerms to turn false.
		assertEquals(200, finish(background(() -> NZTerms.saveAgreement(version,
				Collections.singletonMap(NZTerms.TERMS_CODE_SERVICE, true)))).getCode());
		assertFalse(NZTerms.hasNewTerms());
	}

	@Test
	public void loginAgainUsesTheSavedAccount() throws Exception {
		firstLogin();
		KakaoAccountStub.restart();   // as after an app restart: session closed, token kept
		CoreManager.getInstance().logout();
		assertFalse(NZAuth.isAuthorized());

		// The login ends with 200 although no login screen is started, as the next line checks.
		NZResult<NZLocalPlayer> result = finish(background(() -> NZAuth.login(host)));

		assertEquals(200, result.getCode());
		assertNull(shadowOf(host).getNextStartedActivity());   // checkAuth, no login screen
		assertEquals("P90000001", NZLocalPlayer.getCurrentPlayer().getPlayerId());
		assertEquals(1, serverPlayers("P90000001"));
	}

	@Test
	public void logout() throws Exception {
		firstLogin();
		NZResult<?>[] answer = new NZResult<?>[1];

		// The callback stores its result in the one-slot array, and waitFor returns once that slot
		// is non-null.
		NZAuth.logout(result -> answer[0] = result);
		waitFor(() -> answer[0]);

		assertEquals(200, answer[0].getCode());
		assertFalse(NZAuth.isAuthorized());
		assertNull(CoreManager.getInstance().getAccessToken());
		assertFalse(Session.getCurrentSession().isOpened());
		// Logout keeps the server's player record; only unregister below removes it.
		assertEquals(1, serverPlayers("P90000001"));
	}

	@Test
	public void unregisterUnlinksKakaoAndRemovesThePlayer() throws Exception {
		firstLogin();

		assertEquals(200, finish(background(NZAuth::unregister)).getCode());

		assertFalse(NZAuth.isAuthorized());
		assertEquals(false, KakaoAccountStub.user().get("signed_up"));
		assertEquals(0, serverPlayers("P90000001"));
	}

	@Test
	public void activityDestroyedBeforeTheSessionAnswersIs4010() throws Exception {
		FutureTask<NZResult<NZLocalPlayer>> login = background(() -> NZAuth.login(host));
		// The activity is destroyed before any Kakao result reaches it, and the pending login ends
		// with 4010.
		startAuthActivity().pause().stop().destroy();

		assertEquals(4010, finish(login).getCode());
		assertFalse(NZAuth.isAuthorized());
		assertFalse(Session.getCurrentSession().isOpened());
	}

	@Test
	public void manifestWithoutKakaoAppKeyIs4000() throws Exception {
		// Removing the AppKey from the installed package's metadata makes a new initialize answer
		// 4000 with the key named in the description.
		shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName())
				.applicationInfo.metaData.remove("com.kakao.sdk.AppKey");

		NZResult<Void> result = finish(background(() -> NZSdk.initialize(host)));

		assertEquals(4000, result.getCode());
		assertTrue(result.getDescription().contains("com.kakao.sdk.AppKey"));
	}

	@Test
	public void activityResultLoginWithoutNetworkIs1001() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, calling onActivityResult directly with the Kakao request code
		// answers 1001 and leaves the user unauthorized.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		NZResult<NZLocalPlayer> result = finish(background(() -> NZAuth.onActivityResult(host,
				KakaoAccountStub.LOGIN_REQUEST_CODE, Activity.RESULT_OK, new Intent())));

		assertEquals(1001, result.getCode());
		assertFalse(NZAuth.isAuthorized());
	}
}
