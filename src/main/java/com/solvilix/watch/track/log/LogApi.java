/*
 * A Retrofit interface declaring a single POST that sends an EventBatch as the request body and
 * reads back a JSON reply.
 */
package com.solvilix.watch.track.log;

import com.google.gson.JsonElement;
import com.solvilix.watch.track.log.model.EventBatch;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LogApi {

    @POST("/words-common/words-databeats")
    Call<JsonElement> uploadBatch(@Body EventBatch batch);
}
