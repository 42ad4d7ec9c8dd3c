package com.solvilix.watch.http.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DebugLogInterceptor implements Interceptor {

  private String tag;

  public DebugLogInterceptor(String tag) {
    this.tag = tag;
  }

  /**
   * Logs each request's method and URL, then the response status; bodies are not read.
   */
  @Override public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    Log.d(tag, "--> " + request.method() + " " + request.url());
    Response response = chain.proceed(request);
    Log.d(tag, "<-- " + response.code() + " " + request.method() + " " + request.url());
    return response;
  }
}
