/*
 * Request body carrying only the authUuid, which is set once through the constructor.
 */
package com.solvilix.watch.biz.account.model;

import android.support.annotation.Keep;

@Keep
public class RequestAuthQrCodeResult {

    public String authUuid;

    public RequestAuthQrCodeResult(String authUuid) {
        this.authUuid = authUuid;
    }
}
