/*
 * Static wrappers over android.util.Log: log and debug both write at debug level, info at info
 * level.
 */
package com.solvilix.watch.log;

import android.util.Log;

public class AppLogger {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
