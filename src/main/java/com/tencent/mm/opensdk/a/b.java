package com.tencent.mm.opensdk.a;

import android.util.Log;

/**
 * Each level goes to sink a when it is set, otherwise to android.util.Log at the matching level.
 */
public class b {
	
	/**
	 * While null, every call falls back to android.util.Log.
	 */
	private static a a;
	
	public static void a (String tag, String msg) {
		if (a == null) {
			Log.v(tag, msg);
		} else {
			a.a(tag, msg);
		}
	}

	public static void b (String tag, String msg) {
		if (a == null) {
			Log.d(tag, msg);
		} else {
			a.b(tag, msg);
		}
	} 
	 
	public static void c (String tag, String msg) {
		if (a == null) {
			Log.i(tag, msg);
		} else {
			a.c(tag, msg);
		}
	}
	
	public static void d (String tag, String msg) {
		if (a == null) {
			Log.w(tag, msg);
		} else {
			a.d(tag, msg);
		}
	}
	
	public static void e (String tag, String msg) {
		if (a == null) {
			Log.e(tag, msg);
		} else {
			a.e(tag, msg);
		}
	}
}
