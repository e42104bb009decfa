/*
 * Measures wall-clock time from creation to stop. getDurationMs returns 0 until stop is called,
 * and a later stop measures again from the same start.
 */
package com.welrador.zinny.util;

/**
 * API 호출 시간을 측정한다.
 */
public class Stopwatch {

	private final String name;
	private final long startMs;
	private long durationMs;

	private Stopwatch(String name) {
		this.name = name;
		this.startMs = System.currentTimeMillis();
	}

	public static Stopwatch start(String name) {
		return new Stopwatch(name);
	}

	public void stop() {
		durationMs = System.currentTimeMillis() - startMs;
	}

	public String getName() {
		return name;
	}

	public long getDurationMs() {
		return durationMs;
	}
}
