package com.solvilix.watch.track.log;

import com.google.renamedgson.k;
import com.solvilix.watch.track.log.model.EventBatch;

import retrofit2.a.n;

public interface LogApi {

    /**
     * One call carries a whole EventBatch, so a failure affects every event in it.
     */
    @n(a = "/words-common/words-databeats")
    retrofit2.b<k> uploadBatch(@retrofit2.a.a EventBatch batch);
}
