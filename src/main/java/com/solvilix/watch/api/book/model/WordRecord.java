/*
 * Per-word review state sent in ReviewRecord lists: the word id, failure count, retention value
 * and a schedule code that starts at SCHEDULE_INIT.
 */
package com.solvilix.watch.api.book.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class WordRecord {

    public static final int SCHEDULE_INIT = 0;
    public static final int SCHEDULE_UNKNOWN = 1;
    public static final int SCHEDULE_KNOWN = 3;

    @SerializedName("item_id") public String wordId;

    @SerializedName("failed_count") public int failureCount;

    @SerializedName("retention") public int r;

    @SerializedName("schedule") public int schedule = SCHEDULE_INIT;

    /**
     * Gson skips transient fields, so this flag is never uploaded; it marks the records that
     * ReviewRecord.scheduleRecords moves into a known list.
     */
    public transient boolean needSchedule = false;

}
