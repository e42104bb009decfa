package com.welrador.zinny;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.EditText;

import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.core.CoreManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 쿠폰 관련 API를 제공하기 위한 클래스
 *
 * 쿠폰 사용 결과 코드: 200 성공, 403 이 플레이어에게 발급되지 않은 쿠폰, 460 없는 쿠폰 코드,
 * 461 이미 사용한 쿠폰, 462 기간이 끝난 쿠폰, 463 아직 사용 기간이 아닌 쿠폰, 464 사용 수량이 모두 소진된 쿠폰,
 * 465 같은 그룹의 쿠폰을 이미 사용함, 503 쿠폰 서비스 점검 중, 3002 로그인 전, 4000 빈 쿠폰 코드, 9001 팝업 취소.
 */
public class NZCoupon {

	private static final String TAG = "NZCoupon";

	/**
	 * 쿠폰을 사용한다. 호출 시 네트워크 처리가 일어나므로, 별도의 쓰레드에서 실행하기 바랍니다.
	 *
	 * @param couponCode 쿠폰 코드
	 * @return 쿠폰 사용 결과 (코드는 클래스 설명 참고)
	 */
	public static NZResult<Void> useCoupon(String couponCode) {
		NZLog.d(TAG, "useCoupon: " + couponCode);
		// A null or empty code fails with 4000 without a server call.
		if (TextUtils.isEmpty(couponCode)) {
			return NZResult.getResult(4000, "couponCode is empty");
		}

		// LinkedHashMap keeps the parameters in insertion order.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("couponCode", couponCode);

		NZResult<Map<String, Object>> result = CoreManager.getInstance().request("coupon/use", params);
		// Any response content is dropped. Only success or the failure code is returned.
		return result.isSuccess() ? NZResult.<Void>getSuccessResult() : NZResult.<Void>getResult(result);
	}

	public static void useCoupon(final String couponCode, final NZResultCallback<Void> callback) {

		AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {

			@Override
			protected NZResult<Void> doInBackground(Object... params) {
				return useCoupon(couponCode);
			}

			@Override
			protected void onPostExecute(NZResult<Void> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};

		AsyncTaskManager.execute(task);
	}

	/**
	 * 쿠폰 코드 입력 팝업을 표시하고, 입력한 코드로 쿠폰을 사용한다. 취소하면 9001.
	 *
	 * @param activity 화면 최상위 계층의 Activity 객체
	 * @param callback 결과를 전달할 콜백 인터페이스
	 */
	public static void showCouponPopup(final Activity activity, final NZResultCallback<Void> callback) {
		if (activity == null) {
			NZLog.e(TAG, "showCouponPopup: activity is null");
			if (callback != null) {
				// Even this error reaches the callback on the UI thread, like every other outcome.
				UiThreadManager.callbackOnUiThread(NZResult.<Void>getResult(4000, "activity is null"), callback);
			}
			return;
		}

		UiThreadManager.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final EditText input = new EditText(activity);
				input.setSingleLine(true);

				new AlertDialog.Builder(activity)
						.setTitle("Coupon")
						.setView(input)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Trimmed, so a blank entry reaches useCoupon as empty and returns
								// 4000.
								useCoupon(input.getText().toString().trim(), callback);
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// cancel() triggers the cancel listener below, so the Cancel
								// button and the back key both report 9001.
								dialog.cancel();
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								NZLog.d(TAG, "showCouponPopup: canceled");
								if (callback != null) {
									callback.onResult(NZResult.<Void>getResult(9001, "canceled"));
								}
							}
						})
						.show();
			}
		});
	}
}
