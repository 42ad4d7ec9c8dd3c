package com.solvilix.watch.http.cookiestore;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Lets OkHttp save every Set-Cookie into the persistent store and replay the stored cookies.
 */
public class CookieJarAdapter implements CookieJar {

    private final PersistentCookieStore store;

    public CookieJarAdapter(PersistentCookieStore store) {
        this.store = store;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            store.add(url, cookie);
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return store.get(url);
    }
}
