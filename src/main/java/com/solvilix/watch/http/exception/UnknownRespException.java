/*
 * Response exception built from a message alone, or from a message plus a cause, both handed to
 * RespException.
 */
package com.solvilix.watch.http.exception;

public class UnknownRespException extends RespException {

  public UnknownRespException(String msg) {
    super(msg);
  }

  public UnknownRespException(String msg, Throwable cause) {
    super(msg, cause);
  }
}
