/*
 * Checks how ResponseSubscriber turns a failed call's throwable into a RespException and which
 * hook receives it. map() records the hook and exception for one error. http() builds a Retrofit
 * HttpException with a given status and body. The test then covers an IO failure, a 403 with a
 * JSON message, a 500 with a non-JSON body, a 401 and an unrelated exception.
 */
package com.solvilix.watch.http;

import com.solvilix.watch.http.exception.HttpRespException;
import com.solvilix.watch.http.exception.NetworkRespException;
import com.solvilix.watch.http.exception.RespException;
import com.solvilix.watch.http.exception.UnknownRespException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResponseSubscriberTest {

    /** The hook that the error reaches and its exception: "error" or "unauthorized". */
    private static Object[] map(Throwable error) {
        // Slot 0 holds the name of the hook that ran, and slot 1 holds its exception. Both stay
        // null if neither hook runs.
        Object[] reached = new Object[2];
        // onError is called directly and runs on this thread, so reached is filled by the time it
        // returns.
        new ResponseSubscriber<Object>() {
            @Override
            protected void onRespError(RespException ex) {
                reached[0] = "error";
                reached[1] = ex;
            }

            @Override
            protected void onUnauthorized(RespException ex) {
                reached[0] = "unauthorized";
                reached[1] = ex;
            }
        }.onError(error);
        return reached;
    }

    private static HttpException http(int code, String body) {
        return new HttpException(Response.error(code, ResponseBody.create(MediaType.parse("application/json"), body)));
    }

    @Test
    public void errorsReachTheirHooksWithTheirMessages() {
        // An IOException becomes a NetworkRespException with a fixed message, not the IO message
        // "reset".
        Object[] network = map(new IOException("reset"));
        assertEquals("error", network[0]);
        assertTrue(network[1] instanceof NetworkRespException);
        assertEquals("网络连接错误", ((RespException) network[1]).getMessage());

        // With a JSON body, the message comes from its msg field, and the HTTP status is kept on
        // the exception.
        Object[] refused = map(http(403, "{\"msg\":\"签名错误\"}"));
        assertEquals("error", refused[0]);
        assertEquals(403, ((HttpRespException) refused[1]).getHttpCode());
        assertEquals("签名错误", ((RespException) refused[1]).getMessage());

        // A body that is not JSON has no msg, so the message falls back to
        // HttpException.message().
        HttpException plain = http(500, "<html>oops</html>");
        assertEquals(plain.message(), ((RespException) map(plain)[1]).getMessage());

        // A 401 goes to onUnauthorized instead of onRespError, still taking its message from the
        // body.
        Object[] signedOut = map(http(401, "{\"msg\":\"请先登录\"}"));
        assertEquals("unauthorized", signedOut[0]);
        assertEquals("请先登录", ((RespException) signedOut[1]).getMessage());

        // Any other throwable becomes an UnknownRespException that keeps the original message.
        Object[] other = map(new IllegalStateException("bad state"));
        assertTrue(other[1] instanceof UnknownRespException);
        assertEquals("bad state", ((RespException) other[1]).getMessage());
    }
}
