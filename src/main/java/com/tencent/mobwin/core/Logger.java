/*
 * Thin wrappers over android.util.Log: d writes at debug level, and log writes at info level.
 */
package com.tencent.mobwin.core;

import android.util.Log;

/**
 * SDK日志, 输出到android.util.Log
 */
public class Logger {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}
}
