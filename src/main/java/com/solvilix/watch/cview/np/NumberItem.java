/*
 * Holds one picker row's title and subtitle text.
 */
package com.solvilix.watch.cview.np;

public class NumberItem {
  public String title;
  public String subtitle;
}
