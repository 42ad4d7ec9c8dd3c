/*
 * Checks how LearningStatus maps the server flags is_finished and can_init_next_turn to a state.
 * Each case is built as JSON by parse and read through BaseModel.fromJson.
 */
package com.solvilix.watch.api.book.model;

import com.solvilix.watch.http.BaseModel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LearningStatusTest {

    /**
     * The booleans are concatenated in as bare JSON true or false, while the date and
     * learning_time stay fixed.
     */
    private static LearningStatus parse(boolean finished, boolean canInitNextTurn) {
        return BaseModel.fromJson("{\"date\":\"2026-12-17\",\"learning_time\":75,\"is_finished\":" + finished
                + ",\"can_init_next_turn\":" + canInitNextTurn + "}", LearningStatus.class);
    }

    @Test
    public void serverFlagsMapToStartMoreOrNoMore() {
        // An unfinished turn gives STATE_START whatever the second flag says. Only a finished turn
        // consults it: true gives STATE_MORE and false gives STATE_NO_MORE.
        assertEquals(LearningStatus.STATE_START, parse(false, false).getStatus());
        assertEquals(LearningStatus.STATE_START, parse(false, true).getStatus());
        assertEquals(LearningStatus.STATE_MORE, parse(true, true).getStatus());
        assertEquals(LearningStatus.STATE_NO_MORE, parse(true, false).getStatus());
        // date is read into key, and learning_time into learningTimeSec unchanged.
        assertEquals("2026-12-17", parse(true, false).key);
        assertEquals(75, parse(true, false).learningTimeSec);
    }
}
