/*
 * The upload payload for one event; Gson skips the transient failure count and tag, so only
 * eventCode and eventValue are sent.
 */
package com.solvilix.watch.track.log.model;

import android.support.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

@Keep
public class Event {
    public String eventCode;
    public transient int failureTimes;
    public transient Object tag;
    public Map<String, String> eventValue = new HashMap<>();
}
