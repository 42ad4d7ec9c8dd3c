package com.solvilix.watch.http.exception;

public class RespException extends Exception {

  private String msg;

  public RespException(String msg) {
    this.msg = msg;
  }

  public RespException(String msg, Throwable cause) {
    super(msg, cause);
  }

  /**
   * Returns the msg field, which is set by the one-argument constructor or setMsg, not Exception's
   * message.
   */
  @Override public String getMessage() {
    return msg;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }
}
