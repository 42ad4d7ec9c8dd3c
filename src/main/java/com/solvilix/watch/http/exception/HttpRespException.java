/*
 * Response exception that carries the numeric HTTP status beside its message, read back through
 * getHttpCode.
 */
package com.solvilix.watch.http.exception;

public class HttpRespException extends RespException {

  private int httpCode;

  public HttpRespException(int httpCode, String msg) {
    super(msg);
    this.httpCode = httpCode;
  }

  public int getHttpCode() {
    return httpCode;
  }
}
