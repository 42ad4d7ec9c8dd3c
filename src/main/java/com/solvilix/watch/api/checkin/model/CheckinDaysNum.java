package com.solvilix.watch.api.checkin.model;

import android.support.annotation.Keep;

import com.google.renamedgson.a.c;

@Keep
public class CheckinDaysNum {

    /**
     * 已打卡的总天数
     */
    @c(a = "checkin_days_num")
    public int checkinDaysTotal;
}
