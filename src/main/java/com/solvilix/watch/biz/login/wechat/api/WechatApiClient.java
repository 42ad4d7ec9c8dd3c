/*
 * Thin singleton facade over WechatApi: createApi builds one WechatApiClient on the first call and
 * returns that same instance afterwards, and each method forwards to the api held by BaseApi.
 */
package com.solvilix.watch.biz.login.wechat.api;

import android.content.Context;

import com.solvilix.watch.biz.account.User;
import com.solvilix.watch.biz.login.wechat.api.model.OAuthCode;
import com.solvilix.watch.biz.login.wechat.api.model.Token;
import com.solvilix.watch.http.service.base.BaseApi;

import rx.Observable;

public class WechatApiClient extends BaseApi<WechatApi> {

    protected WechatApiClient(Context context) {
        super(context);
    }

    private static WechatApiClient instance;

    /**
     * Synchronized so that concurrent first calls build only one instance; the first context
     * passed is the one kept, and later contexts are ignored.
     */
    public synchronized static WechatApiClient createApi(Context context) {
        if (instance == null) {
            instance = new WechatApiClient(context);
        }
        return instance;
    }

    public Observable<User> loginWithOAuthCode(OAuthCode code) {
        return api.postWechatCallback(code);
    }

    public Observable<Token> fetchSdkConfig(String appName) {
        return api.getSdkConfig(appName);
    }
}
