/*
 * Retrofit endpoints for user detail and logout.
 */
package com.solvilix.watch.biz.account;

import com.google.gson.JsonElement;

import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

public interface AccountApi {

    @GET("bayuser/user_detail")
    Observable<User> getUserDetail();

    /**
     * Because of the leading slash, Retrofit resolves this path from the host root rather than the
     * base URL path.
     */
    @POST("/bayuser/logout")
    Observable<JsonElement> logout();
}
