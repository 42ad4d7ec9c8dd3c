/*
 * Request body pairing a phone number with its SMS code, both set through the constructor.
 */
package com.solvilix.watch.biz.account.model;

import android.support.annotation.Keep;

@Keep
public class RequestLoginWithSms {

    public String phoneNumber;
    public String smsCode;

    public RequestLoginWithSms(String phoneNumber, String smsCode) {
        this.phoneNumber = phoneNumber;
        this.smsCode = smsCode;
    }
}
