/*
 * Gson model for the total number of check-in days, mapped from the checkin_days_num key.
 */
package com.solvilix.watch.api.checkin.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class CheckinDaysNum {

    /**
     * 已打卡的总天数
     */
    @SerializedName("checkin_days_num")
    public int checkinDaysTotal;
}
