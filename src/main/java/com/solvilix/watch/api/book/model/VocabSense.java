/*
 * Word text, US pronunciation and senses for one vocabulary id.
 */
package com.solvilix.watch.api.book.model;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class VocabSense {

    public Sound sound;

    public String vocabularyId;

    public List<Sense> senses;

    public String word;
}
