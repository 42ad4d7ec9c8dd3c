/*
 * Sends tracking events from an Activity to TrackService through ITrackBinder, binding to the
 * service as soon as the client is constructed. Until the connection arrives, track stores events
 * in a pending list, and onServiceConnected replays and clears that list. release asks the service
 * to flush its buffer and then unbinds, so it should be called once, when the Activity is done
 * with the client.
 */
package com.solvilix.watch.track;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TrackClient {

    private static class PendingEvent {
        public String action;
        public String eventCode;
    }

    /**
     * Guarded by the TrackClient monitor; enqueue and the replay loop both lock it.
     */
    private List<PendingEvent> pending = new ArrayList<>();

    private ITrackBinder service;
    private ServiceConnection connection;
    private Activity activity;

    public TrackClient(Activity activity) {
        this.activity = activity;

        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ITrackBinder.TrackBinderStub.asInterface(binder);
                // Locking the same monitor as track means a track call cannot enqueue while the
                // list is being drained.
                synchronized (TrackClient.this) {
                    Iterator<PendingEvent> iter = pending.iterator();
                    while (iter.hasNext()) {
                        PendingEvent event = iter.next();
                        // Each event is removed before it is sent, so a RemoteException drops that
                        // event rather than keeping it for a later connection.
                        iter.remove();
                        try {
                            service.track(event.action, event.eventCode);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };

        // BIND_AUTO_CREATE starts the service if it is not already running.
        this.activity.bindService(TrackService.createIntent(activity), connection, Context.BIND_AUTO_CREATE);
    }

    private synchronized void enqueue(String action, String eventCode) {
        PendingEvent event = new PendingEvent();
        event.action = action;
        event.eventCode = eventCode;
        pending.add(event);
    }

    public void release() {
        try {
            if (service != null) {
                service.flush();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        activity.unbindService(connection);
    }

    public synchronized void track(String action, String eventCode) {

        // A null or empty action or code is dropped silently; the service repeats the same check.
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(eventCode)) {
            return;
        }

        // The service is non-null once connected and is set back to null on disconnect, so later
        // events queue again until a reconnect.
        if (service == null) {
            enqueue(action, eventCode);
            return;
        }

        try {
            service.track(action, eventCode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
