/*
 * Exercises the patch step of the start without a login. UE3JavaApp.OnCheckPatch starts
 * DownLoadActivity, which fetches the listed patch zips into the content folder's DownLoad
 * directory and unpacks them; StartExample.Host creates the started activities until the start
 * completes. Each test seeds the state it needs: a partly downloaded zip, a zip with nested
 * folders, or too little free storage. ServeWhole replaces the download address set in SetUp with
 * a local server that ignores Range; the tests that skip it keep SetUp's address.
 */
package com.belvovo.one;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.welrador.zinny.server.ZinnyServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The patch part of the start (UE3JavaApp.OnCheckPatch and DownLoadActivity) against the CDN stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class PatchDownloadTest
{
	UE3JavaApp m_pApp;
	HttpServer m_pCdn;
	/**
	 * This is the root of the unpacked game content; its DownLoad folder holds the zips while they
	 * are being fetched.
	 */
	File m_pRoot = new File(Environment.getExternalStorageDirectory(), UE3JavaApp.szContentFolder);

	@Before
	public void SetUp() throws Exception
	{
		ZinnyServerStub.start();
		m_pApp = Robolectric.buildActivity(UE3JavaApp.class).get();	// not created: no login, only the patch step
		UE3JavaApp.UE3JavaAppActivity = m_pApp;
		m_pApp.m_pUE3Login = new UE3Login();
		// The tests that do not call ServeWhole use this address.
		m_pApp.m_pUE3Login.m_szDownLoadAddress = "http://127.0.0.1:18650/cdn";
		m_pApp.m_nRendererType = 3;
	}

	@After
	public void TearDown()
	{
		if (m_pCdn != null)
			m_pCdn.stop(0);
	}

	/** A CDN of one patch file that answers each file whole with 200, whatever the Range asked; the app is pointed at it. */
	void ServeWhole(String szZipFile, byte[] pZip) throws Exception
	{
		final Map<String, byte[]> mapFiles = new HashMap<String, byte[]>();
		// The patch list names version 1 and its one zip in the form "version,file".
		mapFiles.put("PatchList.txt", ("1," + szZipFile).getBytes());
		mapFiles.put(szZipFile, pZip);
		m_pCdn = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_pCdn.createContext("/", x -> {
			// The path without its leading slash is the file name, and every answer is a plain 200
			// with the whole file.
			byte[] pBody = mapFiles.get(x.getRequestURI().getPath().substring(1));
			x.sendResponseHeaders(200, pBody.length);
			x.getResponseBody().write(pBody);
			x.close();
		});
		m_pCdn.start();
		m_pApp.m_pUE3Login.m_szDownLoadAddress = "http://127.0.0.1:" + m_pCdn.getAddress().getPort();
		// A million free blocks leave ample room for any patch here.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
	}

	@Test
	public void PartialFileResumedWithRange() throws Exception
	{
		// The stats are registered here because this test keeps SetUp's address and does not call
		// ServeWhole.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
		byte[] pZip = Files.readAllBytes(Paths.get("stubs/data/cdn/Patch_VGame_1.zip"));
		new File(m_pRoot, "DownLoad").mkdirs();
		// Only the first 100 bytes of the zip are left in place, as after an interrupted download.
		Files.write(new File(m_pRoot, "DownLoad/Patch_VGame_1.zip").toPath(), Arrays.copyOf(pZip, 100));

		m_pApp.OnCheckPatch();
		StartExample.Host(m_pApp, m_pApp, "", 30000);
		assertTrue(m_pApp.m_flagStartComplete);
		// the CDN answered only the missing bytes, appended to the 100 already there
		boolean flagResumed = false;
		for (ShadowLog.LogItem pItem : ShadowLog.getLogsForTag("UE3"))
			flagResumed |= pItem.msg.equals("nRemainDataSize:" + (pZip.length - 100) + " CurFileSize:100 totalfilesize:" + pZip.length);
		assertTrue(flagResumed);
		assertEquals("[Version]\nPatch=1\n", new String(Files.readAllBytes(new File(m_pRoot, "VGame/CookedAndroid/VGameVersion.ini").toPath())));
	}

	@Test
	public void PartialFileReplacedWhenRangeIgnored() throws Exception
	{
		byte[] pZip = Files.readAllBytes(Paths.get("stubs/data/cdn/Patch_VGame_1.zip"));
		ServeWhole("Patch_VGame_1.zip", pZip);
		new File(m_pRoot, "DownLoad").mkdirs();
		// This uses the same 100-byte head as the resume test, but the server answers 200 with the
		// whole file. The unpacked ini shows that the finished zip is the whole file and not the
		// head plus the file.
		Files.write(new File(m_pRoot, "DownLoad/Patch_VGame_1.zip").toPath(), Arrays.copyOf(pZip, 100));

		m_pApp.OnCheckPatch();
		StartExample.Host(m_pApp, m_pApp, "", 30000);
		assertTrue(m_pApp.m_flagStartComplete);
		assertEquals("[Version]\nPatch=1\n", new String(Files.readAllBytes(new File(m_pRoot, "VGame/CookedAndroid/VGameVersion.ini").toPath())));
	}

	@Test
	public void ArchiveFoldersAreMade() throws Exception
	{
		ByteArrayOutputStream pZip = new ByteArrayOutputStream();
		try (ZipOutputStream pOut = new ZipOutputStream(pZip))
		{
			pOut.putNextEntry(new ZipEntry("VGame/CookedAndroid/Maps/"));	// a folder entry of its own
			pOut.putNextEntry(new ZipEntry("VGame/CookedAndroid/Maps/Town/Day/Sky/Sky.ini"));	// three new folders deep
			pOut.write("[Sky]\n".getBytes());
		}
		// The built zip is served as its own patch under the name Patch_Maps_1.zip.
		ServeWhole("Patch_Maps_1.zip", pZip.toByteArray());

		m_pApp.OnCheckPatch();
		StartExample.Host(m_pApp, m_pApp, "", 30000);
		assertTrue(m_pApp.m_flagStartComplete);
		assertEquals("[Sky]\n", new String(Files.readAllBytes(new File(m_pRoot, "VGame/CookedAndroid/Maps/Town/Day/Sky/Sky.ini").toPath())));
	}

	@Test
	public void TooLittleSpaceShowsExitMessage() throws Exception
	{
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 100, 100);	// 400 KB free
		m_pApp.OnCheckPatch();
		// DownLoadActivity is built from the intent OnCheckPatch started, so it gets that intent's
		// extras.
		DownLoadActivity pActivity = Robolectric.buildActivity(DownLoadActivity.class,
			shadowOf(m_pApp).getNextStartedActivityForResult().intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog pDialog = ShadowAlertDialog.getLatestAlertDialog();
		// 250 MB headroom + 586 bytes of patches - 400 KB free, in whole MB rounded up
		assertEquals("용량이 부족합니다. 다운로드 실패!\n부족한 용량:250M", shadowOf(pDialog).getMessage().toString());
		// Pressing the dialog's button finishes the activity, and no zip is left behind in
		// DownLoad.
		pDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pActivity.isFinishing());
		assertFalse(new File(m_pRoot, "DownLoad/Patch_VGame_1.zip").exists());
	}
}
