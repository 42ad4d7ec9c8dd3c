/*
 * Wraps the check-in endpoints as Rx observables for the screens, and one instance is shared
 * through createApi. Status, day count and log calls pass straight through to the inherited api
 * proxy. checkin chains three steps in a fixed order: fetch a token, sign it with Signer, then
 * post the check-in with that signature as a header. The post is never sent unless the token
 * request succeeds first.
 */
package com.solvilix.watch.api.checkin;

import android.content.Context;

import com.solvilix.watch.api.checkin.model.CheckinDaysNum;
import com.solvilix.watch.api.checkin.model.CheckinLog;
import com.solvilix.watch.api.checkin.model.CheckinStatus;
import com.solvilix.watch.api.checkin.model.CheckinToken;
import com.solvilix.watch.util.Signer;
import com.solvilix.watch.http.service.base.BaseApi;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class CheckinManager extends BaseApi<CheckinApi> {

    private static CheckinManager instance;

    protected CheckinManager(Context context) {
        super(context);
    }

    /**
     * Synchronized lazy singleton: the Context from the first call builds the instance, and
     * contexts passed later are ignored.
     */
    public synchronized static CheckinManager createApi(Context context) {
        if (instance == null) {
            instance = new CheckinManager(context);
        }
        return instance;
    }

    public Observable<CheckinStatus> getStatus() {
        return api.getStatus();
    }

    /**
     * 获取已打卡的天数
     */
    public Observable<CheckinDaysNum> getDaysNum() {
        return api.getDaysNum();
    }

    /**
     * 获取打卡日志
     */
    public Observable<CheckinLog> getLog() {
        return api.getLog();
    }

    /**
     * <p>打卡</p>
     */
    public Observable<CheckinLog> checkin() {

        // The sign step needs the token value, hence flatMap. An error from the token request
        // skips both later steps.
        return api.getToken().flatMap(new Func1<CheckinToken, Observable<String>>() {
            @Override
            public Observable<String> call(final CheckinToken token) {

                return Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        // Any Throwable from signing is passed to onError instead of escaping, so
                        // the chain ends with an error the subscriber receives.
                        try {
                            subscriber.onStart();
                            String signature = Signer.buildSignature(token.token);
                            subscriber.onNext(signature);
                            subscriber.onCompleted();
                        } catch (Throwable t) {
                            subscriber.onError(t);
                        }
                    }
                });
            }
        }).flatMap(new Func1<String, Observable<CheckinLog>>() {
            @Override
            public Observable<CheckinLog> call(String signature) {
                // The signature travels only in the X-API-TOKEN header.
                return api.postCheckinLog(signature);
            }
        });
    }
}
