/*
 * Fetches promotion lists from the server through CoreManager and wraps each entry as a map-backed
 * NZPromotion. loadPromotions makes the blocking request for one type, and loadEndingPromotion
 * builds on it to pick a single ending promotion. Each blocking method has an AsyncTask form that
 * runs it on a worker and hands the result to an optional callback on the UI thread.
 */
package com.welrador.zinny;

import android.os.AsyncTask;

import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.core.CoreManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 프로모션. toString()은 서버가 보낸 프로모션의 JSON이다.
 */
public class NZPromotion extends NZObject {

	private static final long serialVersionUID = 1L;

	private static final String TAG = "NZPromotion";

	/**
	 * 프로모션 종류: 게임 시작 시(STARTING), 게임 종료 시(ENDING)
	 */
	public enum NZPromotionType {
		STARTING, ENDING
	}

	private NZPromotion(Map<String, Object> promotion) {
		super(promotion);
	}

	/**
	 * 종류별 프로모션 목록을 불러온다. 호출 시 네트워크 처리가 일어나므로, 별도의 쓰레드에서 실행하기 바랍니다.
	 */
	@SuppressWarnings("unchecked")
	public static NZResult<List<NZPromotion>> loadPromotions(NZPromotionType promotionType) {
		NZLog.d(TAG, "loadPromotions: " + promotionType);
		// A null type fails with 4000 before any request is sent.
		if (promotionType == null) {
			return NZResult.getResult(4000, "promotionType is null");
		}

		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// The type is sent by its enum name, for example ENDING.
		params.put("type", promotionType.name());

		NZResult<Map<String, Object>> result = CoreManager.getInstance().request("promotion/list", params);
		if (!result.isSuccess()) {
			return NZResult.getResult(result);
		}

		List<NZPromotion> promotions = new ArrayList<NZPromotion>();
		// Each element of the server's promotions list becomes one NZPromotion, kept in list
		// order.
		for (Object promotion : (List<Object>) result.getContent().get("promotions")) {
			promotions.add(new NZPromotion((Map<String, Object>) promotion));
		}

		return NZResult.getSuccessResult(promotions);
	}

	public static void loadPromotions(final NZPromotionType promotionType, final NZResultCallback<List<NZPromotion>> callback) {

		AsyncTask<Object, Integer, NZResult<List<NZPromotion>>> task = new AsyncTask<Object, Integer, NZResult<List<NZPromotion>>>() {

			@Override
			protected NZResult<List<NZPromotion>> doInBackground(Object... params) {
				return loadPromotions(promotionType);
			}

			@Override
			protected void onPostExecute(NZResult<List<NZPromotion>> result) {
				// A null callback is allowed; the result is then dropped.
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};

		AsyncTaskManager.execute(task);
	}

	/**
	 * 게임 종료 시 보여줄 프로모션을 불러온다. 없으면 content가 null인 성공 결과.
	 */
	public static NZResult<NZPromotion> loadEndingPromotion() {
		NZResult<List<NZPromotion>> result = loadPromotions(NZPromotionType.ENDING);
		// A failed list request is passed through unchanged.
		if (!result.isSuccess()) {
			return NZResult.getResult(result);
		}

		List<NZPromotion> promotions = result.getContent();
		// Only the first ending promotion is returned; for example, a list of three yields its
		// element 0.
		return NZResult.getSuccessResult(promotions.isEmpty() ? null : promotions.get(0));
	}

	public static void loadEndingPromotion(final NZResultCallback<NZPromotion> callback) {

		AsyncTask<Object, Integer, NZResult<NZPromotion>> task = new AsyncTask<Object, Integer, NZResult<NZPromotion>>() {

			@Override
			protected NZResult<NZPromotion> doInBackground(Object... params) {
				return loadEndingPromotion();
			}

			@Override
			protected void onPostExecute(NZResult<NZPromotion> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};

		AsyncTaskManager.execute(task);
	}
}
