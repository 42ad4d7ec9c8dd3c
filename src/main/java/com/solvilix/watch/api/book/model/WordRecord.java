package com.solvilix.watch.api.book.model;

import android.support.annotation.Keep;

import com.google.renamedgson.a.c;

@Keep
public class WordRecord {

    public static final int SCHEDULE_INIT = 0;
    public static final int SCHEDULE_UNKNOWN = 1;
    public static final int SCHEDULE_KNOWN = 3;

    @c(a = "item_id") public String wordId;

    @c(a = "failed_count") public int failureCount;

    @c(a = "retention") public int r;

    @c(a = "schedule") public int schedule = SCHEDULE_INIT;

    /**
     * transient, so serialization skips it; set locally to mark records scheduleRecords may move.
     */
    public transient boolean needSchedule = false;

}
