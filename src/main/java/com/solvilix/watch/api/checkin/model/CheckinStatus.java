/*
 * Carries the check-in status string and names the four values it is compared against.
 */
package com.solvilix.watch.api.checkin.model;

import android.support.annotation.Keep;
import android.text.TextUtils;

@Keep
public class CheckinStatus {

    /**
     * 打卡状态
     * 1. HAVE_CHECKIN：已打卡
     * 2. NOT_YET_CHECKIN：未打卡
     * 3. FORBIDDEN_CHECKIN_ANY：禁止打卡
     * 4. FORBIDDEN_CHECKIN_REQUIRED：禁止打卡
     */
    public String status;

    /**
     * Wire values compared with status. Any other string, including null, matches none of them.
     */
    public static final String HAVE_CHECKIN = "HAVE_CHECKIN";
    public static final String NOT_YET_CHECKIN = "NOT_YET_CHECKIN";
    public static final String FORBIDDEN_CHECKIN_ANY = "FORBIDDEN_CHECKIN_ANY";
    public static final String FORBIDDEN_CHECKIN_REQUIRED = "FORBIDDEN_CHECKIN_REQUIRED";

    /**
     * 是否已打卡
     */
    public boolean hasCheckin() {
        // TextUtils.equals is null-safe, so a missing status yields false.
        return TextUtils.equals(this.status, HAVE_CHECKIN);
    }
}
