/*
 * Holds the token that CheckinManager.checkin signs before posting a check-in.
 */
package com.solvilix.watch.api.checkin.model;

import android.support.annotation.Keep;

@Keep
public class CheckinToken {

    /**
     * 打卡token，根据这个值生成签名
     */
    public String token;
}
