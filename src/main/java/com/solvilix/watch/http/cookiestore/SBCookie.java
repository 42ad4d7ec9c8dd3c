package com.solvilix.watch.http.cookiestore;

import okhttp3.Cookie;

/**
 * A stored cookie as PersistentCookieStore hands it out.
 */
public class SBCookie {

    private final Cookie cookie;

    public SBCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    public String name() {
        return cookie.name();
    }

    public String value() {
        return cookie.value();
    }
}
