/*
 * The user's copy of a material book, with its chosen learning task and progress counts.
 */
package com.solvilix.watch.api.book.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class UserBook {

    public String id;

    @SerializedName("materialbook") public Book book;

    public String learningTaskId;

    public int available;

    public int finishCount;

    public int totalCount;

    /**
     * Any nonzero value of available counts as available, not only 1.
     */
    public boolean isAvailable() {
        return available!= 0;
    }
}
