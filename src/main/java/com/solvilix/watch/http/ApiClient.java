/*
 * Builds and caches one Retrofit client per API server URL. Each client uses the persistent cookie
 * store and runs requests through the CSRF, version and user-agent interceptors, plus a logging
 * one in debuggable builds. JSON is mapped with snake_case field names, and getRetrofit returns
 * the configured Retrofit.
 */
package com.solvilix.watch.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import com.solvilix.watch.http.cookiestore.CookieJarAdapter;
import com.solvilix.watch.http.cookiestore.PersistentCookieStore;
import com.solvilix.watch.http.interceptor.CsrfInterceptor;
import com.solvilix.watch.http.interceptor.DebugLogInterceptor;
import com.solvilix.watch.http.interceptor.UserAgentInterceptor;
import com.solvilix.watch.http.interceptor.VersionInterceptor;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.Retrofit;

public class ApiClient {
    /**
     * Keyed by the exact base-URL string, so URLs that differ only by a trailing slash get
     * separate clients.
     */
    private static Map<String, ApiClient> instances = new HashMap<>();
    private Retrofit retrofit;

    public synchronized static ApiClient getInstance(Context ctx, String apiServer) {
        ApiClient instance = instances.get(apiServer);
        if (instance == null) {
            instance = new ApiClient();

            // Same naming policy as BaseModel.createGson, so a field such as userId maps to
            // user_id both here and in manual parsing.
            Gson gson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create();
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .cookieJar(new CookieJarAdapter(PersistentCookieStore.getInstance(ctx)))
                    .addInterceptor(new CsrfInterceptor(ctx))
                    .addInterceptor(new VersionInterceptor())
                    .addInterceptor(new UserAgentInterceptor(ctx));

            // Added last so it logs requests after the earlier interceptors have changed them.
            if (isDebuggable(ctx)) {
                builder.addInterceptor(new DebugLogInterceptor("SBClient"));
            }

            // Scalars is registered first because Retrofit uses the first converter that accepts a
            // type. String and primitive bodies stay raw text, and every other type falls through
            // to Gson.
            instance.retrofit = new Retrofit.Builder()
                    .baseUrl(apiServer)
                    .client(builder.build())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            // Cached only after the build succeeds, so a rejected URL throws now and is built
            // again from scratch on the next call.
            instances.put(apiServer, instance);
        }
        return instance;
    }

    private static boolean isDebuggable(Context ctx) {
        try {
            // Any failure to read the flags counts as not debuggable.
            if ((ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

}
