// Stand-in for the Kakao SDK: keeps the app's adapter after checking the app key in the manifest.
package com.kakao.auth;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.kakao.util.exception.KakaoException;

public final class KakaoSDK {
	private static KakaoAdapter adapter;

	private KakaoSDK() {
	}

	/** A null adapter forgets the one kept. */
	public static synchronized void init(KakaoAdapter kakaoAdapter) {
		if (kakaoAdapter != null) {
			Context context = kakaoAdapter.getApplicationConfig().getApplicationContext();
			String appKey = null;
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				appKey = info.metaData == null ? null : info.metaData.getString("com.kakao.sdk.AppKey");
			} catch (PackageManager.NameNotFoundException e) {
				// no package: no key
			}
			if (appKey == null || appKey.isEmpty()) {
				throw new KakaoException(KakaoException.ErrorType.MISS_CONFIGURATION, "no com.kakao.sdk.AppKey meta-data in the manifest");
			}
		}
		adapter = kakaoAdapter;
	}

	public static synchronized KakaoAdapter getAdapter() {
		return adapter;
	}
}
