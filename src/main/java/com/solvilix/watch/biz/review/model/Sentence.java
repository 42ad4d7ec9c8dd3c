/*
 * Data holder for an example sentence: content, translation, audio name and list of audio URIs, of
 * which SentenceActivity plays only the first.
 */
package com.solvilix.watch.biz.review.model;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class Sentence {

    /**
     * 句子翻译
     */
    public String translation;

    public String audioName;

    /**
     * 句子音频
     */
    public List<String> audio;

    /**
     * 句子内容
     */
    public String content;
}
