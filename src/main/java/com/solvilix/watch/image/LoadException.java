/*
 * Checked exception for image load failures, always built with a message and a cause.
 */
package com.solvilix.watch.image;

public class LoadException extends Exception {

  public LoadException(String message, Throwable cause) {
    super(message, cause);
  }
}
