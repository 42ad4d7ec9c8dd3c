/*
 * Checks EventSender's batching and retry rules with an uploader that records each batch it
 * receives and then throws. Five added events form one batch. An UploadFailedException wrapping an
 * HttpException makes the same five events be tried three times. Any other exception gives a
 * single try.
 */
package com.solvilix.watch.track.core;

import com.solvilix.watch.track.core.ex.UploadFailedException;
import com.solvilix.watch.track.log.model.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EventSenderTest {

    /** Sends five events through a sender whose every upload fails so; returns the batches tried. */
    private static List<List<Event>> failFive(Function<List<Event>, RuntimeException> failure) throws InterruptedException {
        // The list is synchronized because the uploader may be called off the test thread, and the
        // test reads the list after waiting.
        List<List<Event>> tried = Collections.synchronizedList(new ArrayList<>());
        EventSender sender = new EventSender(events -> {
            // The events are copied when the uploader is called, so each recorded batch shows what
            // that try received.
            tried.add(new ArrayList<>(events));
            throw failure.apply(events);
        });
        for (int i = 0; i < 5; i++) {
            Event event = new Event();
            event.eventCode = "e" + i;
            sender.add(event);
        }
        // The test waits a fixed second and assumes every try finishes within it.
        Thread.sleep(1000);
        return tried;
    }

    @Test
    public void aBatchFailingWithAnHttpErrorIsRetriedTwiceAndOtherFailuresAreDropped() throws Exception {
        HttpException http = new HttpException(Response.error(500,
                ResponseBody.create(MediaType.parse("application/json"), "{}")));
        List<List<Event>> tried = failFive(events -> new UploadFailedException(http, events));
        // Three tries are the first upload plus two retries, each with all five events.
        assertEquals(3, tried.size());
        for (List<Event> batch : tried) {
            assertEquals(5, batch.size());
        }
        // A failure that is not an UploadFailedException is dropped after the first try.
        assertEquals(1, failFive(events -> new IllegalStateException("no network")).size());
    }
}
