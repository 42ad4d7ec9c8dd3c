/*
 * Buffers events and uploads them in batches on an RxJava io thread, re-queueing failed events a
 * limited number of times. add appends to the buffer and calls flush once it holds five events.
 * flush swaps the buffer out and hands its contents to the Uploader in groups of up to ten. When
 * an upload throws UploadFailedException, handleError raises each event's failure count and adds
 * it back through add, so retries pass through the same buffer and flush path.
 */
package com.solvilix.watch.track.core;

import com.solvilix.watch.track.core.ex.UploadFailedException;
import com.solvilix.watch.track.log.model.Event;
import com.solvilix.watch.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class EventSender {

    /**
     * The list is replaced rather than cleared on flush, so the list already handed to the upload
     * stream is not changed by later adds.
     */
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
        if (!(throwable instanceof UploadFailedException)) {
            return;
        }

        // retry upload
        UploadFailedException e = (UploadFailedException) throwable;
        for (final Event event : e.getEvents()) {
            ++event.failureTimes;
            // An event is dropped on its third failure: counts 1 and 2 re-queue it, and count 3 is
            // logged as removed.
            if (event.failureTimes > 2) {
                log("remove: " + event.tag);
                continue;
            }
            log("retry: " + event.tag);
            // add is synchronized and may trigger another flush, so retries can go out as soon as
            // five events are waiting.
            add(event);
        }
    }


    private static void log(String msg) {
        AppLogger.log("TrackSender", msg);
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

        final List<Event> events = buffer;
        buffer = new ArrayList<>();

        Observable.from(events)
                .buffer(10)
                .flatMap(new Func1<List<Event>, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(final List<Event> batch) {
                        return Observable.create(new Observable.OnSubscribe<Void>() {
                            @Override
                            public void call(Subscriber<? super Void> subscriber) {
                                try {
                                    subscriber.onStart();
                                    for (Event e : batch) {
                                        log("upload: " + e.tag);
                                    }
                                    // The upload runs synchronously inside the subscription, so
                                    // any exception it throws reaches onError below.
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
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        log("completed");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // handleError runs on the scheduler thread, after flush has already
                        // returned and released its lock.
                        handleError(throwable);
                    }

                    @Override
                    public void onNext(Void ignored) {
                    }
                });
    }

    public synchronized void add(Event event) {
        buffer.add(event);
        // Five is the threshold: the fifth buffered event triggers an immediate flush.
        if (buffer.size() >= 5) {
            log("the value of size is more than max buffer size, flush");
            flush();
        }
    }
}
