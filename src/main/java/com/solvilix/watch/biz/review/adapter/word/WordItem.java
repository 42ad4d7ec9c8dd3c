/*
 * Wraps one Word for the sectioned list, and registers view type 1, which GroupAdapter turns into
 * a WordCardHolder.
 */
package com.solvilix.watch.biz.review.adapter.word;

import com.solvilix.watch.biz.review.model.Word;
import com.solvilix.watch.cview.recycler.section.SectionItem;

public class WordItem extends SectionItem {

    public int groupType;
    public final Word word;

    public WordItem(Word word) {
        super(1);
        this.word = word;
    }
}
