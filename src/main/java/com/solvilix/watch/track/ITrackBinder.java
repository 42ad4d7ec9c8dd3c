/*
 * Defines a two-call Binder interface for sending tracking events across processes, in the
 * standard Binder stub and proxy form. Callers get an ITrackBinder from asInterface. In the same
 * process that is the stub itself; otherwise it is a proxy that packs the arguments into a Parcel
 * and calls transact. The stub's onTransact unpacks the Parcel and dispatches to flush or track on
 * the implementing subclass. Both sides must agree on the descriptor string and on the transaction
 * codes, 1 for flush and 2 for track, and must write and read track's two strings in the same
 * order.
 */
package com.solvilix.watch.track;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITrackBinder extends IInterface {
    void flush() throws RemoteException;
    void track(String action, String eventCode) throws RemoteException;

    public abstract static class TrackBinderStub extends Binder implements ITrackBinder {
        public TrackBinderStub() {
            // Registering the descriptor lets queryLocalInterface return this object to
            // same-process callers, so asInterface skips the proxy.
            this.attachInterface(this, "com.solvilix.watch.track.TrackBinder");
        }

        public static ITrackBinder asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface("com.solvilix.watch.track.TrackBinder");
                // A local hit is used directly, with no Parcel marshalling; any other binder, such
                // as one from another process, is wrapped in a proxy.
                return iInterface != null && iInterface instanceof ITrackBinder ? (ITrackBinder) iInterface : new TrackBinderStub.TrackBinderProxy(binder);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1: {
                    // enforceInterface checks that the caller wrote the same descriptor token the
                    // proxy writes, and rejects transactions meant for another interface.
                    data.enforceInterface("com.solvilix.watch.track.TrackBinder");
                    this.flush();
                    // Writing the no-exception marker lets the proxy's readException return
                    // normally.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.solvilix.watch.track.TrackBinder");
                    String action = data.readString();
                    String eventCode = data.readString();
                    this.track(action, eventCode);
                    reply.writeNoException();
                    return true;
                }
                // Answers the system's query for this binder's descriptor.
                case INTERFACE_TRANSACTION:{
                    reply.writeString("com.solvilix.watch.track.TrackBinder");
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class TrackBinderProxy implements ITrackBinder {

            private IBinder remote;

            TrackBinderProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void flush() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.solvilix.watch.track.TrackBinder");
                    // Flag 0 makes this a blocking two-way call that waits for the reply.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both Parcels come from a pool and are returned in finally, even when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void track(String action, String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.solvilix.watch.track.TrackBinder");
                    // The order must match onTransact case 2, which reads the action first and
                    // then the event code.
                    data.writeString(action);
                    data.writeString(name);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }

    }
}
