/*
 * Shares one instance that forwards user detail and logout calls to the inherited account api
 * proxy as Rx observables.
 */
package com.solvilix.watch.biz.account;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.watch.http.service.base.BaseApi;

import rx.Observable;

public class AccountManager extends BaseApi<AccountApi> {

    private static AccountManager instance;

    private AccountManager(Context context) {
        super(context);
    }

    /**
     * The private constructor leaves this synchronized method as the only way to get an instance.
     * The first Context given is kept.
     */
    public synchronized static AccountManager createApi(Context context) {
        if (instance == null) {
            instance = new AccountManager(context);
        }
        return instance;
    }

    /**
     * <p>获取用户详细信息</p>
     */
    public Observable<User> getUserDetail() {
        return api.getUserDetail();
    }

    public Observable<JsonElement> logout() {
        return api.logout();
    }
}
