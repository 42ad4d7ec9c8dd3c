/*
 * Request body for sending an SMS of a given type to a phone number.
 */
package com.solvilix.watch.biz.account.model;

import android.support.annotation.Keep;

@Keep
public class RequestSendSms {

    /**
     * These are the two values smsType is documented to take. The constructor stores any int
     * exactly as given.
     */
    public static final int SMS_TYPE_NORMAL = 0;
    public static final int SMS_TYPE_LOGIN = 1;

    public String phoneNumber;
    public int smsType; // 0: 普通 / 1: 用于登录

    public RequestSendSms(String phoneNumber, int smsType) {
        this.phoneNumber = phoneNumber;
        this.smsType = smsType;
    }
}
