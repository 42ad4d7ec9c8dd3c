/*
 * Retrofit interface for the two login endpoints. getSdkConfig fetches the signed config by the
 * app_name query, and postWechatCallback posts the auth code as the request body and returns the
 * logged-in User.
 */
package com.solvilix.watch.biz.login.wechat.api;

import com.solvilix.watch.biz.account.User;
import com.solvilix.watch.biz.login.wechat.api.model.OAuthCode;
import com.solvilix.watch.biz.login.wechat.api.model.Token;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface WechatApi {

    @POST("/bayuser/auth/wechat/callback")
    Observable<User> postWechatCallback(@Body OAuthCode code);

    @GET("/bayuser/wechat/sdkconfig")
    Observable<Token> getSdkConfig(@Query("app_name") String appName);

}
