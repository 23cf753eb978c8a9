/*
 * Defines a cross-process callback interface for download progress and state, carried over Android
 * Binder. A sender holds a Proxy, which packs each call's arguments into a Parcel under a numeric
 * transaction code and blocks in transact until the reply comes back. The receiver extends Stub,
 * whose onTransact unpacks the same arguments in the same order and calls its own implementation.
 * asInterface chooses between the two: it returns the local object when the binder lives in the
 * same process, and a new Proxy otherwise. Both sides must share DESCRIPTOR, the transaction codes
 * and the argument order of each call.
 */
package com.tormelin.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DownloadClient extends IInterface {
    /**
     * Receiver base: a Binder that also implements DownloadClient, left abstract so subclasses
     * supply the ten callback methods.
     */
    abstract class Stub extends Binder implements DownloadClient {
        /**
         * Interface token written first into every request and checked on receipt;
         * enforceInterface rejects a request that carries a different token.
         */
        private static final String DESCRIPTOR = "com.tormelin.download.DownloadClient";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, which keeps them apart from system codes
         * such as INTERFACE_TRANSACTION. Sender and receiver must use the same numbers, and
         * renumbering one entry misroutes calls between processes that disagree on it.
         */
        static final int TRANSACTION_setProcessView = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_notifyDataView = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_deleteItemView = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_pauseItemView = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_startItemView = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_waitItemView = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_setDownloadRateView = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_setDownloadSize = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_onItemError = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_completeTask = (IBinder.FIRST_CALL_TRANSACTION + 9);

        public Stub() {
            // Registers this object under DESCRIPTOR, so that queryLocalInterface in the same
            // process returns it directly instead of a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.tormelin.download.DownloadClient
         * interface, generating a proxy if needed.
         */
        public static DownloadClient asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder belongs to this process; calls then go straight to the
            // object without parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof DownloadClient))) {
                return ((DownloadClient) iin);
            }
            // A remote binder gets a new Proxy on each call, and that Proxy holds no state besides
            // the binder.
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            // The Stub is itself the Binder that is handed to other processes.
            return this;
        }

        /**
         * Dispatches one incoming call by its code: it checks the token, reads the arguments in
         * the sender's order, runs the local method, then marks the reply as free of exceptions.
         * Returns true for every code it handles; unknown codes fall through to Binder's default
         * handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers an interface query with the descriptor; this code does no token
                    // check.
                    reply.writeString(DESCRIPTOR);
                    return (true);
                }
                case TRANSACTION_setProcessView: {
                    // Throws SecurityException when the request's token is not DESCRIPTOR, before
                    // any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // Arguments are read in the order the Proxy writes them: type, id, then
                    // progress.
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    int _arg2;
                    _arg2 = data.readInt();
                    this.setProcessView(_arg0, _arg1, _arg2);
                    // Written only after the method returns; the Proxy's readException then
                    // returns normally.
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_notifyDataView: {
                    data.enforceInterface(DESCRIPTOR);
                    // This call carries no arguments, so only the token is checked.
                    this.notifyDataView();
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_deleteItemView: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // The delete, pause, start, wait, error and complete calls all share this
                    // two-argument layout: an int type, then a string id.
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.deleteItemView(_arg0, _arg1);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_pauseItemView: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.pauseItemView(_arg0, _arg1);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_startItemView: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.startItemView(_arg0, _arg1);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_waitItemView: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.waitItemView(_arg0, _arg1);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_setDownloadRateView: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    long _arg2;
                    // The rate is a long, so readLong must match the sender's writeLong; reading
                    // an int here would throw off every later read from the parcel.
                    _arg2 = data.readLong();
                    this.setDownloadRateView(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_setDownloadSize: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    long _arg2;
                    // downloadedSize is read before totalSize, matching the write order; swapping
                    // these reads would swap the two values without any error.
                    _arg2 = data.readLong();
                    long _arg3;
                    _arg3 = data.readLong();
                    this.setDownloadSize(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_onItemError: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.onItemError(_arg0, _arg1);
                    reply.writeNoException();
                    return (true);
                }
                case TRANSACTION_completeTask: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.completeTask(_arg0, _arg1);
                    reply.writeNoException();
                    return (true);
                }
            }
            // Lets Binder handle codes not listed above, such as its own system transactions; for
            // codes it does not know, it returns false.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation that forwards each method over mRemote as one transaction.
         */
        private static class Proxy implements DownloadClient {
            private IBinder mRemote;

            /**
             * Keeps the remote binder for the proxy's whole lifetime; every call is routed through
             * it.
             */
            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                // Returns the remote binder, not this Proxy, so passing the result on reaches the
                // real receiver.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                // Same descriptor that the receiver checks, so both ends agree on the identity of
                // the interface.
                return DESCRIPTOR;
            }

            public void setProcessView(int type, java.lang.String id, int process)
                    throws RemoteException {
                // Both parcels come from Android's pool and are returned through recycle in
                // finally, even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must be written first, because the receiver's enforceInterface
                    // reads it before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(id);
                    _data.writeInt(process);
                    // Flags of 0 make the call synchronous: transact returns only after the
                    // receiver has written its reply.
                    mRemote.transact(Stub.TRANSACTION_setProcessView, _data, _reply, 0);
                    // Rethrows any exception the receiver reported in the reply; after
                    // writeNoException it returns normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void notifyDataView()
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends only the token, because the receiver reads no arguments for this code.
                    mRemote.transact(Stub.TRANSACTION_notifyDataView, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void deleteItemView(int type, java.lang.String id)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(id);
                    // Decoded by the TRANSACTION_deleteItemView case, which reads type, then id.
                    mRemote.transact(Stub.TRANSACTION_deleteItemView, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void pauseItemView(int type, java.lang.String id)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(id);
                    // Start, pause and wait each send the same int and string pair under their own
                    // code.
                    mRemote.transact(Stub.TRANSACTION_pauseItemView, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void startItemView(int type, java.lang.String id)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(id);
                    mRemote.transact(Stub.TRANSACTION_startItemView, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void waitItemView(int type, java.lang.String id)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(id);
                    mRemote.transact(Stub.TRANSACTION_waitItemView, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setDownloadRateView(int type, java.lang.String id, long rate)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(id);
                    // Written as a long to match readLong on the receiving side.
                    _data.writeLong(rate);
                    mRemote.transact(Stub.TRANSACTION_setDownloadRateView, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setDownloadSize(int type, java.lang.String id, long downloadedSize, long totalSize)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(id);
                    // downloadedSize comes before totalSize, and the receiver reads them in this
                    // order.
                    _data.writeLong(downloadedSize);
                    _data.writeLong(totalSize);
                    mRemote.transact(Stub.TRANSACTION_setDownloadSize, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onItemError(int type, java.lang.String id)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(id);
                    // Sent synchronously like the other calls, so the sender waits until the
                    // receiver's onItemError returns.
                    mRemote.transact(Stub.TRANSACTION_onItemError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void completeTask(int type, java.lang.String id)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(id);
                    mRemote.transact(Stub.TRANSACTION_completeTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Progress update for the item named by type and id; process is passed through unchanged as an
     * int.
     */
    public void setProcessView(int type, java.lang.String id, int process)
            throws RemoteException;

    /**
     * Takes no arguments, so only the transaction code reaches the receiver.
     */
    public void notifyDataView()
            throws RemoteException;

    /**
     * Like the other item events, this one names the item by a type number and an id string.
     */
    public void deleteItemView(int type, java.lang.String id)
            throws RemoteException;

    public void pauseItemView(int type, java.lang.String id)
            throws RemoteException;

    public void startItemView(int type, java.lang.String id)
            throws RemoteException;

    public void waitItemView(int type, java.lang.String id)
            throws RemoteException;

    /**
     * rate crosses the process boundary as a long.
     */
    public void setDownloadRateView(int type, java.lang.String id, long rate)
            throws RemoteException;

    /**
     * Both sizes travel as longs, with the downloaded size first.
     */
    public void setDownloadSize(int type, java.lang.String id, long downloadedSize, long totalSize)
            throws RemoteException;

    public void onItemError(int type, java.lang.String id)
            throws RemoteException;

    public void completeTask(int type, java.lang.String id)
            throws RemoteException;
}
