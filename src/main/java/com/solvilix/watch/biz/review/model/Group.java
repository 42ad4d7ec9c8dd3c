/*
 * Holds a list of words under a type code, with the constants 1, 2 and 4 declared for that code.
 */
package com.solvilix.watch.biz.review.model;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class Group {

    public static final int TYPE_A = 1;

    public static final int TYPE_B = 2;

    public static final int TYPE_C = 4;

    public int type;

    public List<Word> words;
}
