/*
 * Classifies a Throwable by HTTP status, taking either the app's HttpRespException or Retrofit's
 * RxJava HttpException and reading the code from whichever one it is.
 */
package com.solvilix.watch.http.error;

import com.solvilix.watch.http.exception.HttpRespException;

import retrofit2.adapter.rxjava.HttpException;

public class HttpErrors {

  /**
   * Returns true only for code 404. Any other exception type gives false, and so does null,
   * because null fails both instanceof checks.
   */
  public static boolean isNotFound(Throwable error) {
    if (error instanceof HttpRespException) {
      if (((HttpRespException) error).getHttpCode() != 404) return false;
    } else if (error instanceof HttpException) {
      if (((HttpException) error).code() != 404) return false;
    } else {
      return false;
    }

    return true;
  }

  public static boolean isPreconditionFailed(Throwable error) {
    if (error instanceof HttpRespException) {
      if (((HttpRespException) error).getHttpCode() != 412) return false;
    } else if (error instanceof HttpException) {
      if (((HttpException) error).code() != 412) return false;
    } else {
      return false;
    }

    return true;
  }
}
