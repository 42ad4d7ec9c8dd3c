/*
 * Data holder for one word sense: part of speech and definition text.
 */
package com.solvilix.watch.biz.review.model;

import android.support.annotation.Keep;

@Keep
public class Definition {

    /**
     * 词性
     */
    public String pos;

    /**
     * 释义
     */
    public String defn;
}
