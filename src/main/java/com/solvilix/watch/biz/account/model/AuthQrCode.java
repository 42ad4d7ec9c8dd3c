/*
 * Plain holder for an auth UUID, a QR code value and an expiry string.
 */
package com.solvilix.watch.biz.account.model;

import android.support.annotation.Keep;

@Keep
public class AuthQrCode {

    public String authUuid;

    public String qrcodeValue;

    public String expireAt;
}
