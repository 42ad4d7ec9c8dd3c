/*
 * OkHttp interceptor that copies the CSRF token from the persistent cookie store into each
 * outgoing request, reading the store again on every call.
 */
package com.solvilix.watch.http.interceptor;

import android.content.Context;
import android.text.TextUtils;

import com.solvilix.watch.http.cookiestore.PersistentCookieStore;
import com.solvilix.watch.http.cookiestore.SBCookie;

import java.io.IOException;
import java.net.URI;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CsrfInterceptor implements Interceptor {

  private Context context;

  public CsrfInterceptor(Context context) {
    this.context = context;
  }

  /**
   * Scans the cookies stored for the fixed API URI and returns the value of the first non-null
   * cookie named csrftoken, or an empty string when there is none.
   */
  private String getCsrfToken() {
    String result = "";
    for (SBCookie cookie : PersistentCookieStore.getInstance(context)
        .getCookies(URI.create("https://apiv3.vocabapp.example/"))) {
      if (cookie != null && TextUtils.equals(cookie.name(), "csrftoken")) {
        result = cookie.value();
        break;
      }
    }
    return result;
  }

  @Override public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    String token = getCsrfToken();

    // With no token the request goes out untouched, so an empty X-CSRFToken header or a lone
    // Referer header is never sent.
    if (TextUtils.isEmpty(token)) {
      return chain.proceed(request);
    }

    Request.Builder builder =
        request.newBuilder().header("X-CSRFToken", token).header("Referer", "https://rest.vocabapp.example");
    return chain.proceed(builder.build());
  }
}
