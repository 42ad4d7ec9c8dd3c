/*
 * Generic page model holding a list of objects and a total count, kept by @Keep.
 */
package com.solvilix.watch.http.model;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class Objects<T> {

  public List<T> objects;
  public int total;
}
