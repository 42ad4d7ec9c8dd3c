/*
 * OkHttp interceptor that stamps every request with a fixed X-API-VERSION header, replacing any
 * existing value.
 */
package com.solvilix.watch.http.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class VersionInterceptor implements Interceptor {

  @Override public Response intercept(Chain chain) throws IOException {
    return chain.proceed(chain.request().newBuilder().header("X-API-VERSION", "2.2").build());
  }
}
