/*
 * Robolectric tests that set fake device values through shadows in SetUp, build the app activity
 * and call ApplicationInformation.Init, then check what it reports: model, versions, a UUID
 * derived from the ids, MAC address, memory warnings, network state, free storage and memory,
 * crash counting, file round trips, MD5 of a dex entry, and the restart alarm and reinstall
 * intent.
 */
package com.belvovo.one;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/** ApplicationInformation after Init, on what the host reports. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest
{
	UE3JavaApp m_pApp;

	@Before
	public void SetUp()
	{
		Context pContext = RuntimeEnvironment.getApplication();
		ShadowBuild.setModel("SM-T100");
		// The device id, SIM serial and ANDROID_ID set here are the inputs of the UUID checked in
		// ValuesFromHost, so changing any of them changes that expectation.
		shadowOf((TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		shadowOf((TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("8982300000000001");
		Settings.Secure.putString(pContext.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
		WifiInfo pWifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(pWifiInfo).setMacAddress("02:1a:2b:3c:4d:5e");
		shadowOf((WifiManager) pContext.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(pWifiInfo);
		// get() returns the activity without running its lifecycle callbacks, so Init is called
		// directly on it.
		m_pApp = Robolectric.buildActivity(UE3JavaApp.class).get();
		ApplicationInformation.Init(m_pApp, UE3JavaApp.szContentFolder);
	}

	@Test
	public void ValuesFromHost()
	{
		assertEquals("SM-T100", ApplicationInformation.GetModel());
		assertEquals(String.valueOf(android.os.Build.VERSION.SDK_INT), ApplicationInformation.GetOSVersion());
		assertEquals("1.0", ApplicationInformation.GetAppVersion());
		// The expected UUID uses String.hashCode values. The ANDROID_ID hash, sign-extended, forms
		// the high 64 bits. The low 64 bits put the device id hash in the upper half, ORed with
		// the SIM serial hash; a negative SIM hash is sign-extended and would fill that upper half
		// with ones.
		assertEquals(new UUID("a1b2c3d4e5f60708".hashCode(), ((long) "356938035643809".hashCode() << 32) | "8982300000000001".hashCode()).toString(),
			ApplicationInformation.m_szUUID);
		assertEquals("02:1a:2b:3c:4d:5e", ApplicationInformation.m_szMacAddress);

		m_pApp.onLowMemory();
		m_pApp.onLowMemory();
		assertEquals(2, ApplicationInformation.GetNumMemoryWarnings());

		ConnectivityManager pConnectivity = (ConnectivityManager) m_pApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is connected and mobile is disconnected, so network use is expected to be possible
		// through Wi-Fi alone.
		shadowOf(pConnectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
			ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(pConnectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
			ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		assertTrue(ApplicationInformation.IsWifiNetworkConnected());
		assertFalse(ApplicationInformation.IsMobileNetworkConnected());
		assertTrue(ApplicationInformation.CanUseNetwork());

		// Free and available blocks are both 300, so the check holds whichever count is read. The
		// expected value assumes 4096 bytes per block: 300 × 4096 = 1,228,800 bytes.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 300, 300);
		assertEquals(300L * 4096, ApplicationInformation.GetStorageFreeSpaceBytes());
		ActivityManager.MemoryInfo pMemory = new ActivityManager.MemoryInfo();
		// 700 × 1,048,576 bytes is set, and GetFreeMemory is expected to report 700, which is
		// whole mebibytes.
		pMemory.availMem = 700L * 1048576;
		shadowOf((ActivityManager) m_pApp.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(pMemory);
		assertEquals(700, ApplicationInformation.GetFreeMemory());
	}

	@Test
	public void CrashCountedOnceBeforeThePreviousHandler()
	{
		final List<String> listHandled = new ArrayList<String>();
		Thread.UncaughtExceptionHandler pDefault = Thread.getDefaultUncaughtExceptionHandler();
		// The recording handler stores the crash count it sees, so "boom after 1" shows the crash
		// was counted before this handler ran.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> listHandled.add(e.getMessage() + " after " + ApplicationInformation.GetNumCrashes()));
		try
		{
			ApplicationInformation.Init(m_pApp, UE3JavaApp.szContentFolder);
			ApplicationInformation.Init(m_pApp, UE3JavaApp.szContentFolder);	// a second launch does not count twice
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
		}
		finally
		{
			// The original default handler is restored in finally, so it comes back even if the
			// steps above throw.
			Thread.setDefaultUncaughtExceptionHandler(pDefault);
		}
		assertEquals("[boom after 1]", listHandled.toString());
		assertEquals(1, ApplicationInformation.GetNumCrashes());
	}

	@Test
	public void FilesAndHash() throws Exception
	{
		String szDir = m_pApp.getCacheDir().getAbsolutePath() + "/";
		// A blank 4x4 bitmap goes through bytes, a file write, a read back and a decode. Reading a
		// file that was never written must give null.
		byte[] pImage = ApplicationInformation.bitmapToByteArray(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		assertTrue(ApplicationInformation.SaveFile(pImage, szDir, "face.jpg"));
		assertArrayEquals(pImage, ApplicationInformation.ReadFile(szDir, "face.jpg"));
		assertNull(ApplicationInformation.ReadFile(szDir, "none.jpg"));
		assertNotNull(ApplicationInformation.byteArrayToBitmap(pImage));

		byte[] pDex = new byte[40000];	// varied bytes, compressed: more than one read of the entry
		new Random(7).nextBytes(pDex);
		File pJar = new File(szDir, "game.apk");
		// Try-with-resources closes the jar before hashing, so the archive is complete on disk.
		try (JarOutputStream pOut = new JarOutputStream(new FileOutputStream(pJar)))
		{
			pOut.putNextEntry(new JarEntry("res/raw/a.bin"));
			pOut.write(new byte[] { 1, 2, 3 });
			pOut.putNextEntry(new JarEntry("classes.dex"));
			pOut.write(pDex);
		}
		// The expected value is the lowercase hex MD5 of the classes.dex content only; the res/raw
		// entry written before it must not change the result.
		StringBuilder szExpected = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(pDex))
			szExpected.append(String.format("%02x", b));
		assertEquals(szExpected.toString(), ApplicationInformation.GetMD5HashValue(pJar.getPath()));
	}

	@Test
	public void RestartAndReinstall()
	{
		ApplicationInformation.OnRestartGame(2000);
		ShadowAlarmManager.ScheduledAlarm pAlarm = shadowOf((AlarmManager) m_pApp.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, pAlarm.type);
		assertEquals(UE3JavaApp.class.getName(), shadowOf(pAlarm.operation).getSavedIntent().getComponent().getClassName());

		// A package-archive view intent for a file under the DownLoad folder is expected, and the
		// activity must be finishing afterwards.
		ApplicationInformation.ReinstallAPK("one.apk");
		Intent pIntent = shadowOf(m_pApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pIntent.getAction());
		assertEquals("application/vnd.android.package-archive", pIntent.getType());
		assertTrue(pIntent.getData().getPath().endsWith("/UnrealEngine3/DownLoad/one.apk"));
		assertTrue(m_pApp.isFinishing());
	}
}
