/*
 * The dialog and WebView are built on the UI thread through UiThreadManager, so the callback also
 * runs there. A one-slot array shares any captured deep link between the URL-loading client and
 * the dismiss listener. The dismiss listener reports success with that link, or with null after an
 * ordinary close. A failure while building the dialog is reported as 4001.
 */
package com.welrador.zinny.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZResultCallback;
import com.welrador.zinny.common.UiThreadManager;

/**
 * 웹 페이지를 WebView 다이얼로그로 표시한다. 닫히면 성공을, http(s)가 아닌 링크(딥링크)가 열리면 다이얼로그를
 * 닫고 그 링크를 성공 결과로 전달한다.
 */
public class WebDialogManager {

	private static final String TAG = "WebDialogManager";

	public static void show(final Activity activity, final String url, final NZResultCallback<String> callback) {
		NZLog.d(TAG, "show: " + url);
		UiThreadManager.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// An array is used because the anonymous client and listener can only capture
					// effectively final locals, yet the client must record the link for the
					// listener to read.
					final String[] deepLinkUrl = new String[1];
					final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);

					WebView webView = new WebView(activity);
					webView.getSettings().setJavaScriptEnabled(true);
					webView.setWebViewClient(new WebViewClient() {

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String link) {
							String scheme = Uri.parse(link).getScheme();
							// Returning false lets the WebView load web links itself. Any other
							// scheme, such as myapp, and a link with no scheme at all, is captured
							// and closes the dialog.
							if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
								return false;
							}

							NZLog.d(TAG, "deepLinkUrl: " + link);
							deepLinkUrl[0] = link;
							dialog.dismiss();
							return true;
						}
					});

					dialog.setContentView(webView);
					// A user close and the dismiss triggered by a captured link both end here, so
					// the callback is reached through this listener in either case.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							NZLog.d(TAG, "onDismiss: " + deepLinkUrl[0]);
							if (callback != null) {
								callback.onResult(NZResult.getSuccessResult(deepLinkUrl[0]));
							}
						}
					});

					webView.loadUrl(url);
					dialog.show();
				} catch (Exception e) {
					// 다이얼로그를 표시하지 못하면 결과를 기다리는 쪽이 멈추지 않도록 오류를 전달한다.
					NZLog.e(TAG, e.toString(), e);
					if (callback != null) {
						callback.onResult(NZResult.<String>getResult(4001, e.toString()));
					}
				}
			}
		});
	}
}
