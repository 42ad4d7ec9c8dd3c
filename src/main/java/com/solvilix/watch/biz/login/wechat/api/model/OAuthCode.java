package com.solvilix.watch.biz.login.wechat.api.model;

import android.support.annotation.Keep;

/**
 * Request body for the login callback. isSolvilixApp defaults to 1 on every instance.
 */
@Keep
public class OAuthCode {

    public int isSolvilixApp = 1;
    public String oauthCode;
    public String appName;

}
