/*
 * Checks the API client's headers and session across a normal start that reaches the home screen.
 * The test finds the stored sessionid cookie, then walks the server's request log. Every API
 * request must carry the API version and a user agent of a fixed shape. Every request after the
 * WeChat callback POST must also send the session cookie.
 */
package com.solvilix.watch.http;

import com.solvilix.watch.AppHost;
import com.solvilix.watch.HostTest;
import com.solvilix.watch.http.cookiestore.PersistentCookieStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpSessionTest extends HostTest {
    @Test
    public void theSessionCookieIsStoredAndSentBackWithTheVersionAndUserAgent() throws Exception {
        host = new AppHost();
        host.home(0, 0, 0);
        host.until("home loaded", () -> host.texts().contains("一年级 上册"));

        // If several cookies are named sessionid, the last one wins. If none is stored, session
        // stays null.
        Cookie session = null;
        for (Cookie cookie : PersistentCookieStore.getInstance(host.app).get(HttpUrl.parse(host.server.baseUrl()))) {
            session = cookie.name().equals("sessionid") ? cookie : session;
        }
        boolean signedIn = false;
        int calls = 0;
        // Icons and audio are fetched by Glide and the media player, not by the API client.
        for (Map<String, String> request : host.server.requests()) {
            // Static files and audio are skipped because other clients fetch them with their own
            // headers.
            if (request.get("request").matches("GET /(static|audio)/.*")) {
                continue;
            }
            calls++;
            assertEquals(request.get("request"), "2.2", request.get("x-api-version"));
            assertTrue(request.get("user-agent"), request.get("user-agent").matches(
                    "bayAgent/1\\.1 Android/\\S+ com\\.solvilix\\.watch/\\S+ android-watch/0 \\S+/\\S+ frontend/1\\.8 api/2\\.3"));
            if (signedIn) {
                // String.valueOf turns a missing cookie header into the text "null", so the
                // assertion fails with its message instead of throwing on null.
                assertTrue(request.get("request"), String.valueOf(request.get("cookie")).contains("sessionid=" + session.value()));
            }
            // signedIn is set only after the checks, so the callback request itself does not need
            // the cookie; only the requests after it do.
            signedIn |= request.get("request").equals("POST /bayuser/auth/wechat/callback");
        }
        // More than ten API calls are required, so a start that made almost no requests cannot
        // pass.
        assertTrue(signedIn && calls > 10);
    }
}
