/*
 * Thin wrappers over android.util.Log. Most of them use the fixed tag, and the boolean variants
 * log only when show is true. Messages pass through String.valueOf, so null is logged as "null".
 * LogException also passes the throwable, which logs its stack trace.
 */
package com.lanrilix.util;

import android.util.Log;

/** Logging wrapper over android.util.Log. */
public class LogLanrilix {
	public static final String TAG = "Lanrilix";

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(boolean show, String msg) {
		if(show) d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void w(boolean show, String msg) {
		if(show) Log.w(TAG, String.valueOf(msg));
	}

	public static void LogException(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}
}
