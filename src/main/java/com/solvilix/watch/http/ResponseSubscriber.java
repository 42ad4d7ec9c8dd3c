/*
 * Adapts an RxJava Subscriber so callers override three optional hooks instead of onNext and
 * onError. onNext forwards to onSuccess, completion is ignored, and onError sorts failures by
 * type. I/O problems become network errors, and Retrofit HTTP errors carry the status and the
 * server's message. A 401 goes to onUnauthorized; everything else reaches onRespError, wrapped
 * unless it is already a SBRespException.
 */
package com.solvilix.watch.http;

import android.text.TextUtils;

import com.solvilix.watch.http.exception.HttpRespException;
import com.solvilix.watch.http.exception.NetworkRespException;
import com.solvilix.watch.http.exception.RespException;
import com.solvilix.watch.http.exception.SBRespException;
import com.solvilix.watch.http.exception.UnknownRespException;
import com.solvilix.watch.http.model.ErrorMsg;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

public abstract class ResponseSubscriber<T> extends Subscriber<T> {

    protected void onSuccess(T res) {
    }

    /**
     * With the default empty body, an unauthorized response goes unreported, because a 401 never
     * reaches onRespError.
     */
    protected void onUnauthorized(RespException ex) {
    }

    protected void onRespError(RespException ex) {
    }

    @Override
    public final void onNext(T res) {
        onSuccess(res);
    }

    @Override
    public final void onCompleted() {
    }

    private void onNetworkError(Throwable ex) {
        NetworkRespException netEx = new NetworkRespException("网络连接错误", ex);
        onRespError(netEx);
    }

    private void onHttpError(HttpException ex) {
        int code = ex.code();
        String msg = ex.message();
        HttpRespException httpEx = new HttpRespException(code, msg);
        // The message from the error body's JSON replaces the HTTP reason phrase only when it is
        // non-empty. A missing body or unparsable JSON is caught, and the reason phrase is kept.
        try {
            ResponseBody body = ex.response().errorBody();
            String bodyContent = new String(body.bytes());
            ErrorMsg rspMsg = BaseModel.fromJson(bodyContent, ErrorMsg.class);
            if (!TextUtils.isEmpty(rspMsg.msg)) {
                httpEx.setMsg(rspMsg.msg);
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            onUnauthorized(httpEx);
        } else {
            onRespError(httpEx);
        }
    }

    @Override
    public final void onError(Throwable ex) {
        // ConnectException and UnknownHostException are themselves IOExceptions, so every
        // IOException takes this branch.
        if (ex instanceof ConnectException ||
                ex instanceof UnknownHostException ||
                ex instanceof IOException) {
            onNetworkError(ex);
        } else if (ex instanceof HttpException) {
            onHttpError((HttpException) ex);
        } else if (ex instanceof SBRespException) {
            // Passed through unwrapped so its own details reach the hook.
            onRespError((SBRespException) ex);
        } else {
            onRespError(new UnknownRespException(ex.getMessage(), ex));
        }
    }
}
