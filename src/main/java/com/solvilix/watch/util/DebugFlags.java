/*
 * Reports whether the app is debuggable by masking FLAG_DEBUGGABLE out of its ApplicationInfo
 * flags.
 */
package com.solvilix.watch.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DebugFlags {
    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
