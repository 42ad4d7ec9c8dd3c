/*
 * Response exception holding a status code and a JSON error payload. The two-argument constructor
 * stores JsonNull.INSTANCE, so getErrorData is non-null unless null is passed explicitly.
 */
package com.solvilix.watch.http.exception;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

public class SBRespException extends RespException {

  private int statusCode;
  private JsonElement errorData;

  public SBRespException(String msg, int statusCode) {
    this(msg, statusCode, JsonNull.INSTANCE);
  }

  public SBRespException(String msg, int statusCode, JsonElement errorData) {
    super(msg);
    this.statusCode = statusCode;
    this.errorData = errorData;
  }

  public JsonElement getErrorData() {
    return this.errorData;
  }

  public int getStatusCode() {
    return statusCode;
  }
}
