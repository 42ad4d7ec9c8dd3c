/*
 * Checks ReviewRecord.scheduleRecords, which takes a word list and a type number. For the type
 * given, it moves into that type's known list only the records whose word is listed and whose
 * needSchedule is set, and keeps the others in order.
 */
package com.solvilix.watch.api.book.model;

import com.solvilix.watch.biz.review.model.Word;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

public class ReviewRecordTest {

    /**
     * Builds a record with just the two fields scheduleRecords reads.
     */
    private static WordRecord record(String id, boolean needSchedule) {
        WordRecord record = new WordRecord();
        record.wordId = id;
        record.needSchedule = needSchedule;
        return record;
    }

    private static List<Word> words(String... ids) {
        List<Word> words = new ArrayList<>();
        for (String id : ids) {
            Word word = new Word();
            word.id = id;
            words.add(word);
        }
        return words;
    }

    @Test
    public void scheduleRecordsMovesTheMarkedRecordsOfTheWordsToTheKnownListOfTheirType() {
        ReviewRecord r = new ReviewRecord();
        // a3 differs from the other records only in having needSchedule false.
        WordRecord a1 = record("a1", true), a2 = record("a2", true), a3 = record("a3", false);
        WordRecord b1 = record("b1", true), c1 = record("c1", true);
        r.typeARecord.addAll(asList(a1, a2, a3));
        r.typeBRecord.add(b1);
        r.typeCRecord.add(c1);

        // Type 1 touches only the A lists. a1 moves, a3 stays because needSchedule is false, and
        // a2 stays because it is not listed. b1 also stays in the B list even though its word is
        // given.
        r.scheduleRecords(words("a1", "a3", "b1"), 1);
        assertEquals(asList(a1), r.typeAKnownRecord);
        assertEquals(asList(a2, a3), r.typeARecord);
        assertEquals(asList(b1), r.typeBRecord);

        // Type 2 selects the B lists and type 4 the C lists, so each call empties its own pending
        // list.
        r.scheduleRecords(words("b1"), 2);
        r.scheduleRecords(words("c1"), 4);
        assertEquals(asList(asList(b1), asList(c1)), asList(r.typeBKnownRecord, r.typeCKnownRecord));
        assertEquals(0, r.typeBRecord.size() + r.typeCRecord.size());
    }
}
