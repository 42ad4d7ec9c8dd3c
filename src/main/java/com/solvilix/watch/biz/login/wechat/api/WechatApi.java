package com.solvilix.watch.biz.login.wechat.api;

import com.solvilix.watch.biz.account.User;
import com.solvilix.watch.biz.login.wechat.api.model.OAuthCode;
import com.solvilix.watch.biz.login.wechat.api.model.Token;

import retrofit2.a.f;
import retrofit2.a.n;
import retrofit2.a.s;

import rx.b_2;

public interface WechatApi {

    /**
     * Sends the OAuthCode as the request and returns the logged-in user.
     */
    @n(a = "/bayuser/auth/wechat/callback")
    b_2<User> postWechatCallback(@retrofit2.a.a OAuthCode code);

    /**
     * The app name is sent under the name "app_name".
     */
    @f(a = "/bayuser/wechat/sdkconfig")
    b_2<Token> getSdkConfig(@s(a = "app_name") String appName);

}
