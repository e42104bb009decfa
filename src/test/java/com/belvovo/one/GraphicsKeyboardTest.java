/*
 * Checks two parts of the app under Robolectric on a landscape screen. First, RendererActivity,
 * once its renderer meets a GL reporting a given extension string, must finish with RESULT_OK and
 * give a renderer type and name. Second, UE3JavaApp's keyboard edit field must show with the soft
 * input, then hide after Enter or Back and hand the typed text to the engine.
 */
package com.belvovo.one;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welrador.zinny.server.ZinnyServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The graphics check of RendererActivity, and the keyboard field of UE3JavaApp. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class GraphicsKeyboardTest
{
	@Test
	public void RendererChosenFromExtensions() throws Exception
	{
		// Each pair is an extension string and the nRendererType expected for it: pvrtc wins over
		// s3tc in the first case (1), atitc and the AMD ATC extension both give 2, s3tc without
		// those gives 4, and ETC1 alone gives 3.
		String[][] szCases = {
			{ "GL_IMG_texture_compression_pvrtc GL_EXT_texture_compression_s3tc", "1" },
			{ "GL_ATI_texture_compression_atitc GL_EXT_texture_compression_s3tc", "2" },
			{ "GL_OES_rgb8_rgba8 GL_AMD_compressed_ATC_texture", "2" },
			{ "GL_EXT_texture_compression_s3tc GL_OES_rgb8_rgba8", "4" },
			{ "GL_OES_compressed_ETC1_RGB8_texture", "3" } };
		for (String[] szCase : szCases)
		{
			// A fresh activity is built for each case, because each one finishes once the renderer
			// has chosen.
			RendererActivity pActivity = Robolectric.buildActivity(RendererActivity.class).setup().get();
			StartExample.SurfaceCreated(pActivity, szCase[0]);
			assertTrue(pActivity.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(pActivity).getResultCode());
			// The extension string is the assertion message, so a failure names its case.
			assertEquals(szCase[0], Integer.parseInt(szCase[1]), shadowOf(pActivity).getResultIntent().getIntExtra("nRendererType", -1));
			assertEquals("Stand-in GPU", shadowOf(pActivity).getResultIntent().getStringExtra("szRendererName"));
		}
	}

	@Test
	public void EnterAndBackHideKeyboard() throws Exception
	{
		ZinnyServerStub.stop();	// no platform: the start stops after its failed SDK start
		UE3JavaApp pApp = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
		InputMethodManager pInput = (InputMethodManager) pApp.getSystemService(Context.INPUT_METHOD_SERVICE);
		int[][] nKeys = { { KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER }, { KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK } };
		String[] szTyped = { "abc", "xyz" };
		ShadowUE3JavaApp.calls.clear();
		for (int i = 0; i < nKeys.length; i++)
		{
			int[] nKey = nKeys[i];
			pApp.ShowKeyBoard();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.VISIBLE, pApp.m_pEditText.getVisibility());
			assertTrue(shadowOf(pInput).isSoftInputVisible());
			assertEquals("", pApp.m_pEditText.getText().toString());
			pApp.m_pEditText.setText(szTyped[i]);

			KeyEvent pEvent = new KeyEvent(nKey[0], nKey[1]);
			// Back goes through dispatchKeyEventPreIme, ahead of the input method, and Enter
			// through dispatchKeyEvent; both must hide the field and the soft input.
			if (nKey[1] == KeyEvent.KEYCODE_BACK)
				pApp.m_pEditText.dispatchKeyEventPreIme(pEvent);
			else
				pApp.m_pEditText.dispatchKeyEvent(pEvent);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.GONE, pApp.m_pEditText.getVisibility());
			assertFalse(shadowOf(pInput).isSoftInputVisible());
		}
		// The boolean is false for the Enter round and true for the Back round, each with that
		// round's typed text.
		assertEquals("[KeyBoardText(abc, false), KeyBoardText(xyz, true)]", ShadowUE3JavaApp.calls.toString());
	}
}
