package com.solvilix.watch.http.rx;

import org.junit.Test;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;
import rx.observers.TestSubscriber;

public class ErrorResumeFuncTest {

    /** A 404 becomes null where the app looks up its current book or a user book; other errors stay. */
    @Test
    public void errorsOtherThanNotFoundPassOn() {
        Throwable[] errors = {new HttpException(Response.error(500, ResponseBody.create(null, "{}"))),
                new IOException("reset")};
        for (Throwable error : errors) {
            TestSubscriber<Object> subscriber = new TestSubscriber<>();
            new ErrorResumeFunc<>().call(error).subscribe(subscriber);
            subscriber.assertError(error);
        }
    }
}
