package com.welrador.zinny;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.log.APILogManager;
import com.welrador.zinny.profile.AgreementService;
import com.welrador.zinny.ui.AgreementManager;
import com.welrador.zinny.util.Stopwatch;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 약관동의 관련 API를 제공하기 위한 클래스
 */
public class NZTerms {

	private static final String TAG = "NZTerms";

    /**
     * 서비스이용약관
     */
	public static final String TERMS_CODE_SERVICE = "E001";

    /**
     * 개인정보취급방침
     */
	public static final String TERMS_CODE_PRIVACY = "E002";

    /**
     * 푸시 플레이어 광고 수신 동의
     */
	public static final String TERMS_CODE_PUSH_PLAYER = "N002";

    /**
     * 푸시 야간 광고 수신 동의
     */
	public static final String TERMS_CODE_PUSH_NIGHT = "N003";

	static void initialize(Context context) {
		initInterfaceBroker();
	}

	/**
	 * The result follows the order of checks. No agreed version means true even if the latest
	 * version is unknown. After that, an unknown latest version means false. Otherwise the two are
	 * compared ignoring case, so "1.0" against "1.1" is true while "v2" against "V2" is false.
	 */
	public static boolean hasNewTerms() {
		String agreedVersion = getAgreedVersion();
		NZLog.d(TAG, "hasNewTerms(agreedVersion): " + agreedVersion);

		// 동의한 약관 버전이 없으면 새 약관이 있는 것으로 간주
		if (TextUtils.isEmpty(agreedVersion)) {
			return true;
		}

		String currentVersion = getTermsVersion();
		NZLog.d(TAG, "hasNewTerms(currentVersion): " + currentVersion);

		if (TextUtils.isEmpty(currentVersion)) {
			return false;
		}

		return !agreedVersion.equalsIgnoreCase(currentVersion);
	}

	/**
	 * 최신 약관 버전을 조회한다.
	 *
	 * @return 최신 약관 버전을 반환한다.
	 */
	public static String getTermsVersion() {
		return AgreementManager.getTermsVersion();
	}

	/**
	 * 약관 상세 화면을 표시한다.
	 * 
	 * @param termsCode 약관 코드
	 */
	public static void showTermsView(final Activity activity, String termsCode) {
		// An empty code or URL returns silently, and any exception is logged and swallowed, so
		// callers get no signal that nothing was shown.
		try {
			if (TextUtils.isEmpty(termsCode)) {
				return;
			}

			String url = AgreementManager.getTermsUrl(termsCode);
			if (!TextUtils.isEmpty(url)) {
				NZUtility.showInAppWebView(activity, url);
			}

		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
		}
	}

	/**
	 * 약관 동의 값을 저장합니다. 호출 시 네트워크 처리가 일어나므로, 별도의 쓰레드에서 실행하기 바랍니다. 또는
	 * {@link #saveAgreement(String, Map, NZResultCallback)}을 이용하십시오.
	 * 
	 * @param termsVersion 약관 버전
	 * @param agreements 약관 코드별 동의 여부를 담고 있는 Map 객체
	 * @return 약관 동의 저장 결과를 반환한다.
	 * @see #saveAgreement(String, Map, NZResultCallback)
	 */
	public static NZResult<Void> saveAgreement(String termsVersion, Map<String, Boolean> agreements) {

		NZLog.d(TAG, "saveAgreement: " + termsVersion + " : " + agreements);
		NZResult<Void> result = null;
		// The finally block stops this and logs the call with its result, so every return is
		// recorded, including the early validation ones.
		Stopwatch stopwatch = Stopwatch.start("NZTerms.saveAgreement");
		try {
			// Checks run in this order: authorization (3002), then an empty version, then a null
			// or empty map (both 4000).
			if (!NZAuth.isAuthorized()) {
				result = NZResult.getResult(3002);
				return result;
			}

			if (TextUtils.isEmpty(termsVersion)) {
				result = NZResult.getResult(4000, "termsVersion is null: " + termsVersion);
				return result;
			}

			if (agreements == null || agreements.isEmpty()) {
				result = NZResult.getResult(4000, "agreements is empty: " + agreements);
				return result;
			}

			// LinkedHashMap keeps "version" first, followed by the terms codes in the caller's map
			// order.
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("version", termsVersion);

			for (Map.Entry<String, Boolean> entry : agreements.entrySet()) {
				params.put(entry.getKey(), AgreementService.getValueString(entry.getValue()));
			}

			NZResult<Void> setResult = AgreementService.setAgreement(params);
			// A server-side failure is returned re-wrapped, and the player is not refreshed.
			if (!setResult.isSuccess()) {
				result = NZResult.getResult(setResult);
				return result;
			}

			// The refresh outcome is only logged; once the agreement is stored, a failed refresh
			// still yields success.
			NZResult<Void> refreshResult = CoreManager.getInstance().refreshPlayer();
			NZLog.d(TAG, "refreshResult: " + refreshResult);

			result = NZResult.getSuccessResult();
			return result;

		} catch (Exception e) {
			// Any unexpected exception becomes result 4001 carrying the exception text.
			NZLog.e(TAG, e.toString(), e);
			result = NZResult.getResult(4001, e.toString());
			return result;
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
		}
	}

	/**
	 * 약관 동의 값을 저장합니다.
	 *
	 * @param termsVersion 약관 버전
	 * @param agreements 약관 코드별 동의 여부를 담고 있는 Map 객체
	 * @param callback 결과를 전달할 콜백 인터페이스
	 */
	public static void saveAgreement(final String termsVersion, final Map<String, Boolean> agreements,
			final NZResultCallback<Void> callback) {

		// doInBackground runs the blocking overload off the main thread, and onPostExecute
		// delivers its result on the main thread; a null callback simply drops it.
		AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<Void> doInBackground(Object... params) {
				return saveAgreement(termsVersion, agreements);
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
	 * Returns null when there is no current player or the player has no "agreement" map; the
	 * unchecked cast assumes that map holds strings.
	 */
	private static String getAgreedVersion() {
		NZLocalPlayer player = NZLocalPlayer.getCurrentPlayer();
		if (player == null) {
			return null;
		}

		@SuppressWarnings("unchecked")
		Map<String, String> agreeMap = (Map<String, String>) player.get("agreement");
		if (agreeMap == null) {
			return null;
		}

		return agreeMap.get("version");
	}

	private static void initInterfaceBroker() {
		// Each route wraps one public method; it reads parameters from the request by name and
		// casts them without type checks.
		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Terms.hasNewTerms", new InterfaceBrokerHandler.InterfaceBroker() {

			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				boolean hasNewTerms = NZTerms.hasNewTerms();

				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("hasNewTerms", hasNewTerms);

				return NZResult.getSuccessResult(content);
			}
		});

		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Terms.getTermsVersion", new InterfaceBrokerHandler.InterfaceBroker() {

			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				String termsVersion = NZTerms.getTermsVersion();

				Map<String, Object> content = new LinkedHashMap<String, Object>();
				content.put("termsVersion", termsVersion);

				return NZResult.getSuccessResult(content);
			}
		});

		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Terms.showTermsView", new InterfaceBrokerHandler.InterfaceBroker() {

			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				String termsCode = (String) request.getParameter("termsCode");
				// Always reports success, because showTermsView returns no result.
				NZTerms.showTermsView(activity, termsCode);
				return NZResult.getSuccessResult();
			}
		});

		InterfaceBrokerHandler.registerInterfaceBroker("Zinny://Terms.saveAgreement", new InterfaceBrokerHandler.InterfaceBroker() {

			@Override
			public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
				String termsVersion = (String) request.getParameter("termsVersion");

				@SuppressWarnings("unchecked")
				Map<String, Boolean> agreements = (Map<String, Boolean>) request.getParameter("agreements");

				// Runs the blocking save on the broker's calling thread, and re-wraps a failure
				// before returning it.
				NZResult<Void> result = NZTerms.saveAgreement(termsVersion, agreements);
				if (!result.isSuccess()) {
					return NZResult.getResult(result);
				}

				return NZResult.getSuccessResult();
			}
		});
	}
}
