/*
 * Checks RetryWithDelay on an observable that fails a set number of times before emitting "ok". A
 * 412 error is resubscribed up to three times. Any other error ends the stream on the first
 * failure. The calls counter records how many subscriptions each case made.
 */
package com.solvilix.watch.http.rx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;
import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Under Robolectric: RxJava's schedulers read android.os.Build when it is on the class path. */
@RunWith(RobolectricTestRunner.class)
public class RetryWithDelayTest {

    /**
     * Counts the subscriptions of the latest call() and is reset at its start. It is read after
     * the blocking call completes.
     */
    private final AtomicInteger calls = new AtomicInteger();

    private static HttpException http(int code) {
        return new HttpException(Response.error(code, ResponseBody.create(null, "{}")));
    }

    /** Fails with the error on the first `failures` subscriptions, then emits "ok"; retried 3 times at most. */
    private Observable<String> call(Throwable error, int failures) {
        calls.set(0);
        // defer rebuilds the source on every resubscription, so each retry bumps the counter and
        // can switch from the error to "ok".
        return Observable.defer(() -> calls.incrementAndGet() <= failures
                ? Observable.<String>error(error) : Observable.just("ok")).retryWhen(new RetryWithDelay(3, 1));
    }

    private static Throwable errorOf(Observable<String> o) {
        try {
            o.toBlocking().single();
        } catch (RuntimeException e) {
            // toBlocking rethrows a RuntimeException such as HttpException as it is, but wraps a
            // checked IOException. getCause unwraps that case so assertSame can compare the
            // original.
            return e instanceof HttpException ? e : e.getCause();
        }
        throw new AssertionError("no error");
    }

    @Test
    public void retriesOnly412AndAtMostMaxRetriesTimes() {
        // Three 412 failures use all three retries, and the fourth subscription emits "ok": 1 + 3
        // = 4 calls.
        assertEquals("ok", call(http(412), 3).toBlocking().single());
        assertEquals(4, calls.get());

        HttpException preconditionFailed = http(412);
        // With ten failures planned, it stops after 1 + 3 = 4 subscriptions and passes on the same
        // exception object.
        assertSame(preconditionFailed, errorOf(call(preconditionFailed, 10)));
        assertEquals(4, calls.get());

        for (Throwable other : new Throwable[]{http(404), http(500), new IOException("offline")}) {
            assertSame(other, errorOf(call(other, 10)));
            // A 404, a 500 or an IOException gets no retry, so there is exactly one subscription.
            assertEquals(1, calls.get());
        }
    }
}
