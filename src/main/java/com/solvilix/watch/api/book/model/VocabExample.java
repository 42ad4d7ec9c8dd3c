/*
 * Example sentences for one word, keyed by vocabId.
 */
package com.solvilix.watch.api.book.model;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class VocabExample {

    public String vocabId;

    public List<Example> examples;
}
