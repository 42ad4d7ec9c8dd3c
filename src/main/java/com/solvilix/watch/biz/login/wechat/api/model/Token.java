/*
 * Holds the signed SDK config from getSdkConfig; its fields feed the SDK auth call.
 */
package com.solvilix.watch.biz.login.wechat.api.model;

import android.support.annotation.Keep;

@Keep
public class Token {

    public String appid;
    public String noncestr;
    public String signature;
    public String scope;
    public long timestamp;

}
