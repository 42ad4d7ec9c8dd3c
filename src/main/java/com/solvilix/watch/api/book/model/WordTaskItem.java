/*
 * One unfinished item id with its retention value.
 */
package com.solvilix.watch.api.book.model;

import android.support.annotation.Keep;

@Keep
public class WordTaskItem {

    public String itemId;

    public int retention;

}
