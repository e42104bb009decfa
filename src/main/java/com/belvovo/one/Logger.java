package com.belvovo.one;

import android.util.Log;

class Logger{
	// The name of our tag for debugging purposes.
	private static final String TextTag = "UE3";

	// The logging level -- change this to remove debug logging.
	private static boolean bAllowLogging = true;

	// The exception logging level -- change this to remove exception logging.
	private static boolean bAllowExceptionLogging = true;

	/**
	 * One-way switch: nothing in this class turns logging back on.
	 */
	public static void SuppressLogs()
	{
		// Suppress all logging from now on.
		bAllowExceptionLogging = false;
		bAllowLogging = false;

		return;
	}

	// A wrapper for printing out messages to the log.
	public static void LogOut(String InLog){
		if(bAllowLogging){
			Log.d(TextTag, InLog);
		}
	}

	public static void ReportException(String InException, Exception InActualError){
		if(bAllowExceptionLogging){
			// Only the exception message is logged; the stack trace is not.
			Log.d(TextTag, "EXCEPTION: " + InException + " : " + InActualError.getMessage());
		}
	}
}
