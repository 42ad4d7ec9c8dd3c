/*
 * The request body, which wraps the event list as an "events" field.
 */
package com.solvilix.watch.track.log.model;

import java.util.List;

public class EventBatch {
    public List<Event> events;
}
