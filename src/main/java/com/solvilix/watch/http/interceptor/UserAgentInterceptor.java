/*
 * OkHttp interceptor that sets the User-Agent header on every request.
 */
package com.solvilix.watch.http.interceptor;

import android.content.Context;

import com.solvilix.watch.http.UserAgent;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {

  /**
   * Computed once in the constructor and reused; header replaces any User-Agent already on the
   * request.
   */
  private String userAgent;

  public UserAgentInterceptor(Context context) {
    this.userAgent = UserAgent.getUserAgent(context);
  }

  @Override public Response intercept(Chain chain) throws IOException {
    return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
  }
}
