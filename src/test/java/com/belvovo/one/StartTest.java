package com.belvovo.one;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The whole start, hosted as StartExample does, against the server/CDN stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class StartTest
{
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
		assertEquals(0, new File(pRoot, "DownLoad").list().length);

		assertTrue(UE3Login.m_flagZinnyLogin);
		assertEquals("P90000001", UE3Login.m_szNZPlayerID);
		assertFalse(UE3Login.m_szZinnyAccessToken.isEmpty());
		assertFalse(UE3Login.m_szKakaopAccessToken.isEmpty());
		assertEquals("uuid-90000001", pApp.m_pUE3Login.GetKakaoUUID());
		assertEquals("http://127.0.0.1:18650/cdn", pApp.m_pUE3Login.m_szDownLoadAddress);
	}
}
