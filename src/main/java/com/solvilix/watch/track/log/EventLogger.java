/*
 * A singleton wrapper over the LogApi endpoint that posts a list of events as one EventBatch and
 * returns the JSON response body. createApi builds the instance on its first call, using that
 * call's Context, and returns the same instance on every later call.
 */
package com.solvilix.watch.track.log;

import android.content.Context;

import com.google.gson.JsonElement;
import com.solvilix.watch.http.service.base.BaseApi;
import com.solvilix.watch.track.log.model.Event;
import com.solvilix.watch.track.log.model.EventBatch;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

public class EventLogger extends BaseApi<LogApi> {

    private static EventLogger instance;

    protected EventLogger(Context context) {
        super(context);
    }

    public static synchronized EventLogger createApi(Context context) {
        if (instance == null) {
            instance = new EventLogger(context);
        }
        return instance;
    }

    /**
     * Uses execute, which blocks the calling thread until the response arrives; EventSender calls
     * it on an io-scheduler thread.
     */
    public JsonElement upload(List<Event> events) throws IOException {
        EventBatch batch = new EventBatch();
        batch.events = events;
        // An error status is raised as an HttpException, so the caller can retry the batch.
        Response<JsonElement> response = api.uploadBatch(batch).execute();
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }
        return response.body();
    }
}
