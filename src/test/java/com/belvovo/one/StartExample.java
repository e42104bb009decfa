package com.belvovo.one;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.kakao.KakaoAccountStub;
import com.welrador.zinny.server.ZinnyServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The start example: the program under Robolectric with the stand-ins (server/CDN, Kakao, billing,
 * engine). Run it with `mvn -B test -Dtest=StartExample` (the default test run leaves it out).
 * The host's part only: a GL10 answering an extension string, storage stats, a landscape screen,
 * creating each activity the app starts and returning its result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class StartExample
{
	/**
	 * Log lines that are printed; the two NZ entries print only when the message has no
	 * "code=200".
	 */
	static final String szPrinted = "ActivityStep|RendererType|StartDownLoad szUrl|UnZip File\\[|Logged in player|Start complete|NZSdk.initialize: (?!.*code=200)|NZAuth.login: (?!.*code=200)";
	/**
	 * Index of the next UE3 log line to check, kept across calls so each line prints once; Run
	 * resets it.
	 */
	static int m_nLogIndex = 0;
	/**
	 * Kept so that a relaunch can pause, stop and destroy the earlier instance first.
	 */
	static ActivityController<UE3JavaApp> m_pController = null;

	@Test
	public void Start() throws Exception
	{
		System.out.println(Run("GL_OES_rgb8_rgba8 GL_EXT_texture_compression_s3tc GL_OES_compressed_ETC1_RGB8_texture", 60000).m_flagStartComplete
			? "Start reached the game." : "Start did not complete.");
	}

	/** Starts the server/CDN stand-in on its data, builds UE3JavaApp and hosts it until the start is complete. */
	static UE3JavaApp Run(String szExtensions, long lTimeoutMs) throws Exception
	{
		// Run resets ZinnyServerStub and the Kakao account; Launch alone keeps their state for a
		// relaunch in the same process.
		ZinnyServerStub.start();
		KakaoAccountStub.reset();
		m_nLogIndex = 0;
		return Launch(szExtensions, lTimeoutMs);
	}

	/** One launch of UE3JavaApp in this process (its controller kept in m_pController), hosted until the start is complete. */
	static UE3JavaApp Launch(String szExtensions, long lTimeoutMs) throws Exception
	{
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
		m_pController = Robolectric.buildActivity(UE3JavaApp.class).setup();
		UE3JavaApp pApp = m_pController.get();
		Host(pApp, pApp, szExtensions, lTimeoutMs);
		return pApp;
	}

	/** Creates each activity started (an outside screen, such as the KakaoTalk login, just accepts) and returns results. */
	static void Host(UE3JavaApp pApp, Activity pFirst, String szExtensions, long lTimeoutMs) throws Exception
	{
		// The bottom entry has no controller and request code -1; it is never popped (size > 1)
		// and gets no result.
		List<Object[]> listStack = new ArrayList<Object[]>();	// activity, controller, request intent, request code
		listStack.add(new Object[] { pFirst, null, null, -1 });
		// Ends on start complete, on the app finishing, or at the timeout without an exception;
		// callers check m_flagStartComplete.
		for (long lEnd = System.currentTimeMillis() + lTimeoutMs; !pApp.m_flagStartComplete && !pApp.isFinishing() && System.currentTimeMillis() < lEnd; )
		{
			shadowOf(Looper.getMainLooper()).idle();
			PrintLog();
			Object[] pTop = listStack.get(listStack.size() - 1);
			IntentForResult pStarted = shadowOf(pApp).getNextStartedActivityForResult();
			if (pStarted != null)
			{
				ComponentName pComponent = pStarted.intent.getComponent();
				System.out.println("[host] started " + (pComponent != null ? pComponent.getShortClassName() : pStarted.intent.getAction()));
				// An intent with no component is an outside screen: with a request code it gets
				// RESULT_OK and an empty intent, without one it is dropped.
				if (pComponent == null && pStarted.requestCode >= 0)
					shadowOf((Activity) pTop[0]).receiveResult(pStarted.intent, Activity.RESULT_OK, new Intent());
				else if (pComponent != null)
				{
					ActivityController<? extends Activity> pController = Robolectric.buildActivity(
						Class.forName(pComponent.getClassName()).asSubclass(Activity.class), pStarted.intent).setup();
					listStack.add(new Object[] { pController.get(), pController, pStarted.intent, pStarted.requestCode });
					// No GL surface comes into being here, so the renderer's onSurfaceCreated is
					// called by hand.
					if (pController.get() instanceof RendererActivity)
						SurfaceCreated((RendererActivity) pController.get(), szExtensions);
				}
			}
			else if (listStack.size() > 1 && ((Activity) pTop[0]).isFinishing())
			{
				// Reached only in a round where nothing new was started, so the top activity
				// finishes before the one beneath it.
				listStack.remove(listStack.size() - 1);
				Activity pDone = (Activity) pTop[0];
				// Only starts with a request code of 0 or more get a result back.
				if ((Integer) pTop[3] >= 0)
					shadowOf((Activity) listStack.get(listStack.size() - 1)[0]).receiveResult((Intent) pTop[2], shadowOf(pDone).getResultCode(), shadowOf(pDone).getResultIntent());
				((ActivityController<?>) pTop[1]).pause().stop().destroy();
			}
			else
				Thread.sleep(10);
		}
		// One last idle and print, so work posted in the final round still shows.
		shadowOf(Looper.getMainLooper()).idle();
		PrintLog();
	}

	/** What GLSurfaceView would do once its surface exists: the renderer meets a GL answering the extension string. */
	static void SurfaceCreated(RendererActivity pActivity, final String szExtensions) throws Exception
	{
		GLSurfaceView pView = (GLSurfaceView) ((ViewGroup) pActivity.findViewById(android.R.id.content)).getChildAt(0);
		// mRenderer is a private field of GLSurfaceView, so it is read by reflection.
		Field pRenderer = GLSurfaceView.class.getDeclaredField("mRenderer");
		pRenderer.setAccessible(true);
		// glGetString(GL_EXTENSIONS) returns szExtensions and any other glGetString the fixed name
		// GraphicsKeyboardTest asserts; every other GL call returns null.
		GL10 pGL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(p, m, a) -> m.getName().equals("glGetString") ? ((Integer) a[0] == GL10.GL_EXTENSIONS ? szExtensions : "Stand-in GPU") : null);
		((GLSurfaceView.Renderer) pRenderer.get(pView)).onSurfaceCreated(pGL, null);
	}

	static void PrintLog()
	{
		List<ShadowLog.LogItem> listLog = ShadowLog.getLogsForTag("UE3");
		// (?s) lets "." match newlines, so messages of several lines match too.
		for (; m_nLogIndex < listLog.size(); m_nLogIndex++)
			if (listLog.get(m_nLogIndex).msg.matches("(?s).*(" + szPrinted + ").*"))
				System.out.println("[app] " + listLog.get(m_nLogIndex).msg);
	}
}
