/*
 * A runtime exception that carries the batch of events whose upload got an HTTP error status, so
 * that EventSender can re-queue them.
 */
package com.solvilix.watch.track.core.ex;

import com.solvilix.watch.track.log.model.Event;

import java.util.List;

public class UploadFailedException extends RuntimeException {
    private List<Event> mEvents;

    public UploadFailedException(Throwable e, List<Event> events) {
        super(e);
        this.mEvents = events;
    }

    public List<Event> getEvents() {
        return mEvents;
    }
}
