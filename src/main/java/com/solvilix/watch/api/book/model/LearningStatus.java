/*
 * Learning progress for one date key, which getStatus reduces to one of three state codes.
 */
package com.solvilix.watch.api.book.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class LearningStatus {

    public static final int STATE_START = 1;
    public static final int STATE_MORE = 2;
    public static final int STATE_NO_MORE = 4;

    @SerializedName("date") public String key;

    @SerializedName("learning_time") public long learningTimeSec;

    public boolean isFinished;

    /**
     * 是否可以再开启下一轮学习
     */
    public boolean canInitNextTurn;

    /**
     * Unfinished always gives STATE_START; finished gives STATE_MORE when another turn may start
     * and STATE_NO_MORE otherwise, e.g. isFinished true with canInitNextTurn false gives 4.
     */
    public int getStatus() {
        return isFinished ? (canInitNextTurn ? STATE_MORE: STATE_NO_MORE) : STATE_START;
    }
}
