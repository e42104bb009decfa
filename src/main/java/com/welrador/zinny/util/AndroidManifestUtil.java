/*
 * Checks that the host app declares a required meta-data key or activity. A miss becomes a 4000
 * result whose description names the missing key or class.
 */
package com.welrador.zinny.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.welrador.zinny.NZResult;

/**
 * AndroidManifest.xml 설정을 확인한다.
 */
public class AndroidManifestUtil {

	public static NZResult<Void> checkMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Any non-null value for the key passes, and the value itself is not checked. A
			// missing package also falls through to the 4000 result.
			if (info.metaData != null && info.metaData.get(key) != null) {
				return NZResult.getSuccessResult();
			}
		} catch (PackageManager.NameNotFoundException e) {
			// 아래에서 처리
		}
		return NZResult.getResult(4000, "meta-data is not declared in AndroidManifest.xml: " + key);
	}

	public static NZResult<Void> checkActivity(Context context, String className) {
		try {
			// Flags of 0 are enough because only whether the component resolves matters.
			context.getPackageManager().getActivityInfo(new ComponentName(context, className), 0);
			return NZResult.getSuccessResult();
		} catch (PackageManager.NameNotFoundException e) {
			return NZResult.getResult(4000, "activity is not declared in AndroidManifest.xml: " + className);
		}
	}
}
