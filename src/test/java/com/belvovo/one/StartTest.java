/*
 * Runs the whole start through StartExample's host against ZinnyServerStub and checks the outcome:
 * the renderer type, the patch version and unpacked files, the login state in UE3Login, and the
 * ActivityStep sequence in the log. The main test then puts a newer patch on the CDN, relaunches
 * in the same process and answers the engine's HTTP requests. The second test points the CDN at a
 * refused port and expects step 13 but never step 18.
 */
package com.belvovo.one;

import static org.junit.Assert.*;
import static com.welrador.zinny.ServerCallsTest.waitFor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.kakao.KakaoAccountStub;
import com.welrador.zinny.server.ZinnyServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The whole start, hosted as StartExample does, against the server/CDN stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class StartTest
{
	/**
	 * Collects the numbers from the "ActivityStep: " log lines under tag UE3, in log order;
	 * substring(14) skips that 14-character prefix, so "ActivityStep: 18" gives 18.
	 */
	static List<Integer> Steps()
	{
		List<Integer> listSteps = new ArrayList<Integer>();
		for (ShadowLog.LogItem pItem : ShadowLog.getLogsForTag("UE3"))
			if (pItem.msg.startsWith("ActivityStep: "))
				listSteps.add(Integer.parseInt(pItem.msg.substring(14)));
		return listSteps;
	}

	@Test
	public void StartChoosesRendererPatchesAndLogsIn() throws Exception
	{
		// the stand-ins' data in a copy, so that the CDN can get a newer patch list
		File pData = Files.createTempDirectory("zinny").toFile();
		// The cdn folder must exist before the copy, because Files.copy does not create parent
		// directories.
		new File(pData, "cdn").mkdir();
		for (String szFile : new String[] { "zinny.json", "cdn/PatchList.txt", "cdn/Patch_VGame_1.zip", "cdn/Patch_Shaders_1.zip" })
			Files.copy(new File("stubs/data", szFile).toPath(), new File(pData, szFile).toPath());
		// Points zinny.data at the copy; clearing it in the finally block keeps later tests off
		// this temporary data even when the run fails.
		System.setProperty("zinny.data", new File(pData, "zinny.json").getPath());
		try
		{
			StartAndRelaunch(pData);
		}
		finally
		{
			System.clearProperty("zinny.data");
		}
	}

	void StartAndRelaunch(File pData) throws Exception
	{
		// PVRTC plus ETC1 yields RendererType 1, which is checked in the preferences below.
		UE3JavaApp pApp = StartExample.Run("GL_IMG_texture_compression_pvrtc GL_OES_compressed_ETC1_RGB8_texture", 60000);
		assertTrue(pApp.m_flagStartComplete);
		assertEquals("[12, 13, 18, 19]", Steps().toString());

		SharedPreferences pref = pApp.getSharedPreferences(UE3JavaApp.szLocalData, Context.MODE_PRIVATE);
		assertEquals(1, pref.getInt("RendererType", -1));
		assertEquals(1, pref.getInt("nVersion", 0));
		assertTrue(pref.getBoolean("download", false));
		File pRoot = new File(Environment.getExternalStorageDirectory(), UE3JavaApp.szContentFolder);
		assertEquals("[Version]\nPatch=1\n", new String(Files.readAllBytes(new File(pRoot, "VGame/CookedAndroid/VGameVersion.ini").toPath())));
		assertTrue(new File(pRoot, "Engine/Shaders/Mobile/ShaderVersion.ini").isFile());
		// The downloaded zips are gone once they have been unpacked.
		assertEquals(0, new File(pRoot, "DownLoad").list().length);

		assertTrue(UE3Login.m_flagZinnyLogin);
		assertEquals("P90000001", UE3Login.m_szNZPlayerID);
		assertFalse(UE3Login.m_szZinnyAccessToken.isEmpty());
		assertFalse(UE3Login.m_szKakaopAccessToken.isEmpty());
		assertEquals("uuid-90000001", pApp.m_pUE3Login.GetKakaoUUID());
		assertEquals("90000001", pApp.m_pUE3Login.GetKakaoGameID());
		assertEquals("http://127.0.0.1:18650/cdn", pApp.m_pUE3Login.m_szDownLoadAddress);

		// the user leaves and opens the game again in the same process; the CDN has patch 2 meanwhile
		Files.write(new File(pData, "cdn/PatchList.txt").toPath(), "2,Patch_VGame_2.zip".getBytes());
		try (ZipOutputStream pZip = new ZipOutputStream(new FileOutputStream(new File(pData, "cdn/Patch_VGame_2.zip"))))
		{
			pZip.putNextEntry(new ZipEntry("VGame/CookedAndroid/VGameVersion.ini"));
			pZip.write("[Version]\nPatch=2\n".getBytes());
		}
		// The first activity is destroyed before Launch builds a new one; Launch, unlike Run,
		// keeps the server stub's state, the Kakao account and the log position.
		StartExample.m_pController.pause().stop().destroy();
		pApp = StartExample.Launch("", 60000);
		assertTrue(pApp.m_flagStartComplete);
		// The same preferences object now reads version 2, so the relaunch fetched and applied the
		// newer patch.
		assertEquals(2, pref.getInt("nVersion", 0));
		assertEquals("[Version]\nPatch=2\n", new String(Files.readAllBytes(new File(pRoot, "VGame/CookedAndroid/VGameVersion.ini").toPath())));

		// the engine's HTTP requests are answered after the relaunch: the Kakao game API stand-in's recommended friends and a message
		ShadowUE3JavaApp.calls.clear();
		pApp.m_pUE3Login.OnLoadRecommendFriend();
		pApp.m_pUE3Login.RequestKakaoSendMessage("uuid-90000102", "470", "imp-90000102-01");
		// The test waits only for the first call, and the assertion below expects exactly one.
		waitFor(() -> !ShadowUE3JavaApp.calls.isEmpty());
		assertEquals("Eunwoo", pApp.m_pUE3Login.GetRecommendFriendJson("uuid-90000102").get("profile_nickname"));
		assertEquals("[SendMessageResult(2, 0)]", ShadowUE3JavaApp.calls.toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void UnreachableCdnDoesNotComplete() throws Exception
	{
		((Map<String, Object>) ((Map<String, Object>) ZinnyServerStub.start().data().get("infodesk")).get("appOption")).put("cdnAddr1", "http://127.0.0.1:1/cdn");
		KakaoAccountStub.reset();
		// A 5-second limit is used because the start is expected never to complete against the
		// refused port.
		UE3JavaApp pApp = StartExample.Launch("GL_OES_compressed_ETC1_RGB8_texture", 5000);
		assertFalse(pApp.m_flagStartComplete);
		assertTrue(Steps().contains(13));
		assertFalse(Steps().contains(18));
	}
}
