/*
 * Learning plan option giving counts of new and review words.
 */
package com.solvilix.watch.api.book.model;

import android.support.annotation.Keep;

@Keep
public class Task {

    public String id;

    public int newCount;

    public int reviewCount;
}
