/*
 * Gives callers one static entry point per log level, and each call reads the sink field afresh,
 * so no choice of sink is cached.
 */
package com.tencent.mm.opensdk.utils;

/**
 * Each level goes to logImpl when it is set, otherwise to android.util.Log at the matching level.
 */
public class Log {
	
	/**
	 * All five methods share this field. While it is null, each message goes only to
	 * android.util.Log; once it is set, each message goes only to this sink, never to both.
	 */
	private static ILog logImpl;
	
	public static void v (String tag, String msg) {
		if (logImpl == null) {
			android.util.Log.v(tag, msg);
		} else {
			logImpl.v(tag, msg);
		}
	}

	public static void d (String tag, String msg) {
		if (logImpl == null) {
			android.util.Log.d(tag, msg);
		} else {
			logImpl.d(tag, msg);
		}
	} 
	 
	public static void i (String tag, String msg) {
		if (logImpl == null) {
			android.util.Log.i(tag, msg);
		} else {
			logImpl.i(tag, msg);
		}
	}
	
	public static void w (String tag, String msg) {
		if (logImpl == null) {
			android.util.Log.w(tag, msg);
		} else {
			logImpl.w(tag, msg);
		}
	}
	
	public static void e (String tag, String msg) {
		if (logImpl == null) {
			android.util.Log.e(tag, msg);
		} else {
			logImpl.e(tag, msg);
		}
	}
}
