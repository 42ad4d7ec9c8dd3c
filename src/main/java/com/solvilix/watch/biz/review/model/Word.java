/*
 * Data holder for one vocabulary word: id, content, pronunciation, audio name and URIs,
 * definitions and example sentences.
 */
package com.solvilix.watch.biz.review.model;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class Word {

    /**
     * 音标
     */
    public String pronunciation;

    /**
     * 单词内容
     */
    public String content;

    public String id;

    public String audioName;

    public int r;

    public List<String> audio;

    public List<Definition> definitions;

    /**
     * 例句
     */
    public List<Sentence> sentences;
}
