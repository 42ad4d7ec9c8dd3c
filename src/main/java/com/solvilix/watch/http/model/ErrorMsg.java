/*
 * Model with one public msg field; @Keep stops the shrinker from stripping it.
 */
package com.solvilix.watch.http.model;

import android.support.annotation.Keep;

@Keep
public class ErrorMsg {

  public String msg;
}
