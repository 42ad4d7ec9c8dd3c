/*
 * Builds the User-Agent string from a fixed template filled with the OS release, package name, app
 * version, a fixed channel, manufacturer and model. Each value goes through sanitize so it has no
 * spaces and no empty slots. The result is forced to ASCII, because OkHttp rejects header values
 * outside printable ASCII.
 */
package com.solvilix.watch.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import okhttp3.internal.Util;

public class UserAgent {

    public static String getUserAgent(Context ctx) {
        String platformVer = sanitize(Build.VERSION.RELEASE);
        String codeName = sanitize(ctx.getPackageName());
        String appVer = sanitize(getAppVersion(ctx));
        String channel = sanitize("android-watch");
        String brand = sanitize(Build.MANUFACTURER);
        String model = sanitize(Build.MODEL);

        // Placeholders are replaced one at a time; e.g. model "Watch 2" becomes "Watch_2" in the
        // "{brand}/{phone_model}" slot.
        return Util.toHumanReadableAscii("bayAgent/1.1 Android/{platform_version} {code_name}/{app_version} {channel}/0 {brand}/{phone_model} frontend/1.8 api/2.3"
                .replace("{platform_version}", platformVer)
                .replace("{code_name}", codeName)
                .replace("{app_version}", appVer)
                .replace("{channel}", channel)
                .replace("{brand}", brand)
                .replace("{phone_model}", model));
    }

    /**
     * 清理一下 userAgent 字段，空值用 unknown，不要有空格
     */
    private static String sanitize(String str) {
        if (TextUtils.isEmpty(str)) {
            return "unknown";
        } else {
            // Only plain spaces are replaced, since the argument is a regex matching a single
            // space.
            return str.replaceAll(" ", "_");
        }
    }

    private static String getAppVersion(Context ctx) {
        String appVer = "unknown";
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // versionName may be null; sanitize then turns it into "unknown".
            appVer = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVer;
    }
}
