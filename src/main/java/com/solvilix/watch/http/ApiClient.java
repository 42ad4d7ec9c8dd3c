package com.solvilix.watch.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.renamedgson.FieldNamingPolicy;
import com.google.renamedgson.e;
import com.google.renamedgson.f;
import com.solvilix.watch.http.converter.ScalarConverterFactory;
import com.solvilix.watch.http.converter.gson.GsonConverterFactory;
import com.solvilix.watch.http.cookiestore.CookieJarAdapter;
import com.solvilix.watch.http.cookiestore.PersistentCookieStore;
import com.solvilix.watch.http.interceptor.CsrfInterceptor;
import com.solvilix.watch.http.interceptor.DebugLogInterceptor;
import com.solvilix.watch.http.interceptor.UserAgentInterceptor;
import com.solvilix.watch.http.interceptor.VersionInterceptor;

import java.util.HashMap;
import java.util.Map;

import okhttp3.t;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.l;

public class ApiClient {
    /**
     * One client per apiServer string, guarded by the synchronized getInstance; two spellings of
     * the same server produce two clients.
     */
    private static Map<String, ApiClient> instances = new HashMap<>();
    private l retrofit;

    public synchronized static ApiClient getInstance(Context ctx, String apiServer) {
        ApiClient instance = instances.get(apiServer);
        if (instance == null) {
            instance = new ApiClient();

            e gson = new f()
                    .a(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .a();
            t.a builder = new t.a()
                    .a(new CookieJarAdapter(PersistentCookieStore.getInstance(ctx)))
                    .a(new CsrfInterceptor(ctx))
                    .a(new VersionInterceptor())
                    .a(new UserAgentInterceptor(ctx));

            // Request logging is added only to builds marked debuggable.
            if (isDebuggable(ctx)) {
                builder.a(new DebugLogInterceptor("SBClient"));
            }

            // The scalar converter is registered before the JSON one. Retrofit uses the first
            // factory that accepts a type, so this order lets scalar types bypass JSON.
            instance.retrofit = new l.a()
                    .a(apiServer)
                    .a(builder.a())
                    .a(ScalarConverterFactory.getInstance())
                    .a(GsonConverterFactory.of(gson))
                    .a(RxJavaCallAdapterFactory.a())
                    .a();
            instances.put(apiServer, instance);
        }
        return instance;
    }

    private static boolean isDebuggable(Context ctx) {
        try {
            // Any failure while reading the flags counts as not debuggable.
            if ((ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public l getRetrofit() {
        return retrofit;
    }

}
