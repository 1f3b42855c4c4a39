package com.rm.util;

/**
 * Calls can stay in place. Messages are discarded, though their arguments are still built.
 */
public class LogUtil {

	// Logging is disabled; these methods intentionally do nothing.
	public static void logInfo(String tag, String msg) {
	}

	public static void logError(String tag, String msg) {
	}

	public static void logError(String tag, String msg, Throwable th) {
	}

	public static void logDebug(String tag, String msg) {
	}
}
