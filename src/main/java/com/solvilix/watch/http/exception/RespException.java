package com.solvilix.watch.http.exception;

public class RespException extends Exception {

  private String msg;

  public RespException(String msg) {
    this.msg = msg;
  }

  public RespException(String msg, Throwable cause) {
    super(msg, cause);
    this.msg = msg;
  }

  /**
   * Returns the msg field, which is set by the constructors or setMsg, not Exception's
   * message.
   */
  @Override public String getMessage() {
    return msg;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }
}
