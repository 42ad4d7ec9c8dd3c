/*
 * The server's unfinished items for the current turn, split into A, B and C lists.
 */
package com.solvilix.watch.api.book.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class WordTask {

    /**
     * These lists have no initializer, so Gson leaves any list missing from the response null
     * rather than empty, and callers must check before iterating.
     */
    @SerializedName("a_not_finished_items") public List<WordTaskItem> typeA;
    @SerializedName("b_not_finished_items") public List<WordTaskItem> typeB;
    @SerializedName("c_not_finished_items") public List<WordTaskItem> typeC;

}
