/*
 * Defines the Binder control interface of the chapter-splitting service in the AIDL pattern, with
 * register, pause, start and stop calls. The stub unpacks incoming transactions and dispatches
 * them, and the proxy packs outgoing calls for a remote binder. Register carries the caller's
 * SmartSplitChapterClient binder, which the stub turns back into a client object through that
 * interface's asInterface. This gives the service a way to send split results back. The other
 * three calls carry only the interface token.
 */
package com.tormelin.bookread.text;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SmartSplitChapterService extends IInterface {
    public static abstract class SmartSplitChapterServiceStub extends Binder implements SmartSplitChapterService {
        /**
         * Token every call must carry; it differs from the client interface's token, so parcels
         * cannot cross between the two.
         */
        private static final String DESCRIPTOR = "com.tormelin.bookread.text.SmartSplitChapterService";
        /**
         * Codes must match between stub and proxy; register is 1 and stop is 4 on both sides.
         */
        static final int TRANSACTION_register = 1;
        static final int TRANSACTION_pause = 2;
        static final int TRANSACTION_start = 3;
        static final int TRANSACTION_stop = 4;

        public SmartSplitChapterServiceStub() {
            // Lets asInterface hand back this object directly when the binder is local.
            attachInterface(this, DESCRIPTOR);
        }

        public static SmartSplitChapterService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof SmartSplitChapterService) {
                return (SmartSplitChapterService)iInterface;
            }
            // A binder from another process gets wrapped in a proxy that forwards each call as a
            // transaction.
            return new SmartSplitChapterServiceProxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_register:
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder in the parcel becomes a null client, and register receives it
                    // as is.
                    SmartSplitChapterClient client = SmartSplitChapterClient.SmartSplitChapterClientStub.asInterface(data.readStrongBinder());
                    register(client);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_pause:
                    // Pause, start and stop read nothing beyond the token, since they take no
                    // arguments.
                    data.enforceInterface(DESCRIPTOR);
                    pause();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_start:
                    data.enforceInterface(DESCRIPTOR);
                    start();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stop:
                    data.enforceInterface(DESCRIPTOR);
                    stop();
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class SmartSplitChapterServiceProxy implements SmartSplitChapterService {
            private IBinder remote;

            SmartSplitChapterServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void register(SmartSplitChapterClient client) throws RemoteException {
                // Parcels are recycled in finally so they return to the pool even when the call
                // fails.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null client is sent as a null binder rather than causing an exception
                    // here.
                    data.writeStrongBinder(client != null ? client.asBinder() : null);
                    // Flags 0 make the call block until the service replies.
                    remote.transact(TRANSACTION_register, data, reply, 0);
                    // Re-throws in the caller any exception the service side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pause() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same blocking pattern as register, sending only the token and the pause
                    // code.
                    remote.transact(TRANSACTION_pause, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void start() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_start, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_stop, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void register(SmartSplitChapterClient client) throws RemoteException;

    void pause() throws RemoteException;

    void start() throws RemoteException;

    void stop() throws RemoteException;
}
