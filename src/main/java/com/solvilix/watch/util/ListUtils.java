/*
 * Joins strings with a comma and no spaces, so ["a","b"] gives "a,b".
 */
package com.solvilix.watch.util;

import android.text.TextUtils;

import java.util.List;

public class ListUtils {
    public static String join(List<String> list) {
        return TextUtils.join(",", list);
    }
}
