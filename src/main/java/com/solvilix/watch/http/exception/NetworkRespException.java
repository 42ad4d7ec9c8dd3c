/*
 * Response exception for network failures that keeps the underlying cause.
 */
package com.solvilix.watch.http.exception;

public class NetworkRespException extends RespException {

  public NetworkRespException(String msg, Throwable cause) {
    super(msg, cause);
  }
}
