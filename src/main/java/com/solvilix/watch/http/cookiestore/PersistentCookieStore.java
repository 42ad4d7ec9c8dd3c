/*
 * Keeps OkHttp cookies per request host in a memory map and in a private SharedPreferences file,
 * so they outlive the process. The constructor reloads every saved entry. add writes to both
 * copies, get returns the matching cookies and drops expired ones from both, and removeAll wipes
 * both. The methods that change state lock the one shared instance.
 */
package com.solvilix.watch.http.cookiestore;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies per host, kept in SharedPreferences as "host|name|domain|path" = Set-Cookie string, so
 * they survive restarts; expired ones are dropped when read.
 */
public class PersistentCookieStore {

    private static PersistentCookieStore instance;

    private final SharedPreferences prefs;
    /**
     * Maps each request host to its storage keys and their cookies; the inner keys are the same
     * strings used in the preferences file.
     */
    private final Map<String, Map<String, Cookie>> cookies = new HashMap<>();

    public synchronized static PersistentCookieStore getInstance(Context ctx) {
        if (instance == null) {
            instance = new PersistentCookieStore(ctx.getApplicationContext());
        }
        return instance;
    }

    private PersistentCookieStore(Context ctx) {
        prefs = ctx.getSharedPreferences("cookie_store", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // The host is the text before the key's first '|', so "a.com|sid|a.com|/" gives
            // "a.com"; the value is the stored Cookie.toString() text.
            String host = entry.getKey().substring(0, entry.getKey().indexOf('|'));
            HttpUrl url = new HttpUrl.Builder().scheme("http").host(host).build();
            Cookie cookie = Cookie.parse(url, (String) entry.getValue());
            // Entries that no longer parse are left out of memory but stay in the file.
            if (cookie != null) {
                hostCookies(host).put(entry.getKey(), cookie);
            }
        }
    }

    private Map<String, Cookie> hostCookies(String host) {
        Map<String, Cookie> map = cookies.get(host);
        if (map == null) {
            map = new HashMap<>();
            cookies.put(host, map);
        }
        return map;
    }

    /**
     * Name, domain and path together identify a cookie, so a later cookie with the same three
     * replaces the earlier one.
     */
    private static String key(String host, Cookie cookie) {
        return host + "|" + cookie.name() + "|" + cookie.domain() + "|" + cookie.path();
    }

    /**
     * Stores the cookie for the url's host; an already expired one removes the stored cookie.
     */
    public synchronized void add(HttpUrl url, Cookie cookie) {
        String key = key(url.host(), cookie);
        if (cookie.expiresAt() < System.currentTimeMillis()) {
            hostCookies(url.host()).remove(key);
            prefs.edit().remove(key).apply();
        } else {
            hostCookies(url.host()).put(key, cookie);
            prefs.edit().putString(key, cookie.toString()).apply();
        }
    }

    /**
     * The unexpired cookies of the url's host that match the url.
     */
    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        // One editor collects every removal and is applied once, after the loop.
        SharedPreferences.Editor editor = prefs.edit();
        // Only the entries stored under this exact host string are searched; matches(url) then
        // checks domain and path.
        Iterator<Map.Entry<String, Cookie>> it = hostCookies(url.host()).entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Cookie> entry = it.next();
            if (entry.getValue().expiresAt() < System.currentTimeMillis()) {
                it.remove();
                editor.remove(entry.getKey());
            } else if (entry.getValue().matches(url)) {
                result.add(entry.getValue());
            }
        }
        editor.apply();
        return result;
    }

    public Iterable<SBCookie> getCookies(URI uri) {
        List<SBCookie> result = new ArrayList<>();
        // Locking happens inside get; each cookie it returns is wrapped in an SBCookie.
        for (Cookie cookie : get(HttpUrl.get(uri))) {
            result.add(new SBCookie(cookie));
        }
        return result;
    }

    public synchronized void removeAll() {
        cookies.clear();
        prefs.edit().clear().apply();
    }
}
