/*
 * Checked exception holding the what and extra codes from a MediaPlayer error.
 */
package com.solvilix.watch.media;

public class MediaException extends Exception {

  public final int what;
  public final int extra;

  public MediaException(int what, int extra) {
    this.what = what;
    this.extra = extra;
  }
}
