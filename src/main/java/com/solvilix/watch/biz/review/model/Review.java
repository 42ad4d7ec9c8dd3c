/*
 * Data holder for a review: book id, key, learning duration and word groups.
 */
package com.solvilix.watch.biz.review.model;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class Review {

    public long learningDurationSec;

    public String bookId;

    public String key;

    public List<Group> groups;
}
