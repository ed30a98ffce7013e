/*
 * Static wrappers over android.util.Log. Messages use the tag "prirenia" unless a tag is given.
 */
package com.prirenia.util;

import android.util.Log;

/** SDK 日志，默认标签 "prirenia"。 */
public class Logger {
	static final String TAG = "prirenia";

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		// String.valueOf turns a null message into the text "null" before it reaches Log.
		Log.v(tag, String.valueOf(msg));
	}

	public static void info(String msg) {
		info(TAG, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void debug(String msg) {
		debug(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	/**
	 * error has no tag overload and always uses the default tag.
	 */
	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	/**
	 * Same as error.
	 */
	public static void logError(String msg) {
		error(msg);
	}
}
