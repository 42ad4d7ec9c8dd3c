/*
 * Upload body for one turn's word progress: a date key, the learning time, and per-type lists of
 * unfinished and remembered word records. scheduleRecords moves records flagged needSchedule out
 * of an unfinished list into the matching known list. getRecordFromItems searches only the
 * unfinished lists, so a word that has already been moved is no longer found.
 */
package com.solvilix.watch.api.book.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.solvilix.watch.biz.review.model.Group;
import com.solvilix.watch.biz.review.model.Word;

import java.util.ArrayList;
import java.util.List;

@Keep
public class ReviewRecord {

    // 日期
    @SerializedName("date") public String key;

    // 学习时长
    public long learningTime;

    // 未完成的A类词
    @SerializedName("a_items") public List<WordRecord> typeARecord = new ArrayList<>();

    // 未完成的B类词
    @SerializedName("b_items") public List<WordRecord> typeBRecord = new ArrayList<>();

    // 未完成的C类词
    @SerializedName("c_items") public List<WordRecord> typeCRecord = new ArrayList<>();

    // 记住的A类词
    @SerializedName("a_items_known") public List<WordRecord> typeAKnownRecord = new ArrayList<>();

    // 记住的B类词
    @SerializedName("b_items_known") public List<WordRecord> typeBKnownRecord = new ArrayList<>();

    // 记住的C类词
    @SerializedName("c_items_known") public List<WordRecord> typeCKnownRecord = new ArrayList<>();


    /**
     * Checks the A list, then B, then C, and returns the first record with a matching wordId, or
     * null when none matches.
     */
    public WordRecord getRecordFromItems(String wordId) {
        for (WordRecord record : typeARecord) {
            if (record.wordId.equals(wordId)) return record;
        }
        for (WordRecord record : typeBRecord) {
            if (record.wordId.equals(wordId)) return record;
        }
        for (WordRecord record : typeCRecord) {
            if (record.wordId.equals(wordId)) return record;
        }
        return null;
    }

    /**
     * A type other than the three Group constants leaves records null, so the loop below throws
     * NullPointerException.
     */
    public void scheduleRecords(List<Word> words, int type) {
        List<WordRecord> remove = new ArrayList<>();
        List<WordRecord> records = null;
        List<WordRecord> knownRecords = null;
        // type: 1 -> A类, 2 -> B类, 4 -> C类
        switch (type) {
            case Group.TYPE_A:
                records = typeARecord;
                knownRecords = typeAKnownRecord;
                break;
            case Group.TYPE_B:
                records = typeBRecord;
                knownRecords = typeBKnownRecord;
                break;
            case Group.TYPE_C:
                records = typeCRecord;
                knownRecords = typeCKnownRecord;
                break;
        }
        // Matches are collected first and the lists changed afterwards, because removing inside a
        // for-each loop would throw ConcurrentModificationException.
        for (WordRecord record : records) {
            for (Word word : words) {
                if (record.needSchedule && record.wordId.equals(word.id)) remove.add(record);
            }
        }
        // A word id repeated in words puts the same record into remove twice, so knownRecords
        // gains it twice while records loses its single copy.
        knownRecords.addAll(remove);
        records.removeAll(remove);
    }
}
