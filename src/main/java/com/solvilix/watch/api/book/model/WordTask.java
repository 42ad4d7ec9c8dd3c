package com.solvilix.watch.api.book.model;

import android.support.annotation.Keep;

import com.google.renamedgson.a.c;

import java.util.List;

@Keep
public class WordTask {

    /**
     * Unfinished items per type, matching the a, b and c lists in ReviewRecord.
     */
    @c(a = "a_not_finished_items") public List<WordTaskItem> typeA;
    @c(a = "b_not_finished_items") public List<WordTaskItem> typeB;
    @c(a = "c_not_finished_items") public List<WordTaskItem> typeC;

}
