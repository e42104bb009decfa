package com.welrador.zinny.util;

import java.util.concurrent.CountDownLatch;

/**
 * 콜백 결과를 동기적으로 기다리기 위한 Lock. lock()은 unlock()이 불릴 때까지 기다린다
 * (unlock()이 먼저 불렸으면 바로 반환한다).
 */
public class MutexLock<T> {

	/**
	 * With a count of 1, one unlock releases every current and later lock(), and further unlocks
	 * do nothing. The lock cannot be reset.
	 */
	private final CountDownLatch latch = new CountDownLatch(1);
	private volatile T content;

	public static <T> MutexLock<T> createLock() {
		return new MutexLock<T>();
	}

	public void lock() {
		try {
			latch.await();
		} catch (InterruptedException e) {
			// An interrupt ends the wait early with the flag restored, so getContent may still be
			// null. Call setContent before unlock.
			Thread.currentThread().interrupt();
		}
	}

	public void unlock() {
		latch.countDown();
	}

	public void setContent(T content) {
		this.content = content;
	}

	public T getContent() {
		return content;
	}
}
