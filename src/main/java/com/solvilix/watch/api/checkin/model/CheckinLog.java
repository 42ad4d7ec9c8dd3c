/*
 * Holds the check-in date string, which the check-in screen puts into its share link.
 */
package com.solvilix.watch.api.checkin.model;

import android.support.annotation.Keep;

@Keep
public class CheckinLog {

    /**
     * 打卡日期字符串
     */
    public String date;

}
