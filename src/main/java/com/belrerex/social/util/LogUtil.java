package com.belrerex.social.util;

import android.util.Log;

/**
 * Wrapper over android.util.Log that logs only while debug is on. Messages may be null; they are
 * logged as "null", since Log refuses a null message.
 */
public class LogUtil {

	/** On by default; WGSocialService.setDebug can turn it off. */
	private static boolean debug = true;

	/**
	 * One switch for the whole process, every tag and caller.
	 */
	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	public static void d(String tag, String msg) {
		// Read at each call, so a change applies to the next message.
		if (debug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (debug) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (debug) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg, Throwable t) {
		if (debug) {
			Log.w(tag, String.valueOf(msg), t);
		}
	}

	/**
	 * Errors and warnings are dropped too when debug is off, not only d and i.
	 */
	public static void e(String tag, String msg, Throwable t) {
		if (debug) {
			Log.e(tag, String.valueOf(msg), t);
		}
	}
}
