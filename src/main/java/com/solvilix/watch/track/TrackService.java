/*
 * Hosts the tracking binder in a bound service and turns each tracked action into an Event that
 * EventSender buffers. The binder is created in onCreate and returned to every bind, and onDestroy
 * flushes whatever is still buffered. Uploads go through EventLogger. Only HTTP error responses
 * are turned into UploadFailedException, which lets EventSender retry those batches.
 */
package com.solvilix.watch.track;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.solvilix.watch.track.core.EventSender;
import com.solvilix.watch.track.core.ex.UploadFailedException;
import com.solvilix.watch.track.log.EventLogger;
import com.solvilix.watch.track.log.model.Event;

import java.util.List;

import retrofit2.adapter.rxjava.HttpException;

public class TrackService extends Service {
    private LocalTrackBinder binder;

    public static Intent createIntent(Context context) {
        return new Intent(context, TrackService.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The binder is built here because the uploader needs the service's Context.
        binder = new LocalTrackBinder(this);
    }

    @Override
    public void onDestroy() {
        if (binder != null) {
            binder.shutdown();
        }
        super.onDestroy();
    }

    private static class LocalTrackBinder extends ITrackBinder.TrackBinderStub {

        private EventSender sender;

        public LocalTrackBinder(final Context context) {
            sender = new EventSender(new EventSender.Uploader() {
                @Override
                public void upload(List<Event> events) {
                    try {
                        EventLogger.createApi(context).upload(events);
                    } catch (Throwable e) {
                        // Other throwables, such as network IOExceptions, are caught and ignored
                        // here, so that batch is neither retried nor reported.
                        if (e instanceof HttpException) {
                            throw new UploadFailedException(e, events);
                        }
                    }
                }
            });
        }

        @Override
        public void flush() {
            sender.flush();
        }

        @Override
        public void track(String action, String eventCode) {
            if (TextUtils.isEmpty(action) || TextUtils.isEmpty(eventCode)) {
                return;
            }

            Event event = new Event();
            event.eventCode = eventCode;
            // For example, track("open", "home") yields eventCode "home", with eventValue holding
            // action=open and timestamp set to the current epoch milliseconds.
            event.eventValue.put("action", action);
            event.eventValue.put("timestamp", String.valueOf(System.currentTimeMillis()));

            // The tag only labels the event in EventSender's log lines, here "action: open name:
            // home"; it is transient on Event and is not uploaded.
            event.tag = "action: " + action + " name: " + eventCode;

            sender.add(event);
        }

        public void shutdown() {
            sender.flush();
        }
    }
}
