/*
 * Bridges background login code to an on-screen activity. start stores the action and lock under a
 * new numeric id and launches this activity with that id. onCreate looks the request up and runs
 * the action with itself, and activity results go to the Kakao session. finishActivity and
 * onDestroy both remove the request from the shared map, and onDestroy also releases the lock of a
 * request it found.
 */
package com.welrador.zinny;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kakao.auth.Session;
import com.welrador.zinny.common.UiThreadManager;
import com.welrador.zinny.util.MutexLock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * IDP 로그인 화면을 띄우고 그 결과를 받기 위한 Activity. start()로 시작되어 전달받은 작업을 실행하고, 결과는
 * 카카오 Session에 넘긴다. 로그인이 끝나기 전에 종료되면 기다리는 Lock을 내용 없이 풀어준다.
 */
public class NZAuthActivity extends Activity {

	private static final String TAG = "NZAuthActivity";
	private static final String EXTRA_REQUEST_ID = "com.welrador.zinny.NZAuthActivity.requestId";

	public interface NZActivityAction {
		void onActivityAction(Activity activity);
	}

	private static class Request {
		final NZActivityAction action;
		final MutexLock<?> lock;
		/**
		 * Set in onCreate; it stays null until the activity exists, so finishActivity may find
		 * nothing to finish.
		 */
		volatile Activity activity;

		Request(NZActivityAction action, MutexLock<?> lock) {
			this.action = action;
			this.lock = lock;
		}
	}

	private static final AtomicInteger nextRequestId = new AtomicInteger();
	private static final Map<Integer, Request> requests = new ConcurrentHashMap<Integer, Request>();

	private Request request;

	public static void start(final Activity activity, NZActivityAction action, MutexLock<?> lock) {
		NZLog.d(TAG, "start: " + activity);
		// Ids start at 1, so the default 0 read in onCreate never matches a stored request.
		final int requestId = nextRequestId.incrementAndGet();
		requests.put(requestId, new Request(action, lock));

		UiThreadManager.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(activity, NZAuthActivity.class);
				intent.putExtra(EXTRA_REQUEST_ID, requestId);
				activity.startActivity(intent);
			}
		});
	}

	public static void finishActivity(MutexLock<?> lock) {
		for (Map.Entry<Integer, Request> entry : requests.entrySet()) {
			final Request request = entry.getValue();
			// Requests match by lock identity. Every request sharing the lock is removed, which
			// the concurrent map allows during iteration.
			if (request.lock != lock) {
				continue;
			}

			NZLog.d(TAG, "finishActivity: " + entry.getKey());
			requests.remove(entry.getKey());
			UiThreadManager.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (request.activity != null) {
						request.activity.finish();
					}
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		request = requests.get(getIntent().getIntExtra(EXTRA_REQUEST_ID, 0));
		NZLog.d(TAG, "onCreate: " + request);
		// An unknown or already removed id closes the activity at once without running anything.
		if (request == null) {
			finish();
			return;
		}

		request.activity = this;
		request.action.onActivityAction(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		NZLog.d(TAG, "onActivityResult: " + requestCode + " : " + resultCode);
		Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NZLog.d(TAG, "onDestroy");

		// 로그인 결과 전에 종료되면 내용 없이 Lock을 풀어준다 (이미 풀렸으면 아무 영향이 없다).
		if (request != null) {
			// Removes by value because the instance does not keep its id; removing a request that
			// finishActivity already removed has no effect.
			requests.values().remove(request);
			request.lock.unlock();
		}
	}
}
