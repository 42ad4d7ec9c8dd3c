package com.solvilix.watch.http.rx;

import com.solvilix.watch.http.error.HttpErrors;

import rx.Observable;
import rx.functions.Func1;

/**
 * For onErrorResumeNext: a 404 becomes a single null item ("not there"); any other error is
 * passed on.
 */
public class ErrorResumeFunc<T> implements Func1<Throwable, Observable<T>> {

    @Override
    public Observable<T> call(Throwable error) {
        if (HttpErrors.isNotFound(error)) {
            return Observable.just(null);
        }
        return Observable.error(error);
    }
}
