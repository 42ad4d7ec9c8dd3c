package com.solvilix.watch.track.core;

import com.solvilix.watch.track.core.ex.UploadFailedException;
import com.solvilix.watch.track.log.model.Event;
import com.solvilix.watch.util.WLog;

import java.util.ArrayList;
import java.util.List;

import rx.b.e;
import rx.b_2;
import rx.e.d;
import rx.h;

/**
 * Buffers events and uploads them in batches; five buffered events trigger a flush, and a batch
 * that fails with an HTTP error is re-added, each event at most twice.
 */
public class EventSender {

    private List<Event> buffer = new ArrayList<>();
    private Uploader uploader;

    public static interface Uploader {
        void upload(List<Event> events);
    }

    public EventSender(Uploader uploader) {
        this.uploader = uploader;
    }

    private void handleError(Throwable throwable) {
        log("handle error");
        // Any other error loses the events it carried.
        if (!(throwable instanceof UploadFailedException)) {
            return;
        }

        // retry upload
        UploadFailedException e = (UploadFailedException) throwable;
        for (final Event event : e.getEvents()) {
            ++event.failureTimes;
            // First failure sets 1 and second sets 2, both re-added; the third sets 3 and drops
            // the event, so at most three attempts.
            if (event.failureTimes > 2) {
                log("remove: " + event.tag);
                continue;
            }
            log("retry: " + event.tag);
            // add() may itself start another flush once five events collect.
            add(event);
        }
    }


    private static void log(String msg) {
        WLog.log("TrackSender", msg);
    }

    public synchronized void flush() {
        log("flush");
        if (uploader == null) {
            log("listener is null");
            return;
        }
        if (buffer.isEmpty()) {
            log("buffer is empty");
            return;
        }

        // The buffer is swapped before uploading, so events added meanwhile go to a fresh list and
        // are not sent twice.
        final List<Event> events = buffer;
        buffer = new ArrayList<>();

        b_2.a(events)
                .a(10)
                .b(new e<List<Event>, b_2<Void>>() {
                    @Override
                    public b_2<Void> call(final List<Event> batch) {
                        return b_2.a(new b_2.a<Void>() {
                            @Override
                            public void call(h<? super Void> subscriber) {
                                try {
                                    subscriber.a();
                                    for (Event e : batch) {
                                        log("upload: " + e.tag);
                                    }
                                    // Anything thrown here, including UploadFailedException,
                                    // reaches onError and then handleError.
                                    uploader.upload(batch);
                                    subscriber.onNext(null);
                                    subscriber.onCompleted();
                                } catch (Throwable e) {
                                    subscriber.onError(e);
                                }
                            }
                        });
                    }
                })
                .b(d.c())
                .b(new h<Void>() {
                    @Override
                    public void onCompleted() {
                        log("completed");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        handleError(throwable);
                    }

                    @Override
                    public void onNext(Void voi) {
                    }
                });
    }

    public synchronized void add(Event event) {
        buffer.add(event);
        // Retried events count toward the threshold of five as well as new ones.
        if (buffer.size() >= 5) {
            log("the value of size is more than max buffer size, flush");
            flush();
        }
    }
}
